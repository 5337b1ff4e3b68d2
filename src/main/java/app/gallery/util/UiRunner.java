package app.gallery.util;

import android.content.Context;
import android.os.Handler;

/**
 * Runs work on the main thread of a context, after what is already queued there.
 */
public final class UiRunner {

    private final Handler handler;

    public UiRunner(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    public void post(Runnable work) {
        handler.post(work);
    }
}
