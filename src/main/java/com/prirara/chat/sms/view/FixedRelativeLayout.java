/*
 * A RelativeLayout that holds a disabled, full-size ScrollView containing a center-cropped image
 * view. Callers can set that image together with an explicit pixel size. Both the layout and the
 * inner image view are drawn inside try blocks, so a drawing failure is logged through
 * ErrorReporter instead of propagating. The inner views are created in the constructor, so
 * setImageDrawableWithSize can be used right after construction.
 */
package com.prirara.chat.sms.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatImageView;

import app.core.ErrorReporter;

public class FixedRelativeLayout extends RelativeLayout
{
    /**
     * One log tag shared by the layout and its inner image view.
     */
    private static String TAG = FixedRelativeLayout.class.getSimpleName();
    private FixedImageView imageView;
    private ScrollView scrollView;

    public FixedRelativeLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setupViews();
    }

    private void setupViews()
    {
        // The scroll view and image view are built in code rather than inflated, and the image
        // view is the scroll view's only child.
        scrollView = new ScrollView(getContext());
        scrollView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(scrollView);

        imageView = new FixedImageView(getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        scrollView.addView(imageView);
        scrollView.setEnabled(false);
    }

    public void setImageDrawableWithSize(Drawable drawable, int width, int height)
    {
        // These are the params set in setupViews; width and height are in pixels, and
        // requestLayout makes the new size take effect.
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = width;
        params.height = height;
        imageView.requestLayout();
        imageView.setImageDrawable(drawable);
    }

    @Override
    public void draw(Canvas canvas)
    {
        try
        {
            super.draw(canvas);
        }
        catch(Exception e)
        {
            // A failed draw is logged, and the frame keeps whatever was drawn before the failure.
            ErrorReporter.logError(TAG, e, "Error when drawing layout");
        }
    }

    /**
     * An inner class, so it can use the outer class's TAG for logging.
     */
    class FixedImageView extends AppCompatImageView
    {
        public FixedImageView(Context context)
        {
            super(context);
        }

        @Override
        public void draw(Canvas canvas)
        {
            try
            {
                super.draw(canvas);
            }
            catch(Exception e)
            {
                ErrorReporter.logError(TAG, e, "Exception while drawing FixedImageView");
            }
            catch(Error e)
            {
                ErrorReporter.logError(TAG, e, "Error while drawing FixedImageView");
            }
        }
    }
}
