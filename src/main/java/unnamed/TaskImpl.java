/*
 * State is guarded by the task's own monitor. Listeners added before completion are queued, and
 * complete() posts them. Listeners added after completion are posted at once. A listener is never
 * called inline, even on the main thread.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

// A task that completes once; its listeners run on the main thread.
public final class TaskImpl implements Task {
    public interface OnCompleteListener {
        void onComplete(Task task);
    }

    private final List<OnCompleteListener> listeners = new ArrayList<>();
    private boolean complete;
    private Object result;
    private Exception exception;

    @Override
    public synchronized boolean isSuccessful() {
        // False before completion and when an exception was set. setResult(null) still counts as
        // success.
        return complete && exception == null;
    }

    @Override
    public synchronized Exception getException() {
        return exception;
    }

    @Override
    public synchronized Object getResult() {
        return result;
    }

    public void addOnCompleteListener(OnCompleteListener listener) {
        synchronized (this) {
            if (!complete) {
                listeners.add(listener);
                // The queued listener is posted later by complete().
                return;
            }
        }
        // Posted outside the lock; it still runs later on the main looper.
        post(listener);
    }

    void complete(Object result, Exception exception) {
        synchronized (this) {
            // A task completes only once, by either result or exception.
            if (complete) throw new IllegalStateException("Task is already complete");
            complete = true;
            this.result = result;
            this.exception = exception;
        }
        // The listeners are posted after the lock is released.
        for (OnCompleteListener listener : listeners) post(listener);
        listeners.clear();
    }

    private void post(OnCompleteListener listener) {
        // Creates a new main-looper Handler for each post.
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
    }
}
