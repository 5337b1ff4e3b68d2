package settings;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import app.device.AppContextProvider;

/**
 * Settings of the reporting core that outlive the process. The install id is a random UUID
 * made on first use and kept in the "core_settings" preferences, so it changes only when the
 * app's data is cleared.
 */
public final class CoreSettings {

    private static final String PREFS = "core_settings";
    private static final String KEY_INSTALL_ID = "install_id";

    private static final CoreSettings INSTANCE = new CoreSettings();

    private String installId;

    private CoreSettings() {
    }

    public static CoreSettings getInstance() {
        return INSTANCE;
    }

    /**
     * Null while no context is installed (AppContextProvider); then nothing is stored either.
     */
    public synchronized String getInstallId() {
        if (installId != null) {
            return installId;
        }
        Context context = AppContextProvider.isAvailable() ? AppContextProvider.getContext() : null;
        if (context == null) {
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_INSTALL_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_INSTALL_ID, id).apply();
        }
        installId = id;
        return id;
    }
}
