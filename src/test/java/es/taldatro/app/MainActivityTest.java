/*
 * Robolectric tests of MainActivity's start flow. They cover first start, with registration, the
 * notification permission request and then opening the web app. They also cover a deep-link start,
 * failed registration and slow registration. The opened URL's fragment holds the app flag and,
 * once registered, a URL-safe Base64 JSON descriptor with the installation id. Before each test
 * the default FirebaseApp is reset, and helpers drain the messaging executor and the main looper.
 */
package es.taldatro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;

import com.google.firebase.messaging.FirebaseMessaging;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.AppUtils;
import unnamed.FirebaseApp;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The base URL opened when the launching intent has no data.
     */
    private static final String HOME = "https://www.handball-club.example/";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void newProcess() throws Exception {
        // Each test has a new Application: drop the default FirebaseApp made for an earlier one.
        Field defaultApp = FirebaseApp.class.getDeclaredField("defaultApp");
        // The field is private, so reflection is needed to clear it.
        defaultApp.setAccessible(true);
        // Without this, the FirebaseApp would keep an earlier test's Application context and
        // preferences.
        defaultApp.set(null, null);
    }

    @Test
    public void firstStartRegistersThenOpensTheWebAppWithTheInstallation() throws Exception {
        // setup() runs the activity through create, start and resume.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Registration runs on the messaging executor and reports back on the main looper, so both
        // are drained.
        settleRegistration();
        String fid = preferences().getString(MainActivity.KEY_INSTALLATION_ID, null);
        // A FID is 16 bytes; unpadded Base64 gives ceil(128 / 6) = 22 characters.
        assertEquals(22, fid.length());
        // The first started activity is the permission request.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        // The web app must not open before the permission answer.
        assertNull("waits for the permission answer", shadowOf(activity).getNextStartedActivity());

        // A denial still opens the web app.
        activity.onRequestPermissionsResult(1001, new String[]{Manifest.permission.POST_NOTIFICATIONS},
            new int[]{PackageManager.PERMISSION_DENIED});
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTrue(opened.getBooleanExtra("android.support.customtabs.extra.LAUNCH_AS_TRUSTED_WEB_ACTIVITY", false));
        Uri url = opened.getData();
        // Compared without its fragment, the URL is the home page.
        assertEquals(HOME, url.buildUpon().fragment(null).build().toString());
        // The fragment holds two &-joined parts: the app flag, then the registration descriptor.
        String[] fragment = url.getEncodedFragment().split("&");
        assertEquals("taldatro-app=1", fragment[0]);
        // The value after "android-registration=" is URL-safe Base64 of UTF-8 JSON.
        JSONObject descriptor = new JSONObject(new String(Base64.decode(
            fragment[1].substring("android-registration=".length()), Base64.URL_SAFE), StandardCharsets.UTF_8));
        assertEquals(fid, descriptor.getString("installationId"));
        assertEquals("fid", descriptor.getString("registrationKind"));

        // The messaging service is started with the same id as the installation_id extra.
        Intent registered = shadowOf(app).getNextStartedService();
        assertEquals(TaldaTroMessagingService.class.getName(), registered.getComponent().getClassName());
        assertEquals(fid, registered.getStringExtra("installation_id"));
    }

    @Test
    public void laterStartOpensTheNotificationsDeepLinkAtOnce() {
        // A stored id plus a granted permission means this start is neither a first start nor a
        // permission prompt.
        preferences().edit().putString(MainActivity.KEY_INSTALLATION_ID, "cAbCdEfGhIjKlMnOpQrStU").commit();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        String link = "https://www.handball-club.example/notificaciones/abrir?notification=42";
        // An explicit intent to MainActivity carrying the link as data, like a notification tap.
        Intent tap = new Intent(Intent.ACTION_VIEW, Uri.parse(link), app, MainActivity.class);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, tap).setup().get();

        // The first started activity is the web app itself.
        Uri url = shadowOf(activity).getNextStartedActivity().getData();
        assertEquals(link, url.buildUpon().fragment(null).build().toString());
        // The fragment is added after the link's own query, and it still has the registration
        // part.
        assertTrue(url.getEncodedFragment().startsWith("taldatro-app=1&android-registration="));
    }

    @Test
    public void failedRegistrationStillOpensTheWebApp() throws Exception {
        // With this application meta-data flag set to false, registration fails in this test, and
        // no id is stored.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
            .applicationInfo.metaData.putBoolean("firebase_messaging_installation_id_enabled", false);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the main-thread callbacks that report the failure.
        shadowOf(Looper.getMainLooper()).idle();

        // Without registration the fragment holds only the app flag.
        assertEquals(HOME + "#taldatro-app=1", shadowOf(activity).getNextStartedActivity().getDataString());
        assertNull(preferences().getString(MainActivity.KEY_INSTALLATION_ID, null));
    }

    @Test
    public void slowRegistrationOpensTheWebAppAfterSixSeconds() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Creates the default FirebaseApp before messagingExecutor() asks for it, because @Before
        // cleared it.
        AppUtils.configure(app);
        CountDownLatch fcmAnswers = new CountDownLatch(1);
        // The test relies on this waiting task holding back the registration work until the latch
        // opens.
        messagingExecutor().execute(() -> {
            try {
                fcmAnswers.await();
            } catch (InterruptedException ignored) {
            }
        });
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // After five seconds of main-looper time nothing has opened yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        // One more second reaches six, and the timeout opens the web app without registration.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(HOME + "#taldatro-app=1", shadowOf(controller.get()).getNextStartedActivity().getDataString());
        fcmAnswers.countDown();
        settleRegistration();
        // The late registration must not open the web app a second time.
        assertNull("opens once", shadowOf(controller.get()).getNextStartedActivity());
    }

    private void settleRegistration() throws Exception {
        // Blocks until a no-op task on the messaging executor has run.
        messagingExecutor().submit(() -> { }).get();
        // Then runs whatever that work posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ExecutorService messagingExecutor() {
        // The messaging instance for the default app; FirebaseApp.getInstance() throws before
        // configure.
        return FirebaseMessaging.getInstance(FirebaseApp.getInstance()).executor;
    }

    private android.content.SharedPreferences preferences() {
        // The same preferences file where MainActivity keeps the installation id.
        return app.getSharedPreferences(MainActivity.PREFERENCES, Application.MODE_PRIVATE);
    }
}
