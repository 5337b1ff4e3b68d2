package tasks;

/**
 * A piece of work that may throw; logging.Logger.execute runs it and reports the failure.
 */
public interface Task<T> {
    T execute() throws Exception;
}
