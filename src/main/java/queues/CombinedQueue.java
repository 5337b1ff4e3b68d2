package queues;

import disposables.Disposable;

/**
 * Indexed queue that can also be disposed.
 */
public interface CombinedQueue extends IndexedQueue, Disposable {
}
