/*
 * Keeps the time the frustration prompt last fired, in milliseconds, in a private preferences file
 * of the application context, so it outlasts a restart; callers reach it through the one shared
 * instance.
 */
package triggers;

import android.content.Context;
import android.content.SharedPreferences;

import com.prirara.chat.sms.AndroidApplicationBase;

/**
 * Remembers when the frustration prompt was last triggered (ms since the epoch), across runs.
 */
public final class TriggerStore {
    private static final TriggerStore instance = new TriggerStore();

    private TriggerStore() {
    }

    public static TriggerStore getInstance() {
        return instance;
    }

    public void setLastTriggerTime(long time) {
        // apply() writes to disk in the background, and each call replaces the value stored under
        // last_trigger_time.
        preferences().edit().putLong("last_trigger_time", time).apply();
    }

    private static SharedPreferences preferences() {
        return AndroidApplicationBase.getAppContext().getSharedPreferences("instabug_frustration", Context.MODE_PRIVATE);
    }
}
