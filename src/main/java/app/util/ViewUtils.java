package app.util;

import android.view.View;

import androidx.core.view.P_2;

public abstract class ViewUtils {

    /**
     * True only when the view's layout direction is right-to-left.
     */
    public static boolean isRtl(View view) {
        return P_2.A(view) == View.LAYOUT_DIRECTION_RTL;
    }

}
