package net.sourceforge.ralsario.preview;

import android.graphics.Canvas;

/**
 * Draws the frames of a RepeatingPreviewView: the view redraws every getDelay() milliseconds and
 * sets drawPending before each redraw.
 */
public abstract class PreviewRenderer {

    /** True from the moment a redraw is asked for until the renderer has drawn it. */
    public boolean drawPending;

    /** Milliseconds between two frames. */
    public abstract long getDelay();

    public abstract void drawFrame(Canvas canvas);

    /** Writes the measure specs the view should use into out; by default the given ones. */
    public void measure(int[] out, int widthSpec, int heightSpec) {
        out[0] = widthSpec;
        out[1] = heightSpec;
    }
}
