package imaging;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * The app's Glide request options: the defaults of its image requests, and the shapes it asks for
 * (square crops, round profile pictures, resized backgrounds).
 */
public class ImageRequestOptions extends RequestOptions {

    /** Options that cache both the original and the transformed image. */
    public static ImageRequestOptions defaultOptions() {
        return new ImageRequestOptions().applyDefaults();
    }

    /** Round, cached options for contact and profile pictures. */
    public static ImageRequestOptions profileImageOptions() {
        ImageRequestOptions options = new ImageRequestOptions().applyDefaults();
        options.circleCrop();
        return options;
    }

    /** Options that apply one bitmap transformation; build() fixes them. */
    public static ImageRequestOptions withTransform(Transformation<Bitmap> transformation) {
        ImageRequestOptions options = new ImageRequestOptions();
        options.transform(transformation);
        return options;
    }

    /** Fixes these options: later changes go to a copy. */
    public ImageRequestOptions build() {
        lock();
        return this;
    }

    public ImageRequestOptions applyDefaults() {
        diskCacheStrategy(DiskCacheStrategy.ALL);
        return this;
    }

    /** Shows a picture as a crop that fills its view. */
    public ImageRequestOptions applyImageDefaults() {
        centerCrop();
        return this;
    }

    public ImageRequestOptions cacheStrategy(DiskCacheStrategy strategy) {
        diskCacheStrategy(strategy);
        return this;
    }

    public ImageRequestOptions resize(int width, int height) {
        override(width, height);
        return this;
    }

    public ImageRequestOptions crop() {
        centerCrop();
        return this;
    }
}
