package com.stfalcon.chatkit.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.prirara.chat.sms.R;

/**
 * Frame layout that clips its children to a rectangle with a separate radius in px for each
 * corner.
 */
public class RoundedView extends FrameLayout {

    private float topLeftRadius;
    private float topRightRadius;
    private float bottomRightRadius;
    private float bottomLeftRadius;

    public RoundedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    /**
     * Radii are read from xml as dimensions in px; an attribute that is not set gives 0, which
     * leaves that corner square.
     */
    private void readAttributes(Context context, AttributeSet attrs) {

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundedView, 0, 0);

        topLeftRadius = typedArray.getDimension(R.styleable.RoundedView_topLeftRadius, 0);
        topRightRadius = typedArray.getDimension(R.styleable.RoundedView_topRightRadius, 0);
        bottomLeftRadius = typedArray.getDimension(R.styleable.RoundedView_bottomLeftRadius, 0);
        bottomRightRadius = typedArray.getDimension(R.styleable.RoundedView_bottomRightRadius, 0);

        typedArray.recycle();

        // Software layer so that clipPath takes effect even where hardware-accelerated drawing
        // does not support path clipping.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {

        // Saved so the clip can be undone after the children draw; without restoreToCount it would
        // also apply to anything drawn later on this canvas.
        int count = canvas.save();

        Path mPath = new Path();
        // addRoundRect takes an x and y radius for each corner, clockwise from top-left;
        // reordering the pairs moves radii to other corners.
        float[] radii = new float[]{
                topLeftRadius, topLeftRadius, // Top Left Radius in px
                topRightRadius, topRightRadius, // Top Right Radius in px
                bottomRightRadius, bottomRightRadius, // Bottom Right Radius in px
                bottomLeftRadius, bottomLeftRadius}; // Bottom Left Radius in px
        mPath.addRoundRect(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), radii, Path.Direction.CW);

        // Clipping has to happen before the children draw, or they paint past the rounded corners.
        canvas.clipPath(mPath);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(count);
    }

    /**
     * Sets bottom-left corner radius of the view
     *
     * @param radius radius of the corner in px
     */
    public void setBottomLeftCornerRadius(float radius) {
        bottomLeftRadius = radius;
        invalidate();
    }

    /**
     * Sets bottom-right corner radius of the view
     *
     * @param radius radius of the corner in px
     */
    public void setBottomRightCornerRadius(float radius) {
        bottomRightRadius = radius;
        invalidate();
    }

    /**
     * Sets top-left corner radius of the view
     *
     * @param radius radius of the corner in px
     */
    public void setTopLeftCornerRadius(float radius) {
        topLeftRadius = radius;
        invalidate();
    }

    /**
     * Sets top-right corner radius of the view
     *
     * @param radius radius of the corner in px
     */
    public void setTopRightCornerRadius(float radius) {
        topRightRadius = radius;
        invalidate();
    }
}
