package app.core;

import android.os.Looper;

/**
 * Checks of the thread work runs on.
 */
public abstract class ThreadGuard {

    /**
     * Throws when called on the main thread, where provider queries must not run.
     */
    public static void assertBackgroundThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Must not run on the main thread");
        }
    }
}
