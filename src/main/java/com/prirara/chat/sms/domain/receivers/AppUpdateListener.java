/*
 * On any broadcast it appends the app version string to the MChatPreferences short log, run
 * through Utils.runOnMainOrSelf with the application context; a failure while reading the version
 * or appending it is logged and not rethrown.
 */
package com.prirara.chat.sms.domain.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.Utils;

import app.utils.MChatPreferences;

public class AppUpdateListener extends BroadcastReceiver {
    private static void refreshAfterUpdate(Context applicationContext) {
        try {
            String version = Utils.getVersionString(applicationContext);

            MChatPreferences.getInstance(applicationContext)
                    .appendShortLogS(version);
        } catch (Exception e) {
            Utils.logError("AppUpdateListener", e);
        }

    }

    public void onReceive(final Context context, Intent intent) {
        final Context applicationContext = context.getApplicationContext();

        Utils.runOnMainOrSelf(() -> refreshAfterUpdate(applicationContext));
    }
}
