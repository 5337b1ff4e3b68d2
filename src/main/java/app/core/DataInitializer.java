package app.core;

import android.content.Context;

import app.messaging.SharedPreferenceManagerBase;
import app.utils.MChatPreferences;

import com.prirara.chat.sms.AndroidApplicationBase;

/**
 * Loads the app's preference stores once per process. The start does it in the background; code
 * that reads them before that finished, or after a sharing shortcut deferred it, loads them first.
 */
public abstract class DataInitializer {
    private static boolean initialized;
    private static boolean running;

    /**
     * Loads the stores unless done; a call made while they load, on the loading thread, returns
     * at once.
     */
    public static synchronized void initialize() {
        if (initialized || running) {
            return;
        }
        Context context = AndroidApplicationBase.getAppContext();
        if (context == null) {
            return;
        }
        running = true;
        try {
            MChatPreferences.getInstance(context);
            SharedPreferenceManagerBase.getInstance(context);
            initialized = true;
        } finally {
            running = false;
        }
    }

    public static void ensureInitialized() {
        initialize();
    }
}
