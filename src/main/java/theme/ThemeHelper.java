package theme;

import androidx.appcompat.app.AppCompatDelegate;

/**
 * The app-wide day/night mode (1 day, 2 night, 3 scheduled by sunrise and sunset, -1 unset) and
 * the index of the chosen chat theme. The mode is AppCompat's default night mode, so it applies
 * to every activity.
 */
public final class ThemeHelper {

    private static final int SCHEDULED = 3;

    private static int currentTheme;

    private ThemeHelper() {
    }

    public static int getThemeMode() {
        int mode = AppCompatDelegate.getDefaultNightMode();
        return mode == AppCompatDelegate.MODE_NIGHT_AUTO_TIME ? SCHEDULED : mode;
    }

    public static void setThemeMode(int mode) {
        AppCompatDelegate.setDefaultNightMode(mode == SCHEDULED ? AppCompatDelegate.MODE_NIGHT_AUTO_TIME : mode);
    }

    public static int getCurrentTheme() {
        return currentTheme;
    }

    public static void setTheme(int theme) {
        currentTheme = theme;
    }
}
