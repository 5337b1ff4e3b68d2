package settings;

import android.content.Context;
import android.content.pm.PackageManager;

import app.device.AppContextProvider;

/**
 * What the feedback screens read of the settings: the primary colour (kept in InstabugSettings) and
 * the app's version, read from the package and read again on refresh.
 */
public final class SettingsManager {
    private static final SettingsManager instance = new SettingsManager();

    private volatile String version;

    private SettingsManager() {
    }

    public static SettingsManager getInstance() {
        return instance;
    }

    public int getPrimaryColor() {
        return InstabugSettings.getInstance().getPrimaryColor();
    }

    /**
     * Reads the app's version name again; without a context it keeps the one it has.
     */
    public void refresh() {
        Context context = AppContextProvider.getContext();
        if (context == null) {
            return;
        }
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = null;
        }
    }

    /**
     * The app's version name, or null when it cannot be read.
     */
    public String getVersion() {
        if (version == null) {
            refresh();
        }
        return version;
    }
}
