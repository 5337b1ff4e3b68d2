/*
 * Builds the SharedPreferences for the lazy holder in SurveyPreferences: it fetches the
 * application context and opens a named file through PrefsUtils, or returns null when no context
 * exists.
 */
package app.survey;

import app.device.AppContextProvider;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import prefs.PrefsUtils;

final class SurveyPreferencesFactory extends Lambda implements Function0 {
    public static final SurveyPreferencesFactory INSTANCE = new SurveyPreferencesFactory();

    SurveyPreferencesFactory() {
        super(0);
    }

    @Override
    public final SharedPreferences invoke() {
        Context context = AppContextProvider.getAppContext();
        // Kotlin's default lazy keeps a null result too, so it is never retried.
        if (context == null) {
            return null;
        }
        return PrefsUtils.getPreferences(context, "instabug_survey");
    }
}
