package results;

import android.graphics.Bitmap;

/**
 * The outcome of a screen capture: status 0 with the bitmap, or status 1 with the error.
 */
public final class ScreenshotResult {
    private final int status;
    private final Bitmap bitmap;
    private final Throwable error;

    private ScreenshotResult(int status, Bitmap bitmap, Throwable error) {
        this.status = status;
        this.bitmap = bitmap;
        this.error = error;
    }

    public static ScreenshotResult failure(Throwable error) {
        return new ScreenshotResult(1, null, error);
    }

    public int getStatus() {
        return status;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Throwable getError() {
        return error;
    }
}
