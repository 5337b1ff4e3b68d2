package app.sync;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps a copy of the settings that SharedPreferenceManagerBase hands over (ringtones, blocked
 * numbers, archives, preview and notification switches) in a file of its own, so they can be
 * read without the main preferences store. A call without a context writes nothing.
 */
public final class PreferenceSync {

    static final String FILE = "MC_Pref_sync";

    private PreferenceSync() {
    }

    private static SharedPreferences prefs(Context context) {
        return context == null ? null : context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences prefs = prefs(context);
        if (prefs != null) {
            prefs.edit().putString(key, value).apply();
        }
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences prefs = prefs(context);
        if (prefs != null) {
            prefs.edit().putInt(key, value).apply();
        }
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences prefs = prefs(context);
        if (prefs != null) {
            prefs.edit().putBoolean(key, value).apply();
        }
    }
}
