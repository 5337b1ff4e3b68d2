/*
 * Supplies a main-thread Scheduler built on a Handler for the main Looper that posts asynchronous
 * messages. RxAndroidPlugins hooks may replace it at creation and at each mainThread call.
 */
package rx.android;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.Scheduler;
import io.reactivex.android.plugins.RxAndroidPlugins;

public abstract class AndroidSchedulers {
    private static final Scheduler MAIN_SCHEDULER = RxAndroidPlugins.initMainThreadScheduler(() -> createMainScheduler());

    private static Scheduler createMainScheduler() {
        return MainHolder.DEFAULT;
    }

    public static Scheduler mainThread() {
        return RxAndroidPlugins.onMainThreadScheduler(MAIN_SCHEDULER);
    }

    /**
     * The holder defers creating the Handler until createMainScheduler first reads DEFAULT.
     */
    private abstract static class MainHolder {
        static final Scheduler DEFAULT = new HandlerScheduler(new Handler(Looper.getMainLooper()), true);
    }
}
