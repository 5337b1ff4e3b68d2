/*
 * Runs on a background thread, queued by MessageListAdapter.loadImage. It hands the adapter's
 * context, the path, the IMAGE asset type and a BitmapLoadCallback to BitmapUtils.H; the callback
 * carries this task's target view and scroll flag on.
 */
package chat.ui;

import assets.AssetEntity;

import android.widget.ImageView;

import com.instabug.library.util.BitmapUtils;

class ImageLoadTask implements Runnable {
    final MessageListAdapter adapter;
    final String path;
    final ImageView target;
    final boolean scrollOnLoad;

    ImageLoadTask(MessageListAdapter adapter, String path, ImageView target, boolean scrollOnLoad) {
        this.adapter = adapter;
        this.path = path;
        this.target = target;
        this.scrollOnLoad = scrollOnLoad;
    }

    @Override
    public void run() {
        BitmapUtils.H(adapter.context, path, AssetEntity.AssetType.IMAGE, new BitmapLoadCallback(this));
    }
}
