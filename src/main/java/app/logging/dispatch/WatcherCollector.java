package app.logging.dispatch;

/**
 * What runs when every watcher has consented to cleansing.
 */
public interface WatcherCollector {
    void collect();
}
