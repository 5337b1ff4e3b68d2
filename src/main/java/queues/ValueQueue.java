package queues;

import streams.Drainable;

/**
 * Indexed queue that is also {@link Drainable}.
 */
public interface ValueQueue extends IndexedQueue, Drainable {
}
