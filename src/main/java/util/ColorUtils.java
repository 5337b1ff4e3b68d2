package util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

/**
 * Base of the chat list's style (com.stfalcon.chatkit.messages.MessageListStyleImpl): keeps the
 * context and the attributes a style is parsed from, and reads the default colours, sizes and
 * drawables from the app's resources for the attributes that the layout leaves unset.
 */
public abstract class ColorUtils {

    protected final Context context;
    protected final Resources resources;
    protected final AttributeSet attrs;

    protected ColorUtils(Context context, AttributeSet attrs) {
        this.context = context;
        this.resources = context.getResources();
        this.attrs = attrs;
    }

    /** A colour resource as an ARGB value, for the context's theme. */
    protected final int getColor(int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /** A dimension resource in whole pixels. */
    protected final int getDimension(int dimenRes) {
        return resources.getDimensionPixelSize(dimenRes);
    }

    protected final Drawable getDrawable(int drawableRes) {
        return ContextCompat.getDrawable(context, drawableRes);
    }

    /** A drawable resource that may be a vector; ContextCompat inflates either kind. */
    protected final Drawable getVectorDrawable(int drawableRes) {
        return ContextCompat.getDrawable(context, drawableRes);
    }
}
