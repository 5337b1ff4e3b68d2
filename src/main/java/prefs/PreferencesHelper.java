/*
 * Writes and removes keys in the "instabug_frustration" preferences file through PrefsUtils, using
 * the app context. Every change is applied in the background.
 */
package prefs;

import com.prirara.chat.sms.AndroidApplicationBase;

/**
 * The frustration prompt's preferences, in the "instabug_frustration" file that TriggerStore keeps.
 */
public final class PreferencesHelper {

    private PreferencesHelper() {
    }

    public static void putBoolean(String key, boolean value) {
        PrefsUtils.getPreferences(AndroidApplicationBase.getAppContext(), "instabug_frustration")
                .edit().putBoolean(key, value).apply();
    }

    /**
     * Once a key is removed, later reads of it fall back to their default.
     */
    public static void remove(String key) {
        PrefsUtils.getPreferences(AndroidApplicationBase.getAppContext(), "instabug_frustration")
                .edit().remove(key).apply();
    }
}
