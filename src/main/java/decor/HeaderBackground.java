package decor;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * Gives a sticky date header its rounded background in the header colour.
 */
public final class HeaderBackground {

    private HeaderBackground() {
    }

    public static void apply(Context context, View header, int color) {
        if (header == null) {
            return;
        }
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(12 * context.getResources().getDisplayMetrics().density);
        header.setBackground(background);
    }
}
