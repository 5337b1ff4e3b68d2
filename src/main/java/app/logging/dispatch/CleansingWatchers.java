package app.logging.dispatch;

/**
 * Watchers subscribe to cleansing and give their consent once they have processed the data.
 * Cleansing runs when every subscribed watcher has consented.
 */
public interface CleansingWatchers {
    /**
     * Watchers are known only by this hash code; equal codes count as one watcher.
     */
    void addWatcher(int watcherHashCode);

    void consentOnCleansing(int watcherHashCode);

    void removeWatcher(int watcherHashCode);
}
