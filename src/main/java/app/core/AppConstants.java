package app.core;

import android.content.Intent;

/**
 * Global app constants.
 */
public abstract class AppConstants {

    /**
     * appName, faqUrl and brandId below read StringUtils.isFlagEnabled() once, when this class
     * loads; later flag changes do not update them.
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
            2131232053, 2131232054, 2131230847, 2131230849, 2131230848, 2131230897, 2131230918,
            2131230920, 2131230921, 2131230922, 2131230923, 2131230925, 2131230926, 2131230927, 2131230928, 2131230929,
            2131230930, 2131230940, 2131230941, 2131230944, 2131230945, 2131230947, 2131230985, 2131231025, 2131232052
    };

    /** Color resource IDs */
    public static int[] colorResIds = new int[]{
            2131099704, 2131099705, 2131099716, 2131099727, 2131099730, 2131099731, 2131099732,
            2131099733, 2131099734, 2131099735, 2131099706, 2131099707, 2131099708, 2131099709, 2131099710, 2131099711,
            2131099712, 2131099713, 2131099714, 2131099715, 2131099717, 2131099718, 2131099719, 2131099720, 2131099721,
            2131099722, 2131099723, 2131099724, 2131099725, 2131099726, 2131099728, 2131099729
    };

    /**
     * Returns the extra key used to identify a shortcut via ID.
     */
    public static String getShortcutIdExtra() {
        // Framework key under which a shortcut ID is carried in intent extras.
        return Intent.EXTRA_SHORTCUT_ID;
    }
}
