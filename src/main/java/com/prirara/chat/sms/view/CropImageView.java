/*
 * Scales the image so it fills the padded view area and crops whatever overflows. Horizontal and
 * vertical biases choose which part stays visible: centered horizontally and bottom-aligned by
 * default. The image matrix is rebuilt whenever the view size changes or a new image is set.
 */
package com.prirara.chat.sms.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

public class CropImageView extends AppCompatImageView
{
    /**
     * A bias of 0 shows the left or top edge and 1 the right or bottom edge, so verticalBias 1
     * gives dY = actualH - height.
     */
    private float horizontalBias = 0.5f;
    private float verticalBias = 1f;

    public CropImageView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    private void updateImageMatrix()
    {
        Matrix matrix = getImageMatrix();

        int availableW = getWidth() - getPaddingLeft() - getPaddingRight();
        int availableH = getHeight() - getPaddingTop() - getPaddingBottom();
        int actualW = 0;
        int actualH = 0;

        if(getDrawable() != null)
        {
            actualW = getDrawable().getIntrinsicWidth();
            actualH = getDrawable().getIntrinsicHeight();
        }

        // Determine which scale is bigger
        float scale;
        // Compares aspect ratios by cross-multiplying and picks the scale that makes the image
        // cover both dimensions. For a 200x100 image in a 100x100 area, 200*100 > 100*100, so
        // scale = 1. The source window is then 100x100, with dX = 0.5*(200-100) = 50 and dY = 0,
        // showing columns 50 to 150.
        if(actualW * availableH > actualH * availableW) scale = (float) availableH / actualH;
        else scale = (float) availableW / actualW;

        float width = availableW / scale;
        float height = availableH / scale;

        float dX = horizontalBias * (actualW - width);
        float dY = verticalBias * (actualH - height);

        RectF src = new RectF(dX, dY, width + dX, height + dY);
        RectF dest = new RectF(0, 0, availableW, availableH);
        // Maps the chosen source window onto the padded content area.
        matrix.setRectToRect(src, dest, Matrix.ScaleToFit.FILL);
        setImageMatrix(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // The available area depends on the view size, so the matrix is rebuilt whenever the size
        // changes.
        updateImageMatrix();
    }

    @Override
    public void setImageBitmap(Bitmap bm)
    {
        super.setImageBitmap(bm);
        // A new image changes the intrinsic size, so each image setter rebuilds the matrix after
        // the base class stores the image.
        updateImageMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable)
    {
        super.setImageDrawable(drawable);
        updateImageMatrix();
    }

    @Override
    public void setImageResource(int resId)
    {
        super.setImageResource(resId);
        updateImageMatrix();
    }
}
