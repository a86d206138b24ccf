/*
 * Runs on the main thread. Each message 0 queries the services for the side-channel action and
 * binds to each one explicitly. When bound, it sends one one-way transaction and unbinds at once,
 * so no connection outlives the call.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;

// Hands notifications to the side-channel listener services (message 0: a NotifyTask): binds to
// each and makes one call with the package, the id and the notification.
public final class SideChannelManager implements Handler.Callback {
    static final String ACTION_BIND_SIDE_CHANNEL = "android.support.BIND_NOTIFICATION_SIDE_CHANNEL";

    /**
     * Bound to the main looper, so message handling and the bind callbacks both run on the main
     * thread.
     */
    public final Handler mHandler;
    private final Context context;

    public SideChannelManager(Context context) {
        this.context = context;
        mHandler = new Handler(Looper.getMainLooper(), this);
    }

    @Override
    public boolean handleMessage(Message message) {
        // Any other message is left to the Handler.
        if (message.what != 0) return false;
        NotifyTask task = (NotifyTask) message.obj;
        Intent intent = new Intent(ACTION_BIND_SIDE_CHANNEL);
        // When no service resolves, nothing is bound and the message still counts as handled.
        for (ResolveInfo info : context.getPackageManager().queryIntentServices(intent, 0)) {
            // Each service gets a copy of the query intent with its own component and its own
            // connection object.
            context.bindService(new Intent(intent).setClassName(info.serviceInfo.packageName, info.serviceInfo.name),
                new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        // A listener must read the fields in this order: string, int, then the
                        // typed notification.
                        Parcel data = Parcel.obtain();
                        try {
                            data.writeString(task.packageName);
                            data.writeInt(task.id);
                            data.writeTypedObject(task.notification, 0);
                            // FLAG_ONEWAY sends with no reply parcel and does not wait for the
                            // listener.
                            service.transact(IBinder.FIRST_CALL_TRANSACTION, data, null, IBinder.FLAG_ONEWAY);
                        } catch (RemoteException ignored) {
                            // The listener is gone: its copy is lost with it.
                        } finally {
                            // Runs after a RemoteException too, so the parcel is always recycled
                            // and the service is always unbound.
                            data.recycle();
                            context.unbindService(this);
                        }
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                    }
                }, Context.BIND_AUTO_CREATE);
        }
        return true;
    }
}
