package unnamed;

import android.os.Build;
import android.os.StrictMode;

public final class VmPolicyCompat {
    // Binding hands an intent to another app: permit it where StrictMode checks that (API 31+).
    public static StrictMode.VmPolicy.Builder configure(StrictMode.VmPolicy.Builder builder) {
        return Build.VERSION.SDK_INT >= 31 ? builder.permitUnsafeIntentLaunch() : builder;
    }
}
