/*
 * Restores scheduled messages when its broadcast arrives by walking the scheduled messages stored
 * in preferences. Messages whose time has passed are removed, and one due in the current minute
 * starts ScheduledService at once. Later messages get an AlarmManager alarm that reaches
 * AlarmReceiver. If no message was due, a type-2 rebooted request goes to ScheduledService. On
 * Android O and later, a thrown startService is retried as ForegroundScheduledService.
 */
package com.prirara.chat.sms.domain.receivers;

import app.messaging.SharedPreferenceManagerBase;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.services.ForegroundScheduledService;
import com.prirara.chat.sms.domain.services.ScheduledService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import app.core.ForegroundErrors;
import app.core.Utils;

import app.utils.ColorUtils;
import app.utils.Logger;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        Utils.runOnMainOrSelf(() -> rescheduleMessages(context));
    }

    private void rescheduleMessages(Context context) {
        SharedPreferenceManagerBase pref = SharedPreferenceManagerBase.getInstance(context);

        // When no preferences instance is available, nothing is rescheduled.
        if (pref != null) {
            ArrayList<MessageModel> messages = pref.getScheduledMessages(-1L);

            boolean started = false;

            for (MessageModel message : messages) {
                // Messages without a thread or message id are skipped and left in storage.
                if (message == null || message.getThreadId() == -1 || message.getMessageId() == -1)
                    continue;

                // This is the current time cut to the start of the minute: 10:15:42.300 becomes
                // 10:15:00.000, so only a message dated exactly at that instant counts as due.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);

                // Earlier messages are dropped from preferences without being sent.
                if (message.getDate() < calendar.getTimeInMillis()) {
                    pref.removeScheduledMessage(message.getThreadId(), message.getMessageId() + "");
                } else if (message.getDate() == calendar.getTimeInMillis()) {
                    // started is set even if the service start below fails, which then skips the
                    // rebooted request.
                    started = true;
                    Intent scheduledServiceIntent = new Intent(context, ScheduledService.class);
                    scheduledServiceIntent.putExtra("th_id", message.getThreadId());
                    scheduledServiceIntent.putExtra("msg_id", message.getMessageId());

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        try {
                            // On O and later the service starts only if the intent resolves; a
                            // thrown start falls back to a foreground service with the same ids.
                            if (Utils.canResolveIntent(context, scheduledServiceIntent)) {
                                context.startService(scheduledServiceIntent);
                            }
                        } catch (Exception e) {
                            Logger.logInfo("BootReceiver", "Scheduled service could not be started");
                            try {
                                Intent serviceIntent = new Intent(context.getApplicationContext(), ForegroundScheduledService.class);
                                serviceIntent.putExtra("th_id", message.getThreadId());
                                serviceIntent.putExtra("msg_id", message.getMessageId());
                                context.startForegroundService(serviceIntent);
                            } catch (Exception ex) {
                                // On S and later a refused foreground start is printed; any other
                                // failure is only logged.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                    if (ForegroundErrors.isForegroundStartNotAllowed(ex)) {
                                        ex.printStackTrace();
                                    }
                                }

                                Logger.logInfo("BootReceiver", "Scheduled service could not be started as a foreground service");
                            }
                        }
                    } else {
                        if (Utils.canResolveIntent(context, scheduledServiceIntent)) {
                            context.startService(scheduledServiceIntent);
                        }
                    }
                } else {
                    // The alarm time comes from getScheduledAt, while the due checks above use
                    // getDate.
                    scheduleAlarm(context.getApplicationContext(), message.getThreadId(), message.getMessageId(), message.getScheduledAt());
                }
            }

            // The rebooted pass runs only when no message was due this minute, including when the
            // list was empty.
            if (!started) {
                scheduleRebootMessages(context);
            }
        }
    }

    /**
     * The message id serves as the PendingIntent request code, so each message keeps its own
     * alarm, and the cancel clears any earlier alarm for that id before the new one is set.
     */
    private void scheduleAlarm(Context context, long threadId, int messageId, Date date) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context.getApplicationContext(), AlarmReceiver.class);
        intent.putExtra("th_id", threadId);
        intent.putExtra("msg_id", messageId);

        PendingIntent alarmIntent = PendingIntent.getBroadcast(context.getApplicationContext(), messageId, intent, ColorUtils.pendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));

        alarmManager.cancel(alarmIntent);
        // setAlarmClock fires at the exact time even in idle modes; the null show intent gives the
        // system nothing to open for this alarm.
        alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(date.getTime(), null), alarmIntent);
    }

    /**
     * Sends th_id and msg_id of -1 with rebooted true and alarm type 2, and the plain and
     * foreground service intents carry the same extras.
     */
    private void scheduleRebootMessages(Context context) {
        Logger.logInfo("BootReceiver", "scheduleMessages");

        Intent scheduledServiceIntent = new Intent(context.getApplicationContext(), ScheduledService.class);
        scheduledServiceIntent.putExtra("th_id", -1L);
        scheduledServiceIntent.putExtra("msg_id", -1);
        scheduledServiceIntent.putExtra("rebooted", true);
        scheduledServiceIntent.putExtra(AlarmReceiver.ALARM_TYPE_KEY, 2);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                context.startService(scheduledServiceIntent);
            } catch (Exception e) {
                Logger.logInfo("BootReceiver", "ForegroundScheduledService");
                try {
                    Intent serviceIntent = new Intent(context.getApplicationContext(), ForegroundScheduledService.class);
                    serviceIntent.putExtra("th_id", -1L);
                    serviceIntent.putExtra("msg_id", -1);
                    serviceIntent.putExtra("rebooted", true);
                    serviceIntent.putExtra(AlarmReceiver.ALARM_TYPE_KEY, 2);
                    context.startForegroundService(serviceIntent);
                } catch (Exception ex) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        if (ForegroundErrors.isForegroundStartNotAllowed(ex)) {
                            ex.printStackTrace();
                        }
                    }

                    Logger.logInfo("BootReceiver", "Update pending messages could not be started as a foreground service");
                }
            }
        } else {
            context.startService(scheduledServiceIntent);
        }
    }
}
