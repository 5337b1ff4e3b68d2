package events;

/**
 * Takes the events of an EventDispatcher it subscribed to.
 */
public interface EventConsumer {
    void accept(Object event);
}
