/*
 * Relays an SMS or push intent through a started service. startReceiverService wraps the original
 * intent under EXTRA_INTENT together with a msgType ordinal. onStartCommand unwraps it, hands it
 * to SmsReceiver or PushReceiver, and stops for that start id. If startService throws on O or
 * later, the same extras go to ForegroundMessageReceiverService through startForegroundService.
 * startForegroundNotification is not called in this class; it builds a silent low-importance
 * channel and promotes the service to the foreground.
 */
package com.prirara.chat.sms.domain.services;

import android.app.ForegroundServiceStartNotAllowedException;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import app.core.StringUtils;

import app.utils.Logger;

import com.prirara.chat.sms.R;
import com.prirara.chat.sms.domain.receivers.PushReceiver;
import com.prirara.chat.sms.domain.receivers.SmsReceiver;

public class MessageReceiverService extends Service {
    private final String TAG = "MessageReceiverService";

    public enum MessageType {
        SMS, MMS
    }

    public MessageReceiverService() {
    }

    /**
     * msgType must be a MessageType ordinal, 0 for SMS or 1 for MMS, because onStartCommand
     * indexes MessageType.values() with it.
     */
    public static void startReceiverService(Context context, Intent intent, int msgType) {
        try {
            Intent targetIntent = new Intent(context, MessageReceiverService.class);
            targetIntent.putExtra("msgType", msgType);
            targetIntent.putExtra(Intent.EXTRA_INTENT, intent);
            context.startService(targetIntent);
        }catch (Exception e){
            // Below O there is no retry, so the intent is not delivered.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent targetIntent = new Intent(context, ForegroundMessageReceiverService.class);
                targetIntent.putExtra("msgType", msgType);
                targetIntent.putExtra(Intent.EXTRA_INTENT, intent);
                context.startForegroundService(targetIntent);
            }
        }
    }

    /**
     * Holds the wrapped intent only while it is dispatched in onStartCommand; it is reset to null
     * right after.
     */
    private Intent currentIntent;

    protected void startForegroundNotification() {

        try {
            //Get the notification manager for later usages.
            NotificationManager mNotificationManager = (NotificationManager)
                    getSystemService(NOTIFICATION_SERVICE);


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                // Looks the channel up first so that an existing channel is reused rather than
                // rebuilt.
                NotificationChannel channel = mNotificationManager
                        .getNotificationChannel("com.prirara.chat.channel3");

                // The channel is configured only on first creation. Later changes here do not
                // reach devices where "com.prirara.chat.channel3" already exists.
                if(channel == null) {
                    String NAME = getString(R.string.app_name_pretty);

                    String groupName = getString(R.string.notification_channel_name);
                    StringUtils.createChannelGroup(mNotificationManager, groupName);
                    channel = new NotificationChannel("com.prirara.chat.channel3", NAME,
                            NotificationManager.IMPORTANCE_LOW);
                    channel.enableLights(true);
                    channel.setGroup(groupName);
                    channel.setLightColor(getColor(R.color.yellow));
                    channel.setSound(null, null);
                    channel.enableVibration(false);
                    channel.setVibrationPattern(new long[]{0, 0, 0, 0, 0, 0, 0, 0, 0});
                    mNotificationManager.createNotificationChannel(channel);
                }
            }

            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(this, "com.prirara.chat.channel3");
            builder.setDefaults(4)
                    .setContentTitle(getString(R.string.rich_communication_system))
                    .setContentText(getString(R.string.preparing_for_rcs_messages))
                    .setSmallIcon(R.drawable.ic_stat_notify)
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .setVibrate(new long[]{0})
                    .setColor(ContextCompat.getColor(getApplicationContext(), R.color.notification_color));
            // From UPSIDE_DOWN_CAKE the three-argument startForeground, which also takes a
            // foreground service type, is used.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE){
                startForeground(1343,builder.build(), 1073741824);
            }else{
                startForeground(1343,builder.build());
            }
        } catch (Exception e) {
            // Any failure is only logged, and the service carries on as a background service.
            // ForegroundServiceStartNotAllowedException exists only from S, hence the version
            // check before the instanceof test.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (e instanceof ForegroundServiceStartNotAllowedException) {
                    e.printStackTrace();
                }
            }
            Logger.logInfo(MessageReceiverService.class.getSimpleName(), "Foreground service notification could not be started as a foreground service");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.logDebug(TAG, "onStartCommand");
        if (intent != null) {

            // -1 marks an intent with no type; such intents are skipped, but the service still
            // stops below.
            int msgType = intent.getIntExtra("msgType", -1);
            if (msgType != -1) {
                MessageType messageType = MessageType.values()[msgType];
                currentIntent = intent.getParcelableExtra(Intent.EXTRA_INTENT);

                if (messageType == MessageType.SMS) {
                    new SmsReceiver().onSmsIntent(getApplicationContext(), currentIntent);
                } else {
                    new PushReceiver().onPushIntent(getApplicationContext(), currentIntent);
                }
                currentIntent = null;
            }
        }
        // The receivers run synchronously before stopSelf(startId), which stops the service only
        // if no newer start has arrived. START_REDELIVER_INTENT therefore applies only if the
        // process dies while a receiver is still running.
        stopSelf(startId);
        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
