/*
 * Collects notification fields in public fields and setters, then build() turns them into a
 * platform Notification. On API 26+ the notification is tied to channelId.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

public final class NotificationBuilder {
    /**
     * 5 * 1024 = 5120 characters.
     */
    private static final int MAX_CHARSEQUENCE_LENGTH = 5 * 1024;

    /**
     * Only its icon field is read; build() uses it as the small icon.
     */
    public final Notification notification = new Notification();
    public int color;
    public CharSequence contentTitle;
    public CharSequence contentText;
    public PendingIntent contentIntent;
    public String category;
    public int visibility;
    public int priority;
    private final Context context;
    private final String channelId;
    private Bitmap largeIcon;
    private BigTextStyle style;
    private boolean autoCancel;

    public NotificationBuilder(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    /**
     * Text longer than 5120 chars is cut, so 6000 chars become the first 5120. Null and shorter
     * text come back unchanged.
     */
    public static CharSequence safeText(CharSequence text) {
        if (text != null && text.length() > MAX_CHARSEQUENCE_LENGTH) {
            return text.subSequence(0, MAX_CHARSEQUENCE_LENGTH);
        }
        return text;
    }

    public void setLargeIcon(Bitmap icon) {
        largeIcon = icon;
    }

    public void setStyle(BigTextStyle style) {
        this.style = style;
    }

    public void setAutoCancel(boolean autoCancel) {
        this.autoCancel = autoCancel;
    }

    public Notification build() {
        // The channel constructor exists only from API 26.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
            ? new Notification.Builder(context, channelId) : new Notification.Builder(context);
        // Each field is copied as it stands, so fields left unset pass 0, null or false.
        builder.setSmallIcon(notification.icon)
            .setLargeIcon(largeIcon)
            .setColor(color)
            .setContentTitle(contentTitle)
            .setContentText(contentText)
            .setContentIntent(contentIntent)
            .setCategory(category)
            .setVisibility(visibility)
            .setPriority(priority)
            .setAutoCancel(autoCancel);
        // Without a style the notification has no expanded big text.
        if (style != null) builder.setStyle(new Notification.BigTextStyle().bigText(style.mBigText));
        return builder.build();
    }
}
