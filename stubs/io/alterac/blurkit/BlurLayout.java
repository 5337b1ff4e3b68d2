// Stand-in for io.alterac.blurkit.BlurLayout as the app's modified copy of blurkit used it (the
// library is not served by any registry). The app blurs its wallpaper once into a file; a
// BlurLayout bar then shows the part of that file that lies behind it: when started it reports
// its place on screen and size to the host's BlurSourceListener, which loads that strip into the
// bar's background. An overlay colour is drawn over it. Blurring can be switched off for the whole
// app (and is off while a bug report is shown); blur(Bitmap) makes the blurred copy.
package io.alterac.blurkit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class BlurLayout extends FrameLayout {

    /** Loads the strip of a blurred image at location (x, y on screen), width x height, into view. */
    public interface BlurSourceListener {
        void onBlurSource(View view, String path, int[] location, int width, int height);
    }

    /** Asked after each layout whether there is nothing behind the bar to blur. */
    public interface LayoutCompleteListener {
        boolean isNothingBehind();
    }

    private static boolean blurringDisabled;
    private static boolean instabugActive;

    private String sourcePath;
    private BlurSourceListener sourceListener;
    private LayoutCompleteListener layoutCompleteListener;
    private boolean started;
    private boolean paused;
    private boolean forceBlur;
    private float velocity;
    private int overlayColor;

    public BlurLayout(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public BlurLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public static boolean isBlurEnabled() {
        return !blurringDisabled && !instabugActive;
    }

    public static boolean isBlurringDisabled() {
        return blurringDisabled;
    }

    public static void setBlurringDisabled(boolean disabled) {
        blurringDisabled = disabled;
    }

    public static void setInstabugActive(boolean active) {
        instabugActive = active;
    }

    /** A blurred copy of the bitmap: shrunk eightfold and scaled back with filtering. */
    public static Bitmap blur(Bitmap bitmap) {
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return null;
        }
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / 8), Math.max(1, bitmap.getHeight() / 8), true);
        return Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), true);
    }

    public void setBlurSource(String path, BlurSourceListener listener) {
        sourcePath = path;
        sourceListener = listener;
    }

    /** Starts showing the blur source behind the bar. */
    public void startBlur() {
        started = true;
        paused = false;
        refreshBlur();
    }

    /** Keeps the current background until the blur is started again. */
    public void pauseBlur() {
        paused = true;
    }

    /** Drops the blur source and the background it gave. */
    public void resetBlur() {
        sourcePath = null;
        sourceListener = null;
        started = false;
        setBackground(null);
    }

    /** Asks again for the strip behind the bar, once the bar is laid out. */
    public void refreshBlur() {
        if (sourcePath == null || sourceListener == null || !started) {
            return;
        }
        if ((paused || !isBlurEnabled()) && !forceBlur) {
            return;
        }
        post(() -> {
            if (sourceListener == null || getWidth() == 0 || getHeight() == 0) {
                return;
            }
            int[] location = new int[2];
            getLocationOnScreen(location);
            sourceListener.onBlurSource(this, sourcePath, location, getWidth(), getHeight());
        });
    }

    public void setForceBlur(boolean force) {
        forceBlur = force;
    }

    /** The scroll speed of the content behind; the strip is asked for again once it stops. */
    public void setVelocity(float velocity) {
        boolean stopped = this.velocity != 0f && velocity == 0f;
        this.velocity = velocity;
        if (stopped) {
            refreshBlur();
        }
    }

    public void setOverlayColor(int color) {
        overlayColor = color;
        invalidate();
    }

    public void setOnLayoutCompleteListener(LayoutCompleteListener listener) {
        layoutCompleteListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed && (layoutCompleteListener == null || !layoutCompleteListener.isNothingBehind())) {
            refreshBlur();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (overlayColor != 0) {
            canvas.drawColor((overlayColor & 0x00ffffff) | 0x66000000);
        }
    }
}
