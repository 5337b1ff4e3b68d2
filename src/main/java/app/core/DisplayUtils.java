/*
 * Reads screen measures and display modes from the context's resources: pixel sizes, status bar
 * height, the system navigation mode and whether the dark theme is showing. Each method reads
 * afresh and keeps no state.
 */
package app.core;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;

import utils.ThemeUtils;

/**
 * Screen metrics.
 */
public abstract class DisplayUtils {

    public static float getScreenWidth(Context context) {
        // Pixels of the current configuration, so the value follows rotation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static float getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public static float getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        // The platform dimension is looked up by name; when it is absent (id 0) the result is 24
        // dp in pixels, e.g. 66 at density 2.75.
        return id > 0 ? resources.getDimensionPixelSize(id) : 24 * resources.getDisplayMetrics().density;
    }

    /**
     * The system navigation: 0 three buttons, 1 two buttons, 2 gestures.
     */
    public static int getNavigationMode(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("config_navBarInteractionMode", "integer", "android");
        // A missing platform value reads as 0, the three-button layout.
        return id > 0 ? resources.getInteger(id) : 0;
    }

    /**
     * 2 when the screens show the dark theme, 1 for the light one, 0 while neither is known: the
     * choice a screen recorded, else the system's night mode.
     */
    public static int getUiMode(Context context) {
        int flag = ThemeUtils.getDarkFlag();
        if (flag != 0) {
            return flag;
        }
        // Only the night bits count; UI_MODE_NIGHT_UNDEFINED falls through both tests and gives 0.
        int night = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return night == Configuration.UI_MODE_NIGHT_YES ? 2 : night == Configuration.UI_MODE_NIGHT_NO ? 1 : 0;
    }
}
