package requests;

import android.app.Activity;

import java.lang.ref.WeakReference;

import screenshot.ScreenshotCaptor;

/**
 * One screenshot to take: the screen it is taken of (held weakly) and who gets the result.
 */
public final class ScreenshotRequest {
    private final ActivityHolder activityHolder;
    private final ScreenshotCaptor.CaptureListener listener;

    public ScreenshotRequest(Activity activity, ScreenshotCaptor.CaptureListener listener) {
        this.activityHolder = new ActivityHolder(activity);
        this.listener = listener;
    }

    public ActivityHolder getActivityHolder() {
        return activityHolder;
    }

    public ScreenshotCaptor.CaptureListener getListener() {
        return listener;
    }

    public static final class ActivityHolder {
        private final WeakReference<Activity> activity;

        ActivityHolder(Activity activity) {
            this.activity = new WeakReference<>(activity);
        }

        /**
         * Null once the screen is gone.
         */
        public Activity getActivity() {
            return activity.get();
        }
    }
}
