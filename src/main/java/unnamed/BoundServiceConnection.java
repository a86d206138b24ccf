/*
 * Binds to one service named by a ConnectionKey and passes its connection callbacks on to every
 * registered listener. bindService builds the intent, asks the manager's binder to bind, and
 * queues a timeout message on success. It sets connectionState to 3 while the bind is pending.
 * Both callbacks run under the manager's lock, cancel that message, update binder and
 * componentName, notify the listeners, then set the state to 1 or 2.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.StrictMode;

import java.util.HashMap;
import java.util.concurrent.Executor;

public final class BoundServiceConnection implements ServiceConnection {
    public boolean bound;
    public IBinder binder;
    public final ConnectionKey key;
    public ComponentName componentName;
    public int connectionState;
    public final ServiceConnectionManager manager;
    /**
     * Registered listeners, each called on connect and on disconnect; the callbacks read the map
     * under manager.lock.
     */
    public final HashMap<ServiceConnection, ServiceConnection> listeners = new HashMap<>();

    public BoundServiceConnection(ServiceConnectionManager manager, ConnectionKey key) {
        this.manager = manager;
        this.key = key;
        this.connectionState = 2;
    }

    /**
     * When no intent can be built, the exception's result is returned and the state is left
     * untouched. Otherwise a successful bind yields SUCCESS, and a refused bind is undone and
     * yields a result with code 16.
     */
    public final BindResult bindService(String tag, Executor executor) {
        Intent intent;
        try {
            intent = BindIntents.create(this.manager.context, this.key);
        } catch (BindIntentException e) {
            return e.result;
        }
        this.connectionState = 3;
        // The current VM policy is saved so the finally block restores it whatever the bind call
        // does; a modified policy is installed only on Android 12 and later.
        StrictMode.VmPolicy vmPolicy = StrictMode.getVmPolicy();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            StrictMode.setVmPolicy(VmPolicyCompat.configure(new StrictMode.VmPolicy.Builder(vmPolicy)).build());
        }
        try {
            this.bound = manager.serviceBinder.bindService(manager.context, tag, intent, this,
                Context.BIND_AUTO_CREATE | Context.BIND_ADJUST_WITH_ACTIVITY | Context.BIND_INCLUDE_CAPABILITIES, executor);
            BindResult result = BindResult.SUCCESS;
            if (bound) {
                // This keyed message 1 is the pending timeout that both connection callbacks
                // remove.
                manager.handler.sendMessageDelayed(manager.handler.obtainMessage(1, this.key), this.manager.timeoutMillis);
            } else {
                this.connectionState = 2;
                try {
                    // A refused bind is still unbound here, and any IllegalArgumentException from
                    // unbinding is ignored.
                    manager.serviceBinder.unbindService(manager.context, this);
                } catch (IllegalArgumentException unused) {
                }
                result = new BindResult(16, null, null);
            }
            return result;
        } finally {
            StrictMode.setVmPolicy(vmPolicy);
        }
    }

    @Override
    public final void onBindingDied(ComponentName componentName) {
        // A dead binding is handled exactly like a disconnect.
        onServiceDisconnected(componentName);
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        synchronized (manager.lock) {
            manager.handler.removeMessages(1, this.key);
            this.binder = iBinder;
            this.componentName = componentName;
            for (ServiceConnection serviceConnection : this.listeners.values()) {
                serviceConnection.onServiceConnected(componentName, iBinder);
            }
            this.connectionState = 1;
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        synchronized (manager.lock) {
            manager.handler.removeMessages(1, this.key);
            this.binder = null;
            this.componentName = componentName;
            for (ServiceConnection serviceConnection : this.listeners.values()) {
                serviceConnection.onServiceDisconnected(componentName);
            }
            this.connectionState = 2;
        }
    }
}
