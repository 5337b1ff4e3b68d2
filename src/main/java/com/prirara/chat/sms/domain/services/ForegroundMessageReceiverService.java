/*
 * Runs MessageReceiverService as a foreground service. It calls startForegroundNotification in
 * onCreate and on each start, and requests stopSelf(startId) before the parent handles the
 * command.
 */
package com.prirara.chat.sms.domain.services;

import android.content.Intent;

public class ForegroundMessageReceiverService extends MessageReceiverService {

    @Override
    public void onCreate() {
        startForegroundNotification();
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForegroundNotification();
        stopSelf(startId);
        return super.onStartCommand(intent, flags, startId);
    }
}
