/*
 * Handles the android.intent.action.RESPOND_VIA_MESSAGE intent, which sends a text reply to a
 * caller. The service first promotes itself to the foreground with a silent, low-importance
 * notification. It takes the recipient from the intent's data URI and the text from EXTRA_TEXT.
 * Then, off the calling thread, it builds an outgoing message and hands it to the injected
 * BlockPresenter. A SentMessageObserver gets the sent message and posts the thread update through
 * this service's lazily created main-thread handler. Each start request stops itself by its
 * startId once the send is dispatched.
 */
package com.prirara.chat.sms.domain.services;

import compat.NotificationChannelFactory;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import app.core.ForegroundErrors;
import app.core.StringUtils;
import app.di.ServiceInjector;
import app.block.BlockPresenter;
import app.di.providers.ViewModelModule;
import app.utils.Logger;

import com.prirara.chat.sms.AndroidApplication;
import com.prirara.chat.sms.R;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import javax.inject.Inject;

public class DeclineCallBySendingMessageService extends Service {

    private final String tag = "DeclineCallBySendingMessageService";

    /**
     * Injected in onCreate, which must run before sendMessage can use it.
     */
    @Inject
    BlockPresenter blockPresenter;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private Handler mainHandler;

    // Gives SentMessageObserver access to the main-thread handler.
    static Handler getHandler(DeclineCallBySendingMessageService service) {
        return service.getMainHandler();
    }

    private Handler getMainHandler(){
        // Created on first use and bound to the main looper, so posted work runs on the main
        // thread whichever thread calls this.
        if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
        return mainHandler;
    }

    private void sendMessage(String address, String body) {
        try {
            // Resolves the conversation thread for the address so the new message joins it.
            long threadId = StringUtils.getThreadIdForAddress(getApplicationContext(), address);
            MessageModel message = new MessageModel(threadId);
            message.setMessageType(4);
            message.setDate(System.currentTimeMillis());
            message.setSmsBody(body);

            ThreadModel thread = new ThreadModel(message);
            thread.setPhoneNumber(address);

            // The observer carries the address so the updated thread keeps the recipient's number.
            SentMessageObserver observer = new SentMessageObserver(this, address);

            // No attachment is passed (null). The outcome arrives asynchronously at the observer,
            // not here.
            blockPresenter.sendMessage(observer, BlockPresenter.SendMode.SEND_SMS, thread, null, body);

        } catch (Exception e) {
            Logger.logError(tag, "Message was not sent");
            e.printStackTrace();
        }
    }

    /**
     * Called from both onCreate and onStartCommand. Each call posts under the same id 1344, so
     * repeated calls update a single notification.
     */
    protected void showForegroundNotification() {

        try {

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Notification channels exist only from API 26. The channel is created on the first
            // call and reused afterwards.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = notificationManager.getNotificationChannel("com.prirara.chat.channel3");

                if (channel == null) {
                    String groupId = getString(R.string.notification_group_silenced);
                    StringUtils.createChannelGroup(notificationManager, groupId);
                    String channelName = getString(R.string.notification_silenced_channel_name);
                    // Low importance, no sound and disabled vibration keep this channel's
                    // notifications silent.
                    channel = NotificationChannelFactory.create("com.prirara.chat.channel3", channelName, NotificationManager.IMPORTANCE_LOW);

                    channel.enableLights(true);
                    channel.setGroup(groupId);
                    channel.setLightColor(getColor(R.color.alerts_and_vibrate_lights));
                    channel.setSound(null, null);
                    channel.enableVibration(false);

                    long[] pattern = new long[]{0,0,0,0,0,0,0,0,0};
                    channel.setVibrationPattern(pattern);

                    notificationManager.createNotificationChannel(channel);
                }

            }

            // Uses the same channel id as above. On releases before channels, the builder ignores
            // the id and minimum priority applies instead.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "com.prirara.chat.channel3")
                    .setDefaults(4)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.notification_checking_messages_message))
                    .setSmallIcon(R.drawable.round_check_circle_white_36)
                    .setPriority(Notification.PRIORITY_MIN)
                    .setVibrate(new long[]{0})
                    .setColor(ContextCompat.getColor(getApplicationContext(), R.color.notification_accent));

            // From API 34, startForeground needs an explicit service type, here the special-use
            // type.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                // Specify Foreground Service Type for Android 14+.
                startForeground(1344, notificationBuilder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
            } else {
                startForeground(1344, notificationBuilder.build());
            }

        } catch (Exception e) {
            // From API 31, starting foreground can be refused when the app is in the background.
            // The stack trace is printed only for that case. Any failure is logged, and message
            // handling still goes ahead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ForegroundErrors.isForegroundStartNotAllowed(e)){
                e.printStackTrace();
            }
            Logger.logInfo(tag, "Foreground service notification could not be started as a foreground service");
        }
    }

    /**
     * Intents with any other action, or a null intent, are ignored.
     */
    protected void handleRespondViaMessage(Intent intent){
        if (intent != null) {
            if ("android.intent.action.RESPOND_VIA_MESSAGE".equals(intent.getAction())) {

                final String address;
                try {
                    String encodedUri = intent.getDataString();
                    // Percent-decodes the data string, so "smsto:%2B123" becomes "smsto:+123". A
                    // null data string makes the decoder throw, which the catch turns into a
                    // logged early return.
                    String decodedUri = URLDecoder.decode(encodedUri, StandardCharsets.UTF_8.name());

                    if (decodedUri == null) return;

                    // Strip the sms URI scheme to get the recipient address.
                    decodedUri = decodedUri.replace("smsto:", "");
                    // Removes the scheme wherever it appears: "smsto:+123" becomes "+123", and
                    // "sms:+123" also becomes "+123".
                    decodedUri = decodedUri.replace("sms:", "");
                    address = decodedUri;
                } catch (Exception e) {
                    Logger.logError(tag, "Message was not sent");
                    e.printStackTrace();
                    return;
                }
                String body = intent.getStringExtra(Intent.EXTRA_TEXT);
                // A missing or empty text sends nothing.
                if (body == null || body.equals("")) return;
                final String bodyFinal = body;
                // Sending runs off the main thread, where onStartCommand is called.
                StringUtils.runAsync(() -> sendMessage(address, bodyFinal));
            }
        }
    }

    @Override
    public void onCreate() {

        AndroidApplication app = (AndroidApplication) getApplicationContext();
        // Injection comes before going foreground, so blockPresenter is set before any start
        // request is handled.
        ServiceInjector.Factory.create(app.getAdConfig(), new ViewModelModule(getApplicationContext())).injectDeclineCallService(this);

        showForegroundNotification();
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Repeated for every start request because startForeground is tied to each start.
        showForegroundNotification();
        handleRespondViaMessage(intent);
        // Stops the service only if startId is the latest one, so a newer pending request keeps it
        // running. The send already runs on its own background task.
        stopSelf(startId);
        // If the process is killed before this start is stopped, the system redelivers the same
        // intent.
        return START_REDELIVER_INTENT;
    }
}
