/*
 * Exposes one SharedPreferences instance that SurveyPreferencesFactory builds on first request
 * through a Kotlin lazy holder.
 */
package app.survey;

import kotlin.Lazy;
import kotlin.LazyKt;

import android.content.SharedPreferences;


public abstract class SurveyPreferences {

    private static final Lazy preferencesLazy = LazyKt.lazy(SurveyPreferencesFactory.INSTANCE);

    // Lazy SharedPreferences for "instabug_survey"
    public static SharedPreferences getSurveyPreferences() {
        return (SharedPreferences) preferencesLazy.getValue();
    }
}
