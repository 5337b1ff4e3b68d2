package app.emoji;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.PopupWindow;

/**
 * Sizes and positions for the emoji panel's grids and popups.
 */
public final class EmojiViewUtils {

    private EmojiViewUtils() {
    }

    /** The screen size in pixels, x by y, in the current orientation. */
    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /**
     * Moves a shown popup back to the wanted location when the window manager placed it
     * elsewhere, for example pushed it down below the status bar.
     */
    public static void fixPopupLocation(PopupWindow popupWindow, Point desiredLocation) {
        popupWindow.getContentView().post(() -> {
            int[] actual = new int[2];
            popupWindow.getContentView().getLocationOnScreen(actual);
            int dx = desiredLocation.x - actual[0];
            int dy = desiredLocation.y - actual[1];
            if (dx != 0 || dy != 0) {
                popupWindow.update(desiredLocation.x + dx, desiredLocation.y + dy, -1, -1);
            }
        });
    }
}
