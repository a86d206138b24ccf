package unnamed;

/**
 * Owns one TaskImpl and completes it. A second set call throws IllegalStateException.
 */
public final class TaskCompletionSource {
    public final TaskImpl task = new TaskImpl();

    public void setResult(Object result) {
        task.complete(result, null);
    }

    public void setException(Exception exception) {
        task.complete(null, exception);
    }
}
