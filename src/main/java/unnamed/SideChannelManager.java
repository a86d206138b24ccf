package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

// Hands notifications to the side-channel listener services (message 0: a NotifyTask).
public final class SideChannelManager implements Handler.Callback {
    static final String ACTION_BIND_SIDE_CHANNEL = "android.support.BIND_NOTIFICATION_SIDE_CHANNEL";

    public final Handler mHandler;
    private final Context context;

    public SideChannelManager(Context context) {
        this.context = context;
        mHandler = new Handler(Looper.getMainLooper(), this);
    }

    @Override
    public boolean handleMessage(Message message) {
        if (message.what != 0) return false;
        NotifyTask task = (NotifyTask) message.obj;
        Intent intent = new Intent(ACTION_BIND_SIDE_CHANNEL);
        for (ResolveInfo info : context.getPackageManager().queryIntentServices(intent, 0)) {
            context.startService(new Intent(intent)
                .setClassName(info.serviceInfo.packageName, info.serviceInfo.name)
                .putExtra("package", task.packageName)
                .putExtra("id", task.id)
                .putExtra("notification", task.notification));
        }
        return true;
    }
}
