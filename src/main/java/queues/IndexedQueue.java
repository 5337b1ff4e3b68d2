/*
 * Base queue adding a pick operation that takes an int limit.
 */
package queues;

public interface IndexedQueue extends BaseQueue {
    int pick(int limit);
}
