/*
 * Ends a tile save: when the entry insert completes it emits true to SaveCategoryObserver's
 * downstream observer and completes it, and it passes an insert error on unchanged.
 */
package app.messaging;

import io.reactivex.CompletableObserver;
import io.reactivex.disposables.Disposable;



class CompletableListener implements CompletableObserver {
    final SaveCategoryObserver parent;

    CompletableListener(SaveCategoryObserver parent) {
        this.parent = parent;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onComplete() {
        this.parent.observer.onNext(true);
        this.parent.observer.onComplete();
    }

    @Override
    public void onError(Throwable e) {
        this.parent.observer.onError(e);
    }
}
