package utils;

import android.view.View;

/**
 * Work that waits for a view.
 */
public abstract class ViewDelay {

    /**
     * Runs the action on the view's thread after the delay, unless the view has left the window
     * by then.
     */
    public static void postDelayed(View view, long delayMillis, Runnable action) {
        view.postDelayed(() -> {
            if (view.isAttachedToWindow()) {
                action.run();
            }
        }, delayMillis);
    }
}
