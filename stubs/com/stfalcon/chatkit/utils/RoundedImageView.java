package com.stfalcon.chatkit.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.prirara.chat.sms.R;

/**
 * Stand-in for RoundedImageView of the ChatKit library (modified by the app; not served): an
 * image view with rounded corners that tells a handler when the picture it shows for a source
 * (the view's image_source_tag) appears, is replaced, or goes away with the view.
 */
public class RoundedImageView extends AppCompatImageView {

    /** Told about the source shown by the view. */
    public interface ImageTagHandler {
        /** The picture of the source is on screen. */
        void onTagShown(String tag);

        /** The picture of the source was replaced or cleared. */
        void onTagCleared(String tag);

        /** The view left the window while showing the source. */
        void onTagReleased(String tag);
    }

    private final Path clip = new Path();
    private final RectF bounds = new RectF();
    private float cornerRadius;
    private ImageTagHandler tagHandler;

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cornerRadius = 12 * context.getResources().getDisplayMetrics().density;
    }

    public void setCornerRadius(float radius) {
        this.cornerRadius = radius;
        invalidate();
    }

    public void setImageTagHandler(ImageTagHandler handler) {
        this.tagHandler = handler;
    }

    private String sourceTag() {
        Object tag = getTag(R.id.image_source_tag);
        return tag instanceof String ? (String) tag : null;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        boolean hadImage = getDrawable() != null;
        super.setImageDrawable(drawable);
        String tag = sourceTag();
        if (tagHandler != null && tag != null) {
            if (drawable != null) {
                tagHandler.onTagShown(tag);
            } else if (hadImage) {
                tagHandler.onTagCleared(tag);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        String tag = sourceTag();
        if (tagHandler != null && tag != null && getDrawable() != null) {
            tagHandler.onTagReleased(tag);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cornerRadius > 0) {
            bounds.set(0, 0, getWidth(), getHeight());
            clip.reset();
            clip.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
            canvas.clipPath(clip);
        }
        super.onDraw(canvas);
    }
}
