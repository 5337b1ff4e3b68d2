/*
 * Runs on the main thread and puts a loaded bitmap into its target view. If the task was queued
 * with scrollOnLoad and the adapter's initial scroll is still pending, it selects the last row and
 * clears that flag, so the jump happens once per adapter.
 */
package chat.ui;

import android.graphics.Bitmap;

class ImageSetTask implements Runnable {
    final BitmapLoadCallback callback;
    final Bitmap bitmap;

    ImageSetTask(BitmapLoadCallback callback, Bitmap bitmap) {
        this.callback = callback;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        callback.task.target.setImageBitmap(bitmap);

        if (callback.task.scrollOnLoad && callback.task.adapter.initialScrollPending) {
            callback.task.adapter.listView.setSelection(callback.task.adapter.getCount() - 1);
            callback.task.adapter.initialScrollPending = false;
        }
    }
}
