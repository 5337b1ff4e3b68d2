package queues;

import org.reactivestreams.Subscription;

/**
 * Indexed queue that is also {@link Subscription}.
 */
public interface ValueQueue extends IndexedQueue, Subscription {
}
