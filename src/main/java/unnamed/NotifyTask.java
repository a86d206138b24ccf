package unnamed;

import android.app.Notification;

// A notification to be posted through the side channel.
public final class NotifyTask {
    /**
     * SideChannelManager sends these in field order: package, id, then notification.
     */
    public final String packageName;
    public final int id;
    public final Notification notification;

    public NotifyTask(String packageName, int id, Notification notification) {
        this.packageName = packageName;
        this.id = id;
        this.notification = notification;
    }
}
