/*
 * Closeable whose close does nothing; NO_OP is a shared instance.
 */
package unnamed;

import java.io.Closeable;

public final class NoOpCloseable implements Closeable {
    public static final NoOpCloseable NO_OP = new NoOpCloseable();

    @Override
    public final void close() {
    }
}
