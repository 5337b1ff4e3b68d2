package eventbus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import events.EventConsumer;

/**
 * The feedback code's event bus: every event posted reaches each subscriber, in the order they
 * subscribed.
 */
public final class EventDispatcher {
    private static final EventDispatcher instance = new EventDispatcher();

    private final List<EventConsumer> consumers = new CopyOnWriteArrayList<>();

    private EventDispatcher() {
    }

    public static EventDispatcher getInstance() {
        return instance;
    }

    public void subscribe(EventConsumer consumer) {
        if (!consumers.contains(consumer)) {
            consumers.add(consumer);
        }
    }

    public void post(Object event) {
        for (EventConsumer consumer : consumers) {
            consumer.accept(event);
        }
    }
}
