/*
 * When subscribed, saves the drawable's bitmap as a PNG preview thumbnail named after the
 * callable's name, then emits that file's path.
 */
package app.messaging;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;

import app.core.StringUtils;

class BitmapEmitter implements ObservableSource {
    final BitmapCallable callable;

    BitmapEmitter(BitmapCallable callable) {
        this.callable = callable;
    }

    @Override
    public void subscribe(Observer emitter) {
        // A drawable that isn't a BitmapDrawable, a null bitmap or a failed write emits no path.
        // The stream still reaches onComplete and never signals an error.
        try {
            Bitmap bitmap = ((BitmapDrawable) callable.drawable).getBitmap();
            if (null != bitmap) {
                File savedFile =
                        StringUtils.getPreviewThumbnailsFile(callable.context, callable.name);
                ChatThemeStore.writeBitmap(bitmap, savedFile);
                emitter.onNext(savedFile.getPath());
            }
        } catch (Exception ignored) {

        }
        emitter.onComplete();
    }
}
