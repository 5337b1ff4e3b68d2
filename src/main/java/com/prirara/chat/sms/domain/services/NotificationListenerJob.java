/*
 * On O and later, starts NotificationListenerService as a foreground service, but only when all of
 * these hold: the advanced SMS notification channel exists with a sound and at least default
 * importance, overlay permission is granted, SMS notifications are enabled in preferences, and
 * NotificationListenerService.listenerActive is false. Below O it does nothing.
 */
package com.prirara.chat.sms.domain.services;

import app.messaging.SharedPreferenceManager;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.JobIntentService;

import app.utils.Logger;

public class NotificationListenerJob extends JobIntentService {
    @Override
    protected void onHandleWork(Intent intent) {

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            SharedPreferenceManager manager = SharedPreferenceManager.getInstance(this);
            NotificationManager mNotificationManager = (NotificationManager)
                    getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel channel =
                    mNotificationManager.getNotificationChannel("com.prirara.chat.sms.notification.advanced");
            boolean hasPermission = Settings.canDrawOverlays(this);
            boolean hasNotifs = manager.isSmsNotificationsEnabled();

            // The listenerActive check keeps an already running listener from being started again.
            // It is a static flag, so it reflects only this process.
            if (channel != null && channel.getSound() != null &&
                    channel.getImportance() >= NotificationManager.IMPORTANCE_DEFAULT
                    && hasPermission && hasNotifs && !NotificationListenerService.listenerActive) {
                Intent startIntent = new Intent(this, NotificationListenerService.class);
                Logger.logInfo(NotificationListenerJob.class.getSimpleName(), "ForegroundService: NotificationListenerService");
                startForegroundService(startIntent);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
