/*
 * RxJava disposal helpers: a null-tolerant dispose call and a completable observer that keeps its
 * upstream Disposable in an AtomicReference.
 */
package app.util;

import io.reactivex.CompletableObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;

import java.util.concurrent.atomic.AtomicReference;

public abstract class Disposables {

    /**
     * Skips null and already-disposed instances, so calling it repeatedly is harmless.
     */
    public static void disposeQuietly(Disposable d) {
        if (d != null && !d.isDisposed()) {
            d.dispose();
        }
    }

    /**
     * setOnce accepts only the first upstream. Completion or error marks the reference DISPOSED
     * through lazySet without disposing upstream, so isDisposed reports true after either terminal
     * event.
     */
    public static class AtomicDisposable extends AtomicReference<Disposable> implements CompletableObserver, Disposable {
        @Override
        public void dispose() {
            DisposableHelper.dispose(this);
        }

        @Override
        public void onSubscribe(Disposable d) {
            DisposableHelper.setOnce(this, d);
        }

        @Override
        public void onComplete() {
            lazySet(DisposableHelper.DISPOSED);
        }

        @Override
        public void onError(Throwable e) {
            lazySet(DisposableHelper.DISPOSED);
        }

        @Override
        public boolean isDisposed() {
            return get() == DisposableHelper.DISPOSED;
        }
    }

}
