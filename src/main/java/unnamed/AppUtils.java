/*
 * Sets up notification delivery and Firebase at app start, and shortens text for display.
 * configure creates the app's notification channel on API 26+ and then creates the default
 * FirebaseApp. Only the first call's context is kept.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public final class AppUtils {
    private static final String CHANNEL_ID = "taldatro_avisos";

    public static void configure(Context context) {
        // Notification channels exist only from API 26 (O), so older releases skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(NotificationManager.class).createNotificationChannel(
                new NotificationChannel(CHANNEL_ID, "Avisos del club", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The application context is passed, so the FirebaseApp never holds an Activity.
        FirebaseApp.initializeDefault(context.getApplicationContext());
    }

    public static String limitOrDefault(String value, int max, String fallback) {
        // Null or whitespace-only text gives the fallback. Other text is cut to max chars, so
        // "Hola mundo" with max 4 gives "Hola". A negative max makes substring throw.
        if (value == null || value.trim().isEmpty()) return fallback;
        return value.length() > max ? value.substring(0, max) : value;
    }
}
