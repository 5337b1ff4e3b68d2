package app.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * The activity in front of the user, as the application's lifecycle callbacks report it.
 */
public abstract class ActivityTracker {
    private static WeakReference<Activity> current = new WeakReference<>(null);

    public static synchronized void onResumed(Activity activity) {
        current = new WeakReference<>(activity);
    }

    public static synchronized void onPaused(Activity activity) {
        if (current.get() == activity) {
            current = new WeakReference<>(null);
        }
    }

    /**
     * Null while no activity of the app is resumed.
     */
    public static synchronized Activity getCurrentActivity() {
        return current.get();
    }
}
