/*
 * Writes one value per start intent into the private "MC_Pref" preferences, so other components
 * can set a preference by starting this service. The shared_pref_tag extra names the key,
 * shared_pref_type selects int, boolean or string, and shared_pref_value holds the value. An empty
 * string value removes the key, and an unknown or missing type applies an empty edit.
 */
package com.prirara.chat.sms.domain.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

public class SharedPrefsProxyService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final Context context = getApplicationContext();
        final SharedPreferences prefs = context.getSharedPreferences("MC_Pref", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        // A null intent, as a sticky restart delivers, leaves the preferences unchanged.
        if (intent != null) {
            try {
                final String key = intent.getStringExtra("shared_pref_tag");
                final String type = intent.getStringExtra("shared_pref_type");
                if (type != null) {
                    switch (type) {
                        case "shared_pref_int":
                            // A missing value extra defaults to 0 or false, and that default is
                            // still written.
                            editor.putInt(key, intent.getIntExtra("shared_pref_value", 0));
                            break;
                        case "shared_pref_boolean":
                            editor.putBoolean(key, intent.getBooleanExtra("shared_pref_value", false));
                            break;
                        case "shared_pref_string":
                            final String value = intent.getStringExtra("shared_pref_value");
                            // An empty string deletes the key instead of storing the empty value.
                            if ("".equals(value)) {
                                editor.remove(key);
                            } else {
                                editor.putString(key, value);
                            }
                            break;
                    }
                }
                // apply writes asynchronously. Any exception thrown before it drops the whole edit
                // without logging.
                editor.apply();
            } catch (Exception e) {
            }
        }
        // Sticky, so the system may recreate the service after it is killed and pass a null
        // intent, which the check above ignores.
        return START_STICKY;
    }
}
