/*
 * Turns FCM data messages into local notifications whose fixed Spanish title and text depend only
 * on the payload's type, each opening MainActivity at a club URL built from the payload's IDs. It
 * also keeps the installation ID in the preferences that MainActivity reads, writing it on
 * registration and removing it on unregistration. The notification_id, or else the type plus
 * resource_id, decides both the notification slot and the PendingIntent, so a repeat of the same
 * identity replaces the earlier notification.
 */
package es.taldatro.app;

import android.Manifest;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.util.ArrayMap;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import unnamed.BigTextStyle;
import unnamed.NotificationBuilder;
import unnamed.NotifyTask;
import unnamed.SideChannelManager;
import unnamed.NotificationManagerCompat;
import unnamed.Compat;
import unnamed.RemoteMessage;
import unnamed.AppUtils;

public final class TaldaTroMessagingService extends FirebaseMessagingService {
    private static final String TAG = "ClubAppFCM";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The map is built once from the bundle and cached on the message; values that are not
        // strings are dropped.
        if (remoteMessage.data == null) {
            // Keep only the string payload entries, skipping the transport's reserved keys.
            BaseBundle bundle = remoteMessage.bundle;
            ArrayMap<String, String> collected = new ArrayMap<>(0);
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String) {
                    String stringValue = (String) value;
                    if (!key.startsWith("google.") && !key.startsWith("gcm.") && !key.equals("from")
                        && !key.equals("message_type") && !key.equals("collapse_key")) {
                        collected.put(key, stringValue);
                    }
                }
            }
            remoteMessage.data = collected;
        }
        // Works on a copy, so the lookups below do not touch the cached map.
        Map<String, String> data = new HashMap<>(remoteMessage.data);
        // Android 12 and earlier need no runtime permission; on newer versions, if the permission
        // is not granted, the message is dropped without a notification.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || Compat.checkPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            AppUtils.configure(this);
            // The destination is built from the raw payload values, not from the values passed
            // through limitOrDefault below.
            Uri destination = destinationFor(data);
            String type = AppUtils.limitOrDefault(data.get("type"), 30, "general");
            String resourceId = AppUtils.limitOrDefault(data.get("resource_id"), 50, "");
            String notificationId = AppUtils.limitOrDefault(data.get("notification_id"), 50, "");
            // The payload never supplies text that is shown; only its type chooses among the fixed
            // strings.
            String title = titleFor(type);
            String text = textFor(type);
            // The explicit component and package keep the view intent inside this app; CLEAR_TOP
            // with SINGLE_TOP reuses a MainActivity already on top instead of stacking a new one.
            Intent intent = new Intent(Intent.ACTION_VIEW, destination, this, MainActivity.class)
                .setPackage(getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // For example, with no notification_id, type "newsletter" and resource "r1" give the
            // identity "newsletter:r1"; with an empty resource it is "newsletter:".
            String identity = notificationId.isEmpty() ? type + ":" + resourceId : notificationId;
            // One hash serves as both the PendingIntent request code and the notification id, and
            // FLAG_UPDATE_CURRENT replaces the extras of an earlier intent with the same code.
            int requestCode = identity.hashCode();
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            PendingIntent pending = PendingIntent.getActivity(this, requestCode, intent, flags);
            NotificationBuilder builder = new NotificationBuilder(this, "taldatro_avisos");
            builder.notification.icon = R.drawable.ic_notification;
            builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.branding_icon));
            builder.color = getColor(R.color.taldatro_blue);
            builder.contentTitle = NotificationBuilder.safeText(title);
            builder.contentText = NotificationBuilder.safeText(text);
            BigTextStyle style = new BigTextStyle();
            style.mBigText = NotificationBuilder.safeText(text);
            builder.setStyle(style);
            builder.contentIntent = pending;
            builder.setAutoCancel(true);
            builder.category = "msg";
            builder.visibility = Notification.VISIBILITY_PRIVATE;
            builder.priority = Notification.PRIORITY_DEFAULT;
            NotificationManagerCompat manager = new NotificationManagerCompat(this);
            Notification notification = builder.build();
            BaseBundle extras = notification.extras;
            // When the built notification asks for the side channel, it is handed to the
            // side-channel manager instead of being posted directly.
            if (extras != null && extras.getBoolean("android.support.useSideChannel")) {
                // Deliver through the side channel and drop any copy posted directly.
                NotifyTask task = new NotifyTask(getPackageName(), requestCode, notification);
                synchronized (NotificationManagerCompat.sLock) {
                    SideChannelManager sideChannel = NotificationManagerCompat.sSideChannelManager;
                    // The shared manager is created lazily under sLock, so concurrent messages
                    // reuse one instance.
                    if (sideChannel == null) {
                        sideChannel = new SideChannelManager(getApplicationContext());
                        NotificationManagerCompat.sSideChannelManager = sideChannel;
                    }
                    sideChannel.mHandler.obtainMessage(0, task).sendToTarget();
                }
                // Cancels any notification posted directly under the same id, so only the
                // side-channel copy remains.
                manager.mNotificationManager.cancel(null, requestCode);
                return;
            }
            // Posts with a null tag, so the slot depends only on the identity hash.
            manager.mNotificationManager.notify(null, requestCode, notification);
        }
    }

    @Override
    public void onRegistered(String installationId) {
        // Once an ID is stored here, MainActivity's next launch no longer waits for registration.
        getSharedPreferences(MainActivity.PREFERENCES, MODE_PRIVATE).edit().putString(MainActivity.KEY_INSTALLATION_ID, installationId).apply();
        Log.i(TAG, "Instalación FCM registrada");
    }

    @Override
    public void onUnregistered(String installationId) {
        // Removing the key makes MainActivity's next launch wait for registration again.
        getSharedPreferences(MainActivity.PREFERENCES, MODE_PRIVATE).edit().remove(MainActivity.KEY_INSTALLATION_ID).apply();
        Log.i(TAG, "Instalación FCM desregistrada");
    }

    private Uri destinationFor(Map<String, String> data) {
        String notificationId = data.get("notification_id");
        // A notification_id in valid UUID form takes precedence over every other field; a
        // malformed one falls through to the type rules.
        if (notificationId != null) {
            try {
                UUID.fromString(notificationId);
                return Uri.parse("https://www.handball-club.example").buildUpon()
                    .appendPath("notificaciones")
                    .appendPath("abrir")
                    .appendQueryParameter("notification", notificationId)
                    .build();
            } catch (IllegalArgumentException ignored) {}
        }
        String type = AppUtils.limitOrDefault(data.get("type"), 30, "general");
        // Only these four types link to a specific resource; others such as "documento" or
        // "communication_reply" go to the dashboard unless a valid notification_id was sent.
        if ("authorization".equals(type) || "newsletter".equals(type)
            || "tutor_communication".equals(type) || "tutor_communication_reply".equals(type)) {
            String resourceId = data.get("resource_id");
            if (resourceId != null) {
                try {
                    UUID.fromString(resourceId);
                    // A reply opens its parent communication, so both types share one redirect
                    // type.
                    String redirectType = "tutor_communication_reply".equals(type)
                        ? "tutor_communication" : type;
                    return Uri.parse("https://www.handball-club.example").buildUpon()
                        .appendPath("notificaciones")
                        .appendPath("abrir")
                        .appendQueryParameter("type", redirectType)
                        .appendQueryParameter("id", resourceId)
                        .build();
                } catch (IllegalArgumentException ignored) {}
            }
        }
        // The fallback for a missing or malformed ID and for unrouted types.
        return Uri.parse("https://www.handball-club.example").buildUpon().appendPath("dashboard").build();
    }

    private String titleFor(String type) {
        // Unknown types, including the default "general", get the club's generic title.
        switch (type) {
            case "documento":
                return "Nuevo archivo disponible";
            case "newsletter":
            case "tutor_communication":
                return "Nueva comunicación";
            case "tutor_communication_reply":
            case "communication_reply":
                return "Nueva respuesta";
            case "authorization":
                return "Nueva autorización";
            default:
                return "Club Ejemplo Ciudad";
        }
    }

    private String textFor(String type) {
        // The cases follow titleFor, except that "newsletter" and "tutor_communication" share a
        // title but get different texts.
        switch (type) {
            case "documento":
                return "Tienes un nuevo archivo disponible.";
            case "newsletter":
                return "Tienes una nueva comunicación del club.";
            case "tutor_communication":
                return "Tienes un nuevo mensaje en una comunicación.";
            case "tutor_communication_reply":
            case "communication_reply":
                return "Tienes una nueva respuesta en una comunicación.";
            case "authorization":
                return "Tienes una autorización pendiente de revisar.";
            default:
                return "Tienes un nuevo aviso en Club Ejemplo.";
        }
    }
}
