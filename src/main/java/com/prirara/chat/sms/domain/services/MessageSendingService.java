/*
 * A service that does no work of its own. isRunning is set in onStartCommand and cleared in
 * onDestroy or onTaskRemoved. When the app's task is removed, it schedules an AlarmReceiver
 * broadcast of alarm type 2 one second later, falls back to a PendingMessageSendingWorker job if
 * the alarm cannot be set, and then stops itself.
 */
package com.prirara.chat.sms.domain.services;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.work.Data;

import app.utils.ColorUtils;
import app.utils.Logger;

import com.prirara.chat.sms.domain.receivers.AlarmReceiver;
import com.prirara.chat.sms.domain.workers.PendingMessageSendingWorker;

/**
 * isRunning mirrors this service's lifecycle. It is static, so it is per process.
 */
public class MessageSendingService extends Service {

    public static boolean isRunning;

    @Override
    public void onDestroy() {
        isRunning = false;
        super.onDestroy();
        Logger.logInfo("MessageSendingService","Service Destroyed");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        isRunning = true;

        Logger.logInfo("MessageSendingService","Service Started");
        // Not restarted after the process is killed. isRunning stays true until onDestroy or
        // onTaskRemoved.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        {
            //mark the service as no longer running
            isRunning = false;
            Logger.logInfo("MessageSendingService","END");
            AlarmManager alarmService = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(this, AlarmReceiver.class).putExtra(AlarmReceiver.ALARM_TYPE_KEY, 2);
            // The fixed request code -1001 with FLAG_UPDATE_CURRENT means repeated task removals
            // replace the same pending broadcast instead of adding new ones.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), -1001, intent, ColorUtils.pendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));

            // One second after removal. This value is the alarm time, or else the worker's "time"
            // input.
            long cal = System.currentTimeMillis() + 1000;
            try {
                // If the alarm clock cannot be set, the fallback request has no initial delay, so
                // the worker receives the time as data rather than being scheduled for it.
                alarmService.setAlarmClock(new AlarmManager.AlarmClockInfo(cal, null), pendingIntent);
            }catch (Exception ex){
                try {
                    // Fall back to a one-time work request when the alarm can't be set
                    WorkManager
                            .getInstance(getApplicationContext())
                            .enqueue(
                                    new OneTimeWorkRequest.Builder(PendingMessageSendingWorker.class)
                                            .setInputData(new Data.Builder().putLong("time", cal).build())
                                            .build()
                            );
                }catch (Exception anotherException){
                    anotherException.printStackTrace();
                }
            }

            // Stops whether or not either scheduling attempt succeeded.
            stopSelf();
        }
    }

}
