package unnamed;

/**
 * Gives this installation's id as a task.
 */
public interface InstallationsApi {
    TaskImpl getId();
}
