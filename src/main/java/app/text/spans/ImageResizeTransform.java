/*
 * Computes one scale factor from the image's longer and shorter sides and resizes the bitmap by
 * it, so the aspect ratio is kept. The factor can shrink or enlarge the image, and when the floor
 * and the bound disagree the floor wins, so the longer side may end up past the bound. Equality,
 * hashCode and the disk-cache key are all built from the same three values.
 */
package app.text.spans;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import media.MediaActionHandler;

/**
 * Fits an image into a message bubble: the larger of the two sizes bounds the image's longer
 * side, and the smaller one is the least its shorter side is scaled to.
 */
public class ImageResizeTransform extends BitmapTransformation {

    private static final String ID = "app.text.spans.ImageResizeTransform";

    private final int bound;
    private final int floor;
    private final MediaActionHandler.ImageLoadType type;

    /**
     * Argument order does not matter: (400, 100) and (100, 400) give the same bound and floor.
     */
    public ImageResizeTransform(int size, int otherSize, MediaActionHandler.ImageLoadType type) {
        this.bound = Math.max(size, otherSize);
        this.floor = Math.min(size, otherSize);
        this.type = type;
    }

    /** The factor that brings a width x height image to the bubble's sizes. */
    static float scaleFor(int width, int height, int bound, int floor) {
        int longer = Math.max(width, height);
        int shorter = Math.min(width, height);
        if (longer <= 0 || bound <= 0) {
            return 1f;
        }
        // Example: bound 400, floor 100 and a 2000 x 200 image give 0.2 first; 200 x 0.2 = 40 is
        // under the floor, so the scale becomes 100 / 200 = 0.5 and the result is 1000 x 100.
        float scale = bound / (float) longer;
        if (shorter * scale < floor) {
            scale = floor / (float) shorter;
        }
        return scale;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        float scale = scaleFor(toTransform.getWidth(), toTransform.getHeight(), bound, floor);
        int width = Math.max(1, Math.round(toTransform.getWidth() * scale));
        int height = Math.max(1, Math.round(toTransform.getHeight() * scale));
        // An unchanged size hands back the input bitmap itself rather than a scaled copy.
        if (width == toTransform.getWidth() && height == toTransform.getHeight()) {
            return toTransform;
        }
        return Bitmap.createScaledBitmap(toTransform, width, height, true);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The type is part of the key, so transforms that differ only by type are cached apart.
        messageDigest.update((ID + bound + "x" + floor + type).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ImageResizeTransform)) {
            return false;
        }
        ImageResizeTransform other = (ImageResizeTransform) o;
        return bound == other.bound && floor == other.floor && type == other.type;
    }

    @Override
    public int hashCode() {
        return (ID + bound + "x" + floor + type).hashCode();
    }
}
