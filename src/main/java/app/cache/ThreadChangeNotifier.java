/*
 * Bridges thread-change callbacks into an RxJava stream: each onThreadChanged call pushes the
 * ThreadModel this notifier was built with to the observer through onNext, and this class never
 * completes it.
 */
package app.cache;

import io.reactivex.Observer;


import com.prirara.chat.sms.domain.entities.models.ThreadModel;

/**
 * buildThreadStream creates one of these per non-null thread and passes the subscriber as the
 * observer, so every change of that thread becomes one onNext on the subscriber.
 */
class ThreadChangeNotifier implements ThreadModel.OnThreadChangedListener {

    final ThreadsPresenter presenter;
    final Observer observer;
    final ThreadModel model;

    ThreadChangeNotifier(ThreadsPresenter presenter, Observer observer, ThreadModel model) {
        this.presenter = presenter;
        this.observer = observer;
        this.model = model;
    }

    @Override
    public void onThreadChanged() {
        observer.onNext(model);
    }
}
