/*
 * Relays the first list from fetchAds' entry query to the downstream observer and then completes
 * it; disposing first stops later emissions, and errors pass through unchanged.
 */
package app.messaging;

import io.reactivex.subscribers.DisposableSubscriber;

import io.reactivex.Observer;


import java.util.List;


class LoadCategoriesObserver extends DisposableSubscriber {
    final Observer observer;
    final AdRepository repository;

    LoadCategoriesObserver(AdRepository repository, Observer observer) {
        this.repository = repository;
        this.observer = observer;
    }

    @Override
    public void onNext(Object data) {
        emitList((List) data);
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onError(Throwable e) {
        this.observer.onError(e);
    }

    public void emitList(List categories) {
        dispose();
        this.observer.onNext(categories);
        this.observer.onComplete();
    }
}
