package utils;

import android.content.Context;
import android.text.format.DateFormat;

import app.core.SunTimes;
import app.utils.ColorUtils;

import com.prirara.chat.sms.AndroidApplicationBase;

/**
 * The app's day/night state and the colour checks the themes rely on.
 */
public abstract class ThemeUtils {
    /**
     * 0 until a screen decides, then 1 for light and 2 for dark (AppCompat's night modes).
     */
    private static volatile int darkFlag;

    /**
     * Records whether the screens show the dark theme; DisplayUtils.getUiMode reports it.
     */
    public static void applyDarkFlag(boolean dark) {
        darkFlag = dark ? 2 : 1;
    }

    public static int getDarkFlag() {
        return darkFlag;
    }

    public static boolean isDarkColor(int color) {
        return ColorUtils.isDarkColor(color);
    }

    /**
     * The colour's HSL lightness, in percent, is above the limit.
     */
    public static boolean isLightnessAbove(int color, int percent) {
        float[] hsl = new float[3];
        androidx.core.graphics.ColorUtils.colorToHSL(color, hsl);
        return hsl[2] * 100f > percent;
    }

    public static boolean isTwelveHourClock() {
        Context context = AndroidApplicationBase.getAppContext();
        return context != null && !DateFormat.is24HourFormat(context);
    }

    /**
     * Reads the dark theme schedule ahead of the first screen that needs it.
     */
    public static void preloadColors(Context context) {
        SunTimes.getInstance(context).recalculate();
    }
}
