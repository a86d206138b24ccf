package unnamed;

import android.os.Bundle;

import java.util.Map;

public final class RemoteMessage {
    /**
     * The raw bundle is kept; data stays null until the service fills it.
     */
    public final Bundle bundle;
    // The message's data, filled from the bundle by the service.
    public Map<String, String> data;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }
}
