package app.survey;

import lazy.ContentBinding;

import android.content.SharedPreferences;

import lazyinit.LazyFactory;

public abstract class SurveyPreferences {

    /**
     * Lazy holder whose value comes from SurveyPreferencesFactory.INSTANCE.
     */
    private static final ContentBinding preferencesLazy = LazyFactory.create(
            null,
            SurveyPreferencesFactory.INSTANCE,
            1,
            null);

    // Lazy SharedPreferences for "instabug_survey"
    public static SharedPreferences getSurveyPreferences() {
        // Can be null, because the factory returns null when no application context is available.
        return (SharedPreferences) preferencesLazy.getValue();
    }
}
