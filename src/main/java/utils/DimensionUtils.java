/*
 * Stateless singleton of unit conversions and a layout-direction check, based on a Resources
 * object's configuration and display metrics.
 */
package utils;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;

public final class DimensionUtils {
    public static final DimensionUtils INSTANCE;

    private DimensionUtils() {
    }

    public final boolean isRtl(Resources res) {
        return res.getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public final int dpToPx(Resources res, float dp) {
        // Multiplies by density and truncates toward zero; for example, 10 dp at density 2.625
        // gives 26.
        return (int) (res.getDisplayMetrics().density * dp);
    }

    public final int spToPx(Resources res, float sp) {
        // Uses the scaled density, so the user's font size setting changes the result; the cast
        // also truncates.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, res.getDisplayMetrics());
    }

    static {
        INSTANCE = new DimensionUtils();
    }
}
