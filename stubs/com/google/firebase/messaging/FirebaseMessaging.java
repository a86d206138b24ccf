package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.FirebaseApp;

// Stand-in for the Firebase Messaging SDK and FCM's backend, which can't be had here.
// Registering an installation tells the app's FirebaseMessagingService, as FCM does.
public final class FirebaseMessaging {
    static final String INSTALLATION_ID_ENABLED = "firebase_messaging_installation_id_enabled";
    private static final Map<FirebaseApp, FirebaseMessaging> instances = new WeakHashMap<>();

    public final FirebaseApp app;
    public final InstallationIdSetting installationIdSetting = new InstallationIdSetting();
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    private FirebaseMessaging(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseMessaging getInstance(FirebaseApp app) {
        FirebaseMessaging instance = instances.get(app);
        if (instance == null) {
            instance = new FirebaseMessaging(app);
            instances.put(app, instance);
        }
        return instance;
    }

    public void register(String installationId) {
        Context context = app.applicationContext;
        Intent query = new Intent(FirebaseMessagingService.ACTION_MESSAGE).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(query, 0);
        if (services.isEmpty()) throw new IllegalStateException("No FirebaseMessagingService in " + context.getPackageName());
        ServiceInfo service = services.get(0).serviceInfo;
        context.startService(new Intent(FirebaseMessagingService.ACTION_REGISTERED)
            .setClassName(service.packageName, service.name)
            .putExtra(FirebaseMessagingService.EXTRA_INSTALLATION_ID, installationId));
    }

    public final class InstallationIdSetting {
        // The application's meta-data, read at each call.
        public boolean isEnabled() {
            Context context = app.applicationContext;
            try {
                Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
                return metaData != null && metaData.getBoolean(INSTALLATION_ID_ENABLED);
            } catch (PackageManager.NameNotFoundException error) {
                return false;
            }
        }
    }
}
