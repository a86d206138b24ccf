/*
 * Hands out one BoundServiceConnection per key, created on first request under lock. A main-thread
 * handler turns a bind timeout message (what 1, obj the key) into a disconnect. ServiceBinder
 * picks the bindService form by API level.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;
import java.util.concurrent.Executor;

// Keeps the bound service connections by key; message 1 (the key) is a bind's timeout.
public final class ServiceConnectionManager implements Handler.Callback {
    public final Context context;
    public final ServiceBinder serviceBinder = new ServiceBinder();
    /**
     * Uses the main looper with this object as callback, so handleMessage always runs on the main
     * thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper(), this);
    public final long timeoutMillis;
    public final Object lock = new Object();
    /**
     * Read and written only while holding lock.
     */
    private final HashMap<ConnectionKey, BoundServiceConnection> connections = new HashMap<>();

    public ServiceConnectionManager(Context context, long timeoutMillis) {
        this.context = context;
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * Equal keys, meaning the same action and package, get the same connection instance.
     */
    public BoundServiceConnection connectionFor(ConnectionKey key) {
        synchronized (lock) {
            BoundServiceConnection connection = connections.get(key);
            if (connection == null) {
                connection = new BoundServiceConnection(this, key);
                connections.put(key, connection);
            }
            return connection;
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        // Returning false passes other messages on to the Handler's own handling.
        if (message.what != 1) return false;
        synchronized (lock) {
            // message.obj is looked up by key equality.
            BoundServiceConnection connection = connections.get(message.obj);
            // Only a connection whose state is 3 is told it is disconnected; any other state
            // ignores the timeout.
            if (connection != null && connection.connectionState == 3) {
                connection.onServiceDisconnected(connection.componentName);
            }
        }
        return true;
    }

    public static final class ServiceBinder {
        public boolean bindService(Context context, String tag, Intent intent, ServiceConnection connection,
                                   int flags, Executor executor) {
            // The executor form of bindService needs API 29 (Q). Without an executor, or on older
            // releases, the flags form is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && executor != null) {
                return context.bindService(intent, flags, executor, connection);
            }
            return context.bindService(intent, connection, flags);
        }

        public void unbindService(Context context, ServiceConnection connection) {
            context.unbindService(connection);
        }
    }
}
