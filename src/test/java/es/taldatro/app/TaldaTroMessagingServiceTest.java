/*
 * Robolectric tests that start TaldaTroMessagingService with FCM-style intents. They check the
 * posted notification's text, channel, auto-cancel flag and tap link, and how the link follows the
 * message type and id format. They also check that nothing is posted without permission, that
 * registration events store and remove the id, and that a real SideChannelManager makes one round
 * trip to a fake listener Binder.
 */
package es.taldatro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;

import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.NotifyTask;
import unnamed.SideChannelManager;

@RunWith(RobolectricTestRunner.class)
public class TaldaTroMessagingServiceTest {
    private static final String ID = "0f8fad5b-d9cb-469f-a165-70867728950e";
    /**
     * Open links end in either notification=<id> or type=<type>&id=<id>.
     */
    private static final String OPEN = "https://www.handball-club.example/notificaciones/abrir?";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Its shadow records every posted notification, most recent first or not, read through
     * getAllNotifications.
     */
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);

    @Test
    public void pushBecomesANotificationThatOpensItsPage() {
        // Without this grant nothing is posted.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The arguments are alternating extra keys and values.
        Notification notification = deliver("type", "newsletter", "notification_id", ID, "google.message_id", "0:1");

        assertEquals("Nueva comunicación", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Tienes una nueva comunicación del club.",
            notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The channel created by AppUtils.configure.
        assertEquals("taldatro_avisos", notification.getChannelId());
        // Auto-cancel, so tapping dismisses the notification.
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // The tap opens MainActivity with notification_id mapped to notification=<id>.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(OPEN + "notification=" + ID, tap.getDataString());
    }

    @Test
    public void deepLinksFollowTheMessage() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // A UUID resource_id gives type and id.
        assertEquals(OPEN + "type=authorization&id=" + ID, tapUrl("type", "authorization", "resource_id", ID));
        // The reply type maps to tutor_communication. A notification_id that is not a UUID is
        // ignored, so the link falls back to type and id.
        assertEquals(OPEN + "type=tutor_communication&id=" + ID,
            tapUrl("type", "tutor_communication_reply", "resource_id", ID, "notification_id", "not-a-uuid"));
        String dashboard = "https://www.handball-club.example/dashboard";
        // A resource_id that is not a UUID falls back to the dashboard.
        assertEquals(dashboard, tapUrl("type", "newsletter", "resource_id", "42"));
        // A type with no link rule goes to the dashboard even with a UUID.
        assertEquals(dashboard, tapUrl("type", "documento", "resource_id", ID));
    }

    @Test
    public void nothingIsPostedWithoutThePermission() {
        // Without the permission grant, deliver returns null.
        deliver("type", "newsletter", "notification_id", ID);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void registrationEventsKeepTheInstallationId() {
        start(new Intent(FirebaseMessagingService.ACTION_REGISTERED).putExtra("installation_id", "fid-1"));
        assertEquals("fid-1", preferences().getString(MainActivity.KEY_INSTALLATION_ID, null));
        // An unregistered event removes the stored id.
        start(new Intent(FirebaseMessagingService.ACTION_UNREGISTERED).putExtra("installation_id", "fid-1"));
        assertNull(preferences().getString(MainActivity.KEY_INSTALLATION_ID, null));
    }

    @Test
    public void theSideChannelBindsToItsListenerAndHandsOverTheNotification() {
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "org.example.listener";
        info.serviceInfo.name = "org.example.listener.SideChannelService";
        // Makes queryIntentServices for the side-channel action return this listener.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
            new Intent("android.support.BIND_NOTIFICATION_SIDE_CHANNEL"), info);
        List<Object> received = new ArrayList<>();
        // Binding to this component connects with the fake Binder below.
        shadowOf(app).setComponentNameAndServiceForBindService(
            new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name), new Binder() {
                @Override
                protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                    // Reads in the same order SideChannelManager writes; the notification is not
                    // read.
                    received.add(data.readString());
                    received.add(data.readInt());
                    // Returning true marks the transaction as handled.
                    return true;
                }
            });
        // Message 0 with a NotifyTask is what handleMessage expects.
        new SideChannelManager(app).mHandler.obtainMessage(0, new NotifyTask("es.taldatro.app", 7, new Notification()))
            .sendToTarget();
        // Runs the handler and the bind callbacks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("es.taldatro.app", 7), received);
        // The unbind in SideChannelManager's finally leaves no connection bound.
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    private String tapUrl(String... data) {
        // Clearing first makes the first posted notification the one just delivered.
        manager.cancelAll();
        return shadowOf(deliver(data).contentIntent).getSavedIntent().getDataString();
    }

    private Notification deliver(String... data) {
        Intent message = new Intent(FirebaseMessagingService.ACTION_MESSAGE).putExtra("from", "club");
        // data[i] is a key and data[i + 1] is its value; an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < data.length; i += 2) message.putExtra(data[i], data[i + 1]);
        start(message);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // Null when nothing was posted.
        return posted.isEmpty() ? null : posted.get(0);
    }

    private void start(Intent intent) {
        // Creates the service, then hands it the intent through startCommand with flags 0 and
        // start id 1.
        Robolectric.buildService(TaldaTroMessagingService.class, intent).create().startCommand(0, 1);
    }

    private android.content.SharedPreferences preferences() {
        return app.getSharedPreferences(MainActivity.PREFERENCES, Application.MODE_PRIVATE);
    }
}
