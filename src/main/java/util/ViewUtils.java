package util;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Gives the feedback screens' views the font the host app chose for them; a null font keeps the
 * font each view was inflated with.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * Applies the font to every text view in the tree under view, view included.
     */
    public static void styleView(View view, Typeface font) {
        if (view instanceof TextView) {
            styleTextView((TextView) view, font);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                styleView(group.getChildAt(i), font);
            }
        }
    }

    /**
     * A missing view (null) is skipped, as the toolbar's title may be absent from a layout.
     */
    public static void styleTextView(TextView view, Typeface font) {
        if (view != null && font != null) {
            view.setTypeface(font);
        }
    }
}
