package app.util;

import java.util.concurrent.atomic.AtomicReference;

public abstract class Disposables {

    /**
     * Null or already disposed handles are ignored, so repeated calls do nothing extra.
     */
    public static void disposeQuietly(Fh.c_2 d) {
        if (d != null && !d.isDisposed()) {
            d.dispose();
        }
    }

    /**
     * onComplete and onError store DISPOSED, so isDisposed turns true after any terminal event.
     */
    public static class AtomicDisposable extends AtomicReference implements Ch.c_2, Fh.c_2 {
        @Override
        public void dispose() {
            Ih.c_2.b(this);
        }

        @Override
        public void onSubscribe(Fh.c_2 d) {
            Ih.c_2.r(this, d);
        }

        @Override
        public void onComplete() {
            lazySet(Ih.c_2.DISPOSED);
        }

        @Override
        public void onError(Throwable e) {
            lazySet(Ih.c_2.DISPOSED);
        }

        @Override
        public boolean isDisposed() {
            return get() == Ih.c_2.DISPOSED;
        }
    }

}
