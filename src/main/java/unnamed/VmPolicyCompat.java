package unnamed;

import android.os.Build;
import android.os.StrictMode;

public final class VmPolicyCompat {
    // Binding hands an intent to another app: permit it where StrictMode checks that.
    public static StrictMode.VmPolicy.Builder configure(StrictMode.VmPolicy.Builder builder) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? builder.permitUnsafeIntentLaunch() : builder;
    }
}
