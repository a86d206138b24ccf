package unnamed;

import java.util.HashMap;

public final class ArrayMap extends HashMap<String, String> {
    public ArrayMap(int capacity) {
        super(capacity);
    }
}
