/*
 * Resolves string resources in a chosen locale by building Resources from a copy of the context's
 * configuration with that locale set. getString and getLocalizedString do the same lookup, and
 * getFormattedString adds format arguments.
 */
package util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Reads a string resource in a given locale, whatever locale the context itself has.
 */
public final class LocaleUtils {

    private LocaleUtils() {
    }

    public static String getLocalizedString(Locale locale, int resId, Context context) {
        return localizedResources(locale, context).getString(resId);
    }

    public static String getString(Locale locale, int resId, Context context) {
        return getLocalizedString(locale, resId, context);
    }

    public static String getFormattedString(Locale locale, int resId, Context context, Object... args) {
        return localizedResources(locale, context).getString(resId, args);
    }

    private static Resources localizedResources(Locale locale, Context context) {
        // A null locale means the context's own resources, unchanged.
        if (locale == null) {
            return context.getResources();
        }
        // The configuration is copied so the context's own stays untouched;
        // createConfigurationContext then gives resources for the new locale.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration).getResources();
    }
}
