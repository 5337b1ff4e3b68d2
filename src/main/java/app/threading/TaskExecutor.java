package app.threading;

/**
 * Runs tasks on named queues; the tasks of one queue run one after another.
 */
public interface TaskExecutor {
    void execute(String queue, Runnable task);
}
