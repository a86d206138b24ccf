package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import unnamed.RemoteMessage;

// Stand-in for the Firebase Messaging SDK's service: a started service that takes FCM's intents.
public class FirebaseMessagingService extends Service {
    public static final String ACTION_MESSAGE = "com.google.firebase.MESSAGING_EVENT";
    public static final String ACTION_REGISTERED = "com.google.firebase.messaging.REGISTERED";
    public static final String ACTION_UNREGISTERED = "com.google.firebase.messaging.UNREGISTERED";
    public static final String EXTRA_INSTALLATION_ID = "installation_id";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Callbacks run on the main thread here, whereas the SDK runs onMessageReceived on a
        // worker thread.
        String action = intent == null ? null : intent.getAction();
        if (ACTION_MESSAGE.equals(action)) {
            Bundle extras = intent.getExtras();
            onMessageReceived(new RemoteMessage(extras == null ? new Bundle() : extras));
        } else if (ACTION_REGISTERED.equals(action)) {
            onRegistered(intent.getStringExtra(EXTRA_INSTALLATION_ID));
        } else if (ACTION_UNREGISTERED.equals(action)) {
            onUnregistered(intent.getStringExtra(EXTRA_INSTALLATION_ID));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onRegistered(String installationId) {
    }

    public void onUnregistered(String installationId) {
    }
}
