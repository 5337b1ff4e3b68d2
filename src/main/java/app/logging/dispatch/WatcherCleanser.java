/*
 * Runs the collector's collect step only after every registered watcher, keyed by hash code, has
 * consented, then resets all consents so the next round needs fresh consent from each. The public
 * methods only post tasks to the executor's named queue, and the map is read and written only
 * inside those tasks. Watchers with equal hash codes share one entry.
 */
package app.logging.dispatch;

import androidx.annotation.NonNull;

import app.extensions.ResultReporter;

import app.threading.TaskExecutor;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.ResultKt;
import kotlin.Unit;

public final class WatcherCleanser implements CleansingWatchers {
    private final TaskExecutor executor;
    private final WatcherCollector collector;
    /**
     * Maps a watcher's hash code to whether it has consented since the last collect.
     */
    private final Map<Integer, Boolean> watchers;
    private final String executionQueue;

    public WatcherCleanser(@NonNull TaskExecutor executor,
                           @NonNull WatcherCollector collector,
                           @NonNull String executionQueue) {
        this.executor = executor;
        this.collector = collector;
        this.executionQueue = executionQueue;
        watchers = new LinkedHashMap<>();
    }

    private void cleanse() {
        // Kotlin Result encoding: the value itself on success, a failure wrapper otherwise
        Object result;
        try {
            // This is also true when there are no watchers, so removing the last watcher triggers
            // a collect. Example: with {A:true, B:false}, B consents, no false remains, collect
            // runs and both go back to false.
            if (watchers.isEmpty() || !watchers.values().contains(false)) {
                collector.collect();
                // Replacing the value of an existing key is not a structural change, so doing it
                // while iterating the key set is allowed.
                for (int watcher : watchers.keySet()) {
                    watchers.put(watcher, false);
                }
            }
            result = Unit.INSTANCE;
        } catch (Throwable throwable) {
            result = ResultKt.createFailure(throwable);
        }

        // A failure from collect is handed to the reporter with this message rather than thrown
        // into the executor task.
        ResultReporter.getOrReport(result, "Couldn't cleanse", false, null, 6, null);
    }

    private static void doAddWatcher(WatcherCleanser cleanser, int watcherHashCode) {
        // Re-adding a known watcher keeps its current consent state.
        if (!cleanser.watchers.containsKey(watcherHashCode)) {
            cleanser.watchers.put(watcherHashCode, false);
        }
    }

    private static void doConsent(WatcherCleanser cleanser, int watcherHashCode) {
        // Consent from an unknown watcher is ignored and does not attempt a cleanse; removal below
        // follows the same rule.
        if (cleanser.watchers.containsKey(watcherHashCode)) {
            cleanser.watchers.put(watcherHashCode, true);
            cleanser.cleanse();
        }
    }

    private static void doRemoveWatcher(WatcherCleanser cleanser, int watcherHashCode) {
        if (cleanser.watchers.containsKey(watcherHashCode)) {
            cleanser.watchers.remove(watcherHashCode);
            cleanser.cleanse();
        }
    }

    @Override
    public void addWatcher(int watcherHashCode) {
        final WatcherCleanser cleanser = this;
        executor.execute(executionQueue, () -> doAddWatcher(cleanser, watcherHashCode));
    }

    @Override
    public void consentOnCleansing(int watcherHashCode) {
        final WatcherCleanser cleanser = this;
        executor.execute(executionQueue, () -> doConsent(cleanser, watcherHashCode));
    }

    @Override
    public void removeWatcher(int watcherHashCode) {
        final WatcherCleanser cleanser = this;
        executor.execute(executionQueue, () -> doRemoveWatcher(cleanser, watcherHashCode));
    }
}
