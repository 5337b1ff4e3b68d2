/*
 * Runs ScheduledService as a foreground service, calling startForegroundNotification before
 * super.onCreate and again before each start command is passed to the parent.
 */
package com.prirara.chat.sms.domain.services;

import android.content.Intent;

public class ForegroundScheduledService extends ScheduledService {
    @Override
    public void onCreate() {
        startForegroundNotification();
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForegroundNotification();
        return super.onStartCommand(intent, flags, startId);
    }
}
