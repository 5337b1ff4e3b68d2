package core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Switches of the chat screen kept in the app's preferences: the offline banner, the hints shown
 * while selecting, and reloading a thread when the screen comes back. All are off until set.
 */
public final class AppConfig {

    private static final String PREFS = "app_config";
    private static AppConfig instance;

    private final SharedPreferences preferences;

    private AppConfig(Context context) {
        this.preferences = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized AppConfig getInstance(Context context) {
        if (instance == null) {
            instance = new AppConfig(context);
        }
        return instance;
    }

    public boolean isBannerRequired() {
        return preferences.getBoolean("banner_required", false);
    }

    public boolean isHintsEnabled() {
        return preferences.getBoolean("hints_enabled", false);
    }

    public boolean isAutoReloadEnabled() {
        return preferences.getBoolean("auto_reload", false);
    }
}
