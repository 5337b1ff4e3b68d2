/*
 * Asks InitialScreenshotCapturer for a bitmap, writes it as a PNG in the app's cache directory and
 * hands the file's Uri, or the error from either step, to the Callback. The context for the cache
 * directory comes from SdkContextHolder.
 */
package core;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import screenshot.InitialScreenshotCapturer;
import screenshot.ScreenshotCaptor;

/**
 * Takes a screenshot for a bug report and hands over the file it was saved to.
 */
public final class ScreenshotCapture {

    public interface Callback {
        void onSuccess(Uri uri);

        void onError(Throwable e);
    }

    private ScreenshotCapture() {
    }

    public static void capture(Callback callback) {
        InitialScreenshotCapturer.getInstance().startCapture(new ScreenshotCaptor.CaptureListener() {
            @Override
            public void onSuccess(Bitmap screenshot) {
                try {
                    // A failed write reaches onError just like a failed capture, so the caller
                    // handles both failures in one place.
                    callback.onSuccess(save(screenshot));
                } catch (IOException e) {
                    callback.onError(e);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                callback.onError(throwable);
            }
        });
    }

    private static Uri save(Bitmap screenshot) throws IOException {
        Context context = SdkContextHolder.getInstance().getContext();
        // The name carries the current time in milliseconds, so screenshots taken in different
        // milliseconds get separate files.
        File file = new File(context.getCacheDir(), "bug_screenshot_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 does not change the output.
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }
}
