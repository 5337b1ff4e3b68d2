package app.imaging;

import android.graphics.Bitmap;

/**
 * Turns a screenshot into the size it is kept at.
 */
public interface BitmapScaler {
    Bitmap scale(Bitmap bitmap);
}
