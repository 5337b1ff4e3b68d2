/*
 * Waits until a scheduled time taken from the input data, then sends an AlarmReceiver broadcast
 * with alarm type 2. The work reports success no matter what the broadcast does.
 */
package com.prirara.chat.sms.domain.workers;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.prirara.chat.sms.domain.receivers.AlarmReceiver;

import app.core.Utils;

public class PendingMessageSendingWorker extends Worker {
    private final long scheduledTime;

    public PendingMessageSendingWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        // Epoch milliseconds from the "time" input. A missing key gives 0, which counts as already
        // past.
        this.scheduledTime = workerParams.getInputData().getLong("time", 0);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        // The condition never returns true, so the outcome depends on the delay argument. That
        // delay is the time left until scheduledTime, floored at zero: 5000 ms ahead gives 5000,
        // and a time already past gives 0.
        Utils.pollUntil(
                () -> {
                    return false;
                }, this::sendAlarmBroadcast, (int) Math.max(0, scheduledTime - System.currentTimeMillis()));

        return ListenableWorker.Result.success();
    }

    private void sendAlarmBroadcast() {
        try {
            Intent alarmIntent = new Intent(this.getApplicationContext(), AlarmReceiver.class)
                    .putExtra(AlarmReceiver.ALARM_TYPE_KEY, 2);
            if (alarmIntent != null) {
                this.getApplicationContext().sendBroadcast(alarmIntent);
            }
        } catch (Exception ex) {
            // Broadcast failures are printed only and never fail the work.
            ex.printStackTrace();
        }
    }
}
