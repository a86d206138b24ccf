/*
 * Small helpers: a task that has already failed, and a permission check for this process.
 */
package unnamed;

import android.content.Context;
import android.os.Process;

public final class Compat {
    /**
     * The returned task is already complete, so any listener added later is posted to the main
     * thread at once.
     */
    public static TaskImpl failedTask(Exception exception) {
        TaskCompletionSource source = new TaskCompletionSource();
        source.setException(exception);
        return source.task;
    }

    public static int checkPermission(Context context, String permission) {
        // Uses this process's own pid and uid, so the result tells whether this app holds the
        // permission.
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
