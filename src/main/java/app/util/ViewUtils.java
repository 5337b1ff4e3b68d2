/*
 * Reports whether a view's layout direction, as returned by ViewCompat, is right-to-left.
 */
package app.util;

import android.view.View;

import androidx.core.view.ViewCompat;

public abstract class ViewUtils {

    public static boolean isRtl(View view) {
        return ViewCompat.getLayoutDirection(view) == View.LAYOUT_DIRECTION_RTL;
    }

}
