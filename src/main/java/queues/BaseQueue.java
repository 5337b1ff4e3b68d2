/*
 * Minimal queue contract: offer, poll, emptiness check and clear.
 */
package queues;

public interface BaseQueue {
    void clear();
    boolean isEmpty();
    boolean offer(Object value);
    Object poll();
}
