/*
 * Launches the club's web app as a trusted web activity and holds back the first launch until an
 * FCM installation ID (FID) has been fetched and stored, or until a six-second timeout passes. The
 * stored ID is read again when the launch URL is built and is packed into its fragment as a Base64
 * device descriptor. The registration callbacks, the permission result and the timeout all end in
 * maybeLaunchDelayedTwa, which opens the app at most once and only after every pending condition
 * has cleared. The ID is shared through preferences with the messaging service.
 */
package es.taldatro.app;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.InstallationsImpl;
import unnamed.InstallationsApi;
import unnamed.Compat;
import unnamed.Task;
import unnamed.FidRunnable;
import unnamed.TaskCompletionSource;
import unnamed.TwaLauncherActivity;
import unnamed.TaskImpl;
import unnamed.FirebaseApp;
import unnamed.AppUtils;

public final class MainActivity extends TwaLauncherActivity {
    /**
     * The messaging service writes and removes this same key, so these constants are the only link
     * between the two classes.
     */
    static final String PREFERENCES = "taldatro_android";
    static final String KEY_INSTALLATION_ID = "fcm_installation_id";

    private static final String TAG = "ClubAppAndroid";
    private static final int NOTIFICATION_PERMISSION_REQUEST = 1001;
    /**
     * Six seconds after onCreate, the deferred launch goes ahead even if no FID has arrived.
     */
    private static final long INITIAL_REGISTRATION_TIMEOUT_MS = 6000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set only in shouldLaunchImmediately: true when no non-blank ID was stored, meaning the
     * launch is deferred and every delayed-launch path is live.
     */
    private boolean awaitingInitialRegistration = false;
    /**
     * Set when registration succeeds, fails or times out; it is one of the gates in
     * maybeLaunchDelayedTwa.
     */
    private boolean initialRegistrationResolved = false;
    /**
     * True only while a notification permission dialog is open during a deferred launch, so the
     * app does not open behind the dialog.
     */
    private boolean notificationPermissionPending = false;
    /**
     * Makes the deferred launch happen at most once, whichever path gets there first.
     */
    private boolean delayedLaunchRequested = false;
    /**
     * On timeout the launch counts as resolved without an ID; a FID that arrives later is still
     * saved by resolveInitialRegistration but does not trigger another launch.
     */
    private final Runnable initialRegistrationTimeout = () -> {
        if (awaitingInitialRegistration && !delayedLaunchRequested) {
            Log.w(TAG, "FCM no completó el registro inicial a tiempo; se abre la app y se reintentará después");
            initialRegistrationResolved = true;
            maybeLaunchDelayedTwa();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.configure(this);
        // The permission request runs before registration so the pending flag is already set when
        // the registration listener is attached.
        requestNotificationPermission();
        registerWithFcm();
        // The timeout is armed only when the launch was deferred; maybeLaunchDelayedTwa and
        // onDestroy remove it.
        if (awaitingInitialRegistration) {
            mainHandler.postDelayed(initialRegistrationTimeout, INITIAL_REGISTRATION_TIMEOUT_MS);
        }
    }

    @Override
    public void onDestroy() {
        // Removes the timeout so it cannot fire against a destroyed activity.
        mainHandler.removeCallbacks(initialRegistrationTimeout);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != NOTIFICATION_PERMISSION_REQUEST) return;
        notificationPermissionPending = false;
        // A denial is only logged, and an empty result array is not logged at all; in every case
        // the pending flag clears and the deferred launch may go ahead.
        if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "El usuario ha pospuesto las notificaciones");
        }
        maybeLaunchDelayedTwa();
    }

    @Override
    public boolean shouldLaunchImmediately() {
        String installationId = getSharedPreferences(PREFERENCES, MODE_PRIVATE)
            .getString(KEY_INSTALLATION_ID, null);
        // A stored but blank ID counts as missing. For example, "   " defers the launch just as
        // null does.
        awaitingInitialRegistration = installationId == null || isBlank(installationId);
        return !awaitingInitialRegistration;
    }

    @Override
    public Uri getLaunchingUrl() {
        Uri base = super.getLaunchingUrl();
        // Only HTTPS URLs on the club host are tagged; any other URL is returned unchanged.
        if (!("https".equals(base.getScheme()) && "www.handball-club.example".equals(base.getHost()))) return base;
        String existingFragment = base.getEncodedFragment();
        // A non-blank fragment is kept and joined with "&". For example, "inicio" becomes
        // "inicio&taldatro-app=1", while a blank or missing fragment becomes "taldatro-app=1".
        Uri tagged = base.buildUpon()
            .encodedFragment((existingFragment == null || isBlank(existingFragment)
                ? "" : existingFragment + "&") + "taldatro-app=1")
            .build();
        String installationId = getSharedPreferences(PREFERENCES, MODE_PRIVATE)
            .getString(KEY_INSTALLATION_ID, null);
        // Without a stored ID the URL carries only the app marker and no registration data.
        if (installationId == null || isBlank(installationId)) return tagged;
        try {
            JSONObject descriptor = new JSONObject()
                .put("installationId", installationId)
                .put("registrationKind", "fid")
                .put("appVersion", "1.0.9")
                .put("deviceModel", Build.MANUFACTURER + " " + Build.MODEL)
                .put("androidVersion", Build.VERSION.RELEASE)
                .put("locale", Locale.getDefault().toLanguageTag())
                .put("timezone", TimeZone.getDefault().getID());
            // The URL-safe alphabet, with no padding and no line breaks, keeps the encoded JSON
            // free of characters that would break the fragment.
            String encoded = Base64.encodeToString(
                descriptor.toString().getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP
            );
            // This fragment always holds at least the app marker, so the descriptor is always
            // appended after "&".
            String fragment = tagged.getEncodedFragment();
            return tagged.buildUpon()
                .encodedFragment((fragment == null ? "" : fragment + "&") + "android-registration=" + encoded)
                .build();
        } catch (JSONException error) {
            // If the descriptor cannot be built, the app still opens with the marker-only URL.
            Log.w(TAG, "No se pudo preparar el registro Android", error);
            return tagged;
        }
    }

    private void registerWithFcm() {
        FirebaseMessaging instance;
        synchronized (FirebaseMessaging.class) {
            instance = FirebaseMessaging.getInstance(FirebaseApp.getInstance());
        }
        TaskImpl registration;
        // When the installation-ID setting is disabled, registration becomes a failed task
        // carrying the exception below; both branches end in handleInstallationRegistered.
        if (!instance.installationIdSetting.isEnabled()) {
            registration = Compat.failedTask(new IllegalStateException("API disabled. Please enable it by adding {@code <meta-data android:name=\"firebase_messaging_installation_id_enabled\" android:value=\"true\" />} to your app's manifest."));
        } else {
            TaskCompletionSource source = new TaskCompletionSource();
            instance.executor.execute(new FidRunnable(5, instance, source));
            registration = source.task;
        }
        registration.addOnCompleteListener(this::handleInstallationRegistered);
    }

    private void handleInstallationRegistered(Task task) {
        if (!task.isSuccessful()) {
            Log.w(TAG, "No se pudo registrar la instalación en FCM", task.getException());
            // A failure still resolves the launch, so a deferred launch is not stuck waiting for
            // the timeout.
            resolveInitialRegistration(null);
            return;
        }
        // When an ID was already stored, no FID is fetched; the app is already open.
        if (!awaitingInitialRegistration) return;
        FirebaseApp app = FirebaseApp.getInstance();
        // Checks that the app has not been deleted before its component runtime is read.
        app.checkNotDeleted();
        ((InstallationsImpl) app.componentRuntime.get(InstallationsApi.class)).getId()
            .addOnCompleteListener(this::handleFidRetrieved);
    }

    private void handleFidRetrieved(Task task) {
        if (task.isSuccessful()) {
            // A blank result is not stored, but it still resolves the deferred launch.
            resolveInitialRegistration((String) task.getResult());
        } else {
            Log.w(TAG, "FCM se registró pero no se pudo recuperar el FID", task.getException());
            resolveInitialRegistration(null);
        }
    }

    private void requestNotificationPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return;
        if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
            == PackageManager.PERMISSION_GRANTED) return;
        // The flag is only set when the launch is deferred, so an immediate launch never waits for
        // the dialog.
        notificationPermissionPending = awaitingInitialRegistration;
        requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS},
            NOTIFICATION_PERMISSION_REQUEST);
    }

    private void resolveInitialRegistration(String installationId) {
        // A non-blank ID is stored even after the delayed launch has already happened, so the next
        // launch can be immediate.
        if (installationId != null && !isBlank(installationId)) {
            getSharedPreferences(PREFERENCES, MODE_PRIVATE)
                .edit()
                .putString(KEY_INSTALLATION_ID, installationId)
                .apply();
        }
        if (awaitingInitialRegistration && !delayedLaunchRequested) {
            initialRegistrationResolved = true;
            maybeLaunchDelayedTwa();
        }
    }

    private void maybeLaunchDelayedTwa() {
        // All four conditions must hold together, and the activity must not be finishing; each
        // caller simply retries this check after changing one flag.
        if (!awaitingInitialRegistration || delayedLaunchRequested
            || !initialRegistrationResolved || notificationPermissionPending
            || isFinishing()) return;
        delayedLaunchRequested = true;
        // The timeout is removed because the launch is already under way.
        mainHandler.removeCallbacks(initialRegistrationTimeout);
        launchTwa();
    }

    // True when every code point of the value is whitespace.
    private static boolean isBlank(String value) {
        // An empty string has no code points, so it counts as blank.
        int length = value.length();
        int codePoint;
        // Stepping by charCount checks each surrogate pair once, as a single code point.
        for (int index = 0; index < length; index += Character.charCount(codePoint)) {
            codePoint = value.codePointAt(index);
            if (!Character.isWhitespace(codePoint)) return false;
        }
        return true;
    }
}
