package utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.utils.ColorUtils;

import com.prirara.chat.sms.domain.receivers.AlarmReceiver;

/**
 * The alarms of scheduled messages.
 */
public abstract class ScheduleUtils {

    /**
     * Cancels the alarm a scheduled message was set with; its request code is the message id.
     */
    public static void cancel(Context context, int messageId) {
        Context app = context.getApplicationContext();
        Intent intent = new Intent(app, AlarmReceiver.class);
        PendingIntent pending = PendingIntent.getBroadcast(app, messageId, intent,
                ColorUtils.pendingIntentFlags(PendingIntent.FLAG_NO_CREATE));
        if (pending != null) {
            AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pending);
            pending.cancel();
        }
    }
}
