package queues;

import io.reactivex.disposables.Disposable;


/**
 * Indexed queue that can also be disposed.
 */
public interface CombinedQueue extends IndexedQueue, Disposable {
}
