/*
 * Wraps the system NotificationManager from the context. sLock and sSideChannelManager are static
 * and shared by every instance.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;

public final class NotificationManagerCompat {
    public static final Object sLock = new Object();
    public static SideChannelManager sSideChannelManager;

    public final NotificationManager mNotificationManager;

    public NotificationManagerCompat(Context context) {
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
