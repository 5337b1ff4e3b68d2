/*
 * Relays QueuedEvent objects through one RxJava PublishSubject: post pushes each event into it and
 * events hands it out as an Observable, so subscribers see only events posted after they
 * subscribe.
 */
package app.analytics;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import event.QueuedEvent;

public class EventBus {

    private PublishSubject subject;

    public EventBus() {
        this.subject = PublishSubject.create();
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

    public Observable events() {
        return subject;
    }

}
