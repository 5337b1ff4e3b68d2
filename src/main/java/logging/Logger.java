package logging;

import android.util.Log;

import tasks.Task;

/**
 * Runs tasks that may throw and logs their failures under a tag, instead of passing them on.
 */
public class Logger {

    private String tag = "Logger";

    public Logger setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Returns the task's result, or null when it throws; the exception is logged, not rethrown.
     */
    public <T> T execute(Task<T> task) {
        try {
            return task.execute();
        } catch (Exception e) {
            Log.e(tag, "task failed: " + e.getMessage(), e);
            return null;
        }
    }
}
