package unnamed;

/**
 * A read-only view of a task: success, failure cause and result.
 */
public interface Task {
    boolean isSuccessful();

    Exception getException();

    Object getResult();
}
