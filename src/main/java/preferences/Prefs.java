/*
 * Kotlin property delegates that read and write a boolean under a fixed key. Every get and set
 * looks the preferences file up again through the app context, so nothing is held in the delegate
 * itself.
 */
package preferences;

import android.content.Context;
import android.content.SharedPreferences;

import app.device.AppContextProvider;

import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

/**
 * Property delegates backed by the bug-report code's preferences file: each value is kept under
 * its key.
 */
public final class Prefs {
    private static final String FILE = "bug_report_prefs";

    private Prefs() {
    }

    private static SharedPreferences preferences() {
        return AppContextProvider.getContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static ReadWriteProperty<Object, Boolean> booleanPref(final String key, final Boolean defaultValue) {
        return new ReadWriteProperty<Object, Boolean>() {
            @Override
            public Boolean getValue(Object thisRef, KProperty<?> property) {
                // The default is returned while the key has never been written.
                return preferences().getBoolean(key, defaultValue);
            }

            @Override
            public void setValue(Object thisRef, KProperty<?> property, Boolean value) {
                // apply writes to disk in the background, but the in-memory value changes at once,
                // so a following get sees it.
                preferences().edit().putBoolean(key, value).apply();
            }
        };
    }
}
