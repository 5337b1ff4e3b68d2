/*
 * Holds app-wide constants and their resource tables. The variant name, the FAQ address and the
 * brand number are each chosen once, when the class loads, from StringUtils.isFlagEnabled(). Later
 * flag changes do not affect them. Apart from the constants there are 25 wallpaper drawable IDs,
 * 32 avatar color IDs and the three smart-feature kinds. brandId and both arrays are not final, so
 * any caller can reassign or overwrite them for the whole process.
 */
package app.core;

import com.prirara.chat.sms.R;
import android.content.Intent;

/**
 * Global app constants.
 */
public abstract class AppConstants {

    /**
     * Three kinds of smart feature; no behavior is attached to them here.
     */
    public enum SmartFeature {
        MESSAGE_RECEPTION,
        PREDICT_EMOJIS,
        SMART_REPLY
    }

    /** App identifier of the current app variant. */
    public static final String appName = StringUtils.isFlagEnabled() ? "appvariantone" : "appvarianttwo";

    /** FAQ URL for current app. */
    public static final String faqUrl = StringUtils.isFlagEnabled() ? "https://appvariantone.example/faq/?referer=app" : "https://www.appvarianttwo.example/faq/?referer=app";

    /** Value depending on the app variant. */
    public static int brandId = StringUtils.isFlagEnabled() ? 114 : 150;

    /** Drawable resource IDs */
    public static int[] shortcutIcons = new int[]{
            R.drawable.wallpaper_01, R.drawable.wallpaper_02, R.drawable.wallpaper_03, R.drawable.wallpaper_04, R.drawable.wallpaper_05, R.drawable.wallpaper_06, R.drawable.wallpaper_07,
            R.drawable.wallpaper_08, R.drawable.wallpaper_09, R.drawable.wallpaper_10, R.drawable.wallpaper_11, R.drawable.wallpaper_12, R.drawable.wallpaper_13, R.drawable.wallpaper_14, R.drawable.wallpaper_15, R.drawable.wallpaper_16,
            R.drawable.wallpaper_17, R.drawable.wallpaper_18, R.drawable.wallpaper_19, R.drawable.wallpaper_20, R.drawable.wallpaper_21, R.drawable.wallpaper_22, R.drawable.wallpaper_23, R.drawable.wallpaper_24, R.drawable.wallpaper_25
    };

    /** Color resource IDs */
    public static int[] colorResIds = new int[]{
            R.color.avatar_color_00, R.color.avatar_color_01, R.color.avatar_color_02, R.color.avatar_color_03, R.color.avatar_color_04, R.color.avatar_color_05, R.color.avatar_color_06,
            R.color.avatar_color_07, R.color.avatar_color_08, R.color.avatar_color_09, R.color.avatar_color_10, R.color.avatar_color_11, R.color.avatar_color_12, R.color.avatar_color_13, R.color.avatar_color_14, R.color.avatar_color_15,
            R.color.avatar_color_16, R.color.avatar_color_17, R.color.avatar_color_18, R.color.avatar_color_19, R.color.avatar_color_20, R.color.avatar_color_21, R.color.avatar_color_22, R.color.avatar_color_23, R.color.avatar_color_24,
            R.color.avatar_color_25, R.color.avatar_color_26, R.color.avatar_color_27, R.color.avatar_color_28, R.color.avatar_color_29, R.color.avatar_color_30, R.color.avatar_color_31
    };

    /**
     * Returns the extra key used to identify a shortcut via ID.
     */
    public static String getShortcutIdExtra() {
        // The key is the framework's Intent.EXTRA_SHORTCUT_ID constant, so it matches the extra
        // name used by platform shortcut intents.
        return Intent.EXTRA_SHORTCUT_ID;
    }
}
