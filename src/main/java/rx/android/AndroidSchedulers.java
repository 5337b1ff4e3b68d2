package rx.android;

import android.os.Handler;
import android.os.Looper;

import ai.a_2;
import ci.i_2;

public abstract class AndroidSchedulers {
    /**
     * The main-thread scheduler is built once, here, from the holder below.
     */
    private static final i_2 MAIN_SCHEDULER = a_2.d(() -> createMainScheduler());

    private static i_2 createMainScheduler() {
        return MainHolder.DEFAULT;
    }

    public static i_2 mainThread() {
        return a_2.e(MAIN_SCHEDULER);
    }

    /**
     * Holder class: the main-looper Handler is created only on first access to DEFAULT.
     */
    private abstract static class MainHolder {
        /**
         * true makes every posted message asynchronous.
         */
        static final i_2 DEFAULT = new HandlerScheduler(new Handler(Looper.getMainLooper()), true);
    }
}
