package app.core;

import android.view.View;

/**
 * Utility class for handling view click events with debounce functionality.
 *
 */
public abstract class ViewClicks {

    /**
     * Sets a click listener on a View that ignores clicks occurring too quickly after the
     * previous click, to prevent accidental rapid clicks.
     *
     * @param view        The view that will have the debounced click listener.
     * @param debounceMs  The debounce interval in milliseconds.
     * @param action      The runnable containing the action to perform on valid clicks.
     */
    public static void setDebouncedClickListener(View view, long debounceMs, Runnable action) {
        view.setOnClickListener(new View.OnClickListener() {
            // Starts at 0, so the first click passes for any realistic interval; each attached
            // listener keeps its own timestamp.
            private long lastClickTime = 0;

            @Override
            public void onClick(View v) {
                long now = System.currentTimeMillis();
                // Strictly greater, so a click exactly debounceMs after the last accepted one is
                // dropped.
                if (now - lastClickTime > debounceMs) {
                    action.run();
                    // Taken after the action runs, so a slow action lengthens the ignored window.
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });
    }
}
