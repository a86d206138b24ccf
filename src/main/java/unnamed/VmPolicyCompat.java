package unnamed;

import android.os.StrictMode;

public final class VmPolicyCompat {
    // Binding hands an intent to another app: permit it where StrictMode checks that (API 31+, which
    // the caller checks).
    public static StrictMode.VmPolicy.Builder configure(StrictMode.VmPolicy.Builder builder) {
        // Returns the same builder, so calls can chain.
        return builder.permitUnsafeIntentLaunch();
    }
}
