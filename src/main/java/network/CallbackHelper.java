package network;

import android.util.Log;

/**
 * What a Request.Callback does by default when a request is retried after a failure or has
 * completed: both are only logged.
 */
public final class CallbackHelper {

    private CallbackHelper() {
    }

    public static void fail(Request.Callback callback, Throwable failure) {
        Log.d("Request", "retrying after: " + failure);
    }

    public static void complete(Request.Callback callback) {
        Log.d("Request", "completed");
    }
}
