/*
 * Receives a loaded bitmap through the OnBitmapReady interface and posts an ImageSetTask to the
 * main thread; a failed load leaves the target view unchanged.
 */
package chat.ui;

import android.graphics.Bitmap;

import threading.ThreadUtils;

import com.instabug.library.util.BitmapUtils;

class BitmapLoadCallback implements BitmapUtils.OnBitmapReady {
    final ImageLoadTask task;

    BitmapLoadCallback(ImageLoadTask task) {
        this.task = task;
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        ThreadUtils.runOnMainThread(new ImageSetTask(this, bitmap));
    }

    @Override
    public void onBitmapFailedToLoad() {
    }
}
