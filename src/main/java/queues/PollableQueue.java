/*
 * Base queue that redeclares poll without changing its signature.
 */
package queues;

public interface PollableQueue extends BaseQueue {
    @Override
    Object poll();
}
