package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

// The default Firebase app: the application context and the components made for it.
public final class FirebaseApp {
    private static FirebaseApp defaultApp;

    public final Context applicationContext;
    /**
     * Keyed by interface class; the constructor registers only InstallationsApi.
     */
    public final Map<Class<?>, Object> componentRuntime = new HashMap<>();

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
        componentRuntime.put(InstallationsApi.class, new InstallationsImpl(applicationContext));
    }

    static synchronized void initializeDefault(Context applicationContext) {
        // Later calls do nothing, so the context of the first call stays.
        if (defaultApp == null) defaultApp = new FirebaseApp(applicationContext);
    }

    public static synchronized FirebaseApp getInstance() {
        // Throws until initializeDefault has run in this process, e.g. through AppUtils.configure.
        if (defaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
        }
        return defaultApp;
    }

    public void checkNotDeleted() {
        // Nothing deletes the default app, so it is always live.
    }
}
