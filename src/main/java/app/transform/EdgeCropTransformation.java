/*
 * Maps the bar's size and offsets from the target width to the source with one factor taken from
 * widths only, clamps the crop into the source and returns that region of the bitmap. Equality and
 * the cache key compare the array's contents, not its identity.
 */
package app.transform;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

/**
 * Cuts out of an image the strip that lies behind a blur bar at the top or bottom edge of the
 * screen: width x height, scaled to the image, offset from the left by pixels[0] (and from the
 * edge by pixels[1] when given).
 */
public class EdgeCropTransformation extends BitmapTransformation {

    public enum Edge {
        TOP, BOTTOM
    }

    private static final String ID = "app.transform.EdgeCropTransformation";

    private final int width;
    private final int height;
    private final int[] pixels;
    private final Edge edge;

    public EdgeCropTransformation(int width, int height, int[] pixels, Edge edge) {
        this.width = width;
        this.height = height;
        this.pixels = pixels;
        this.edge = edge;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int sourceWidth = toTransform.getWidth();
        int sourceHeight = toTransform.getHeight();
        // Example: a 540 px wide source for a 1080 px target gives 0.5, so a bar 1080 x 200 with
        // pixels {0, 40} becomes 540 x 100 at x 0, 20 px from the edge. max(1, ...) keeps a zero
        // target width from dividing by zero.
        float scale = sourceWidth / (float) Math.max(1, outWidth);
        int cropWidth = clamp(Math.round(width * scale), 1, sourceWidth);
        int cropHeight = clamp(Math.round(height * scale), 1, sourceHeight);
        // Clamping to sourceWidth - cropWidth keeps the crop inside the bitmap; a missing entry in
        // pixels counts as 0.
        int x = clamp(Math.round((pixels.length > 0 ? pixels[0] : 0) * scale), 0, sourceWidth - cropWidth);
        int fromEdge = clamp(Math.round((pixels.length > 1 ? pixels[1] : 0) * scale), 0, sourceHeight - cropHeight);
        // For BOTTOM the offset counts up from the lower edge: with a 960 px tall source, 960 -
        // 100 - 20 = 840.
        int y = edge == Edge.TOP ? fromEdge : sourceHeight - cropHeight - fromEdge;
        return Bitmap.createBitmap(toTransform, x, y, cropWidth, cropHeight);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((ID + width + "x" + height + edge + Arrays.toString(pixels)).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof EdgeCropTransformation)) {
            return false;
        }
        EdgeCropTransformation other = (EdgeCropTransformation) o;
        return width == other.width && height == other.height && edge == other.edge && Arrays.equals(pixels, other.pixels);
    }

    @Override
    public int hashCode() {
        return (ID + width + "x" + height + edge + Arrays.toString(pixels)).hashCode();
    }
}
