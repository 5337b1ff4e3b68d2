package app.analytics;

import Ch.n_2;

import event.QueuedEvent;

public class EventBus {

    private vi.a_2 subject;

    /**
     * The constructor is public; an instance built here has its own subject and misses events
     * posted through getInstance().
     */
    public EventBus() {
        this.subject = vi.a_2.h();
    }

    public static EventBus getInstance() {
        return EventBusHolder.instance;
    }

    private static abstract class EventBusHolder {
        static volatile EventBus instance = new EventBus();
    }

    public void post(QueuedEvent event) {
        subject.onNext(event);
    }

    public n_2 events() {
        return subject;
    }

}
