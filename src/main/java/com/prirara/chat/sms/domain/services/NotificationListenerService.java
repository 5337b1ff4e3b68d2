/*
 * Foreground service that posts an ongoing high-importance warning whose action opens the system
 * settings for the advanced SMS channel. On each start it checks that channel's sound and
 * importance, overlay permission and the SMS notification preference. While these hold, it
 * re-checks every three seconds and leaves the foreground once any check fails. listenerActive is
 * the static flag NotificationListenerJob reads: it is set true at start and false whenever the
 * service leaves the foreground.
 */
package com.prirara.chat.sms.domain.services;

import app.messaging.SharedPreferenceManager;
import app.messaging.SharedPreferenceManagerBase;

import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.prirara.chat.sms.R;

import app.core.StringUtils;

import app.utils.ColorUtils;

import java.util.concurrent.TimeUnit;

public class NotificationListenerService extends Service {

    public static boolean listenerActive = false;

    /**
     * Starts out disposed so that onStartCommand can call dispose unconditionally and onDestroy
     * finds nothing to release before the first start.
     */
    private Disposable subscription = Disposables.disposed();


    private void showForegroundNotification() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = (NotificationManager)
                    getSystemService(NOTIFICATION_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = mNotificationManager.getNotificationChannel("com.prirara.chat.warning");
                // The warning channel is configured only when first created; later edits here do
                // not reach devices that already have it.
                if (channel == null) {
                    String groupName = getString(R.string.notification_channel_name);
                    StringUtils.createChannelGroup(mNotificationManager, groupName);

                    channel =
                            new NotificationChannel("com.prirara.chat.warning", getString(R.string.service_warning),
                                    NotificationManager.IMPORTANCE_HIGH);
                    channel.enableLights(true);
                    channel.setGroup(groupName);
                    channel.setLightColor(getColor(R.color.yellow));
                    channel.enableVibration(false);
                    channel.setVibrationPattern(new long[]{0, 0, 0, 0, 0, 0, 0, 0, 0});
                    mNotificationManager.createNotificationChannel(channel);
                }
            }
            Bitmap bmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.notification_large_icon);

            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(this, "com.prirara.chat.warning");
            builder.setOngoing(true).setDefaults(4)
                    .setContentTitle(getString(R.string.notification_warning))
                    .setContentText(getString(R.string.notification_warning_body))
                    .setSmallIcon(R.drawable.warn_icon)
                    .setLargeIcon(bmp).setStyle(new NotificationCompat.BigTextStyle())
                    .setColor(ContextCompat.getColor(this, R.color.error))
                    .setVibrate(new long[]{0});


            // The action targets the settings of the advanced SMS channel, not of the warning
            // channel. Request code 0 with FLAG_UPDATE_CURRENT lets repeated starts reuse one
            // PendingIntent.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS).addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName())
                    .putExtra(Settings.EXTRA_CHANNEL_ID, "com.prirara.chat.sms.notification.advanced"),
                    ColorUtils.pendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));


            builder.addAction(

                    new NotificationCompat.Action.Builder(R.drawable.warn_icon, getString(R.string.take_me_there), contentIntent)
                            .build());



            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE){
                startForeground(1442,builder.build(), 1073741824);
            }else{
                startForeground(1442,builder.build());
            }
        }

    }

    @Override
    public void onCreate() {
        // Promotes the service to the foreground as soon as it is created. onStartCommand posts
        // the same notification again, so each start refreshes it.
        showForegroundNotification();
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }

    private Boolean isChannelReady(NotificationManager mNotificationManager, String channelId, SharedPreferenceManagerBase manager, Long res) {
        NotificationChannel channel =
                mNotificationManager.getNotificationChannel(channelId);

        boolean hasPermission = Settings.canDrawOverlays(this);
        boolean hasNotifs = manager.isSmsNotificationsEnabled();

        // True only if all four conditions hold; they are the same checks onStartCommand makes
        // before polling.
        return channel != null && channel.getSound() != null &&
                channel.getImportance() >= NotificationManager.IMPORTANCE_DEFAULT
                && hasPermission && hasNotifs;
    }

    private void onReadyChanged(Boolean ready) {
        // A true result changes nothing. A false result clears the flag and removes the
        // notification, but polling continues until the next start or onDestroy disposes it.
        if (!ready) {
            listenerActive = false;
            stopForeground(true);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        showForegroundNotification();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Set before the checks; each failing branch below clears it again.
            listenerActive = true;

            SharedPreferenceManagerBase manager = SharedPreferenceManager.getInstance(this);

            NotificationManager mNotificationManager = (NotificationManager)
                    getSystemService(NOTIFICATION_SERVICE);

            NotificationChannel channel =
                    mNotificationManager.getNotificationChannel("com.prirara.chat.sms.notification.advanced");

            boolean hasPermission = Settings.canDrawOverlays(this);
            boolean hasNotifs = manager.isSmsNotificationsEnabled();

            if (channel != null && channel.getSound() != null &&
                    channel.getImportance() >= NotificationManager.IMPORTANCE_DEFAULT
                    && hasPermission && hasNotifs) {
                // Re-checks every few seconds and leaves the foreground once the setup no longer holds
                subscription.dispose();
                // Because observeOn comes before map, both the readiness check and onReadyChanged
                // run on the main thread. The first check happens three seconds after the start.
                subscription =
                        Observable.interval(3, TimeUnit.SECONDS)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .map(res -> isChannelReady(mNotificationManager, "com.prirara.chat.sms.notification.advanced", manager, res))
                                .subscribe(this::onReadyChanged);
            } else {
                listenerActive = false;
                stopForeground(true);
            }
        } else {
            // Below O, showForegroundNotification posts nothing, so only the flag needs clearing
            // here.
            listenerActive = false;
            stopForeground(true);
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
