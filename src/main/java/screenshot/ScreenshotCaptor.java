/*
 * capture() takes a request, and the outcome returns through CaptureListener's success or error
 * callback.
 */
package screenshot;

import android.graphics.Bitmap;

import requests.ScreenshotRequest;

public interface ScreenshotCaptor {
    void capture(ScreenshotRequest request);

    interface CaptureListener {
        void onSuccess(Bitmap screenshot);

        void onError(Throwable throwable);
    }
}
