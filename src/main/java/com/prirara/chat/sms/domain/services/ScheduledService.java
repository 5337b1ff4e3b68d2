/*
 * Sends scheduled and pending SMS/MMS messages from a started service, going to the foreground
 * first on API 26 and later. onStartCommand reads a thread id, a message id and an alarm type from
 * the intent. Type 2 replays rows from the pending-message table, type 0 with both ids sends one
 * scheduled message loaded from preferences, and any other case stops the service a second later.
 * Each message goes through dispatchMessage, which builds the recipient string, then
 * sendMessageAsync, which runs sendMessage on a single-thread scheduler. There the MMS parts are
 * prepared, the message is sent through MessageSender, and the sent status and an update event are
 * recorded. The service stops when the send observable completes or errors, or earlier when there
 * is nothing to send.
 */
package com.prirara.chat.sms.domain.services;

import app.messaging.SharedPreferenceManager;
import app.messaging.SharedPreferenceManagerBase;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;

import compat.NotificationChannelFactory;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import app.core.BadgeManager;
import app.core.ForegroundErrors;
import app.core.RcsDatabaseHelper;
import app.core.SmsNotificationManager;
import app.core.Utils;
import app.dao.mixeddb.PendingMessageDao;
import io.reactivex.disposables.Disposable;
import app.analytics.GlideAccess;
import app.analytics.GlideRequests;
import messaging.model.MessageContent;
import app.utils.ColorUtils;
import app.utils.Logger;
import app.utils.MChatPreferences;

import com.prirara.chat.sms.AndroidApplication;
import com.prirara.chat.sms.R;
import com.prirara.chat.sms.data.ChatRepository;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.entities.models.MmsModel;
import com.prirara.chat.sms.domain.entities.persistance.mixeddb.PendingMessage;
import com.prirara.chat.sms.domain.receivers.AlarmReceiver;

import core.broadcast.MessageBody;
import core.broadcast.MessageSender;

import event.AppEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.schedulers.Schedulers;

public class ScheduledService extends Service {
    /**
     * Id returned by the most recent MessageSender call, -1 until the first send. It is posted in
     * the UPDATE_MESSAGE event.
     */
    int lastMessageId = -1;

    /**
     * Static entry that the send observer's callbacks use to stop the outer service instance.
     */
    static void finishService(ScheduledService scheduledService) {
        scheduledService.stopSelfOrForeground();
    }

    /**
     * Stops the service after a short delay.
     */
    private void stopLater() {
        // Runs the stop 1,000 ms later on the main thread, whichever thread calls this.
        new Handler(Looper.getMainLooper()).postDelayed(this::stopService, 1_000);
    }

    private void stopService() {
        stopSelfOrForeground();
    }

    protected void startForegroundNotification() {
        try {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            String channelId = "com.prirara.chat.channel3";
            // Channels only exist from API 26. The channel is created once, and later calls find
            // it and go straight to building the notification.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && nm.getNotificationChannel(channelId) == null) {
                String name = getString(R.string.magicchat_channel_group);
                String descriptionText = getString(R.string.channel_name_sending_messages);

                Utils.createNotificationChannelGroup(nm, name);

                NotificationChannel mChannel;

                mChannel = NotificationChannelFactory.create(channelId, descriptionText, NotificationManager.IMPORTANCE_LOW);

                mChannel.enableLights(true);
                mChannel.setGroup(name);
                mChannel.setLightColor(getColor(R.color.notification_icon));

                // Makes the channel silent and vibration-free: no sound, and a pattern of all
                // zeros.
                mChannel.setSound(null, null);
                mChannel.enableVibration(false);
                mChannel.setVibrationPattern(new long[]{0, 0, 0, 0, 0, 0, 0, 0, 0});

                nm.createNotificationChannel(mChannel);
            }


            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ScheduledService.this, channelId);

            Notification notification = mBuilder
                    .setDefaults(4)
                    .setContentTitle(getString(R.string.magicchat_channel_name))
                    .setContentText(getString(R.string.sending_messages_notice))
                    .setSmallIcon(R.drawable.ic_static_shield_notification)
                    .setPriority(-2)
                    .setVibrate(new long[]{0L})
                    .setColor(ContextCompat.getColor(getApplicationContext(), R.color.notification_background))
                    .build();

            // The same notification id is used on every start, so repeated starts update one
            // notification instead of adding another.
            final int startForegroundWhat = 1341;
            // From API 34 the three-argument form also passes the foreground service type.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                startForeground(startForegroundWhat, notification, /*FOREGROUND_SERVICE_TYPE_SPECIAL_USE*/ 0x40000000);
            } else {
                startForeground(startForegroundWhat, notification);
            }
        } catch (Exception e) {
            // Only a foreground-start-not-allowed error on API 31+ prints its stack trace. Every
            // failure is logged, and the method returns without stopping the service.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ForegroundErrors.isForegroundStartNotAllowed(e)) {
                e.printStackTrace();
            }
            Logger.logInfo("ScheduledService", "Foreground service notification could not be started as a foreground service");
        }
    }

    private void stopSelfOrForeground() {
        // A ForegroundScheduledService only leaves the foreground and removes its notification
        // here. Any other instance stops itself.
        if (this instanceof ForegroundScheduledService) {
            stopForeground(true);
        } else {
            stopSelf();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            // Nothing to act on, stop
            stopLater();
            return START_NOT_STICKY;
        }

        long threadId;
        int messageId;
        int alarmType;

        // -1 marks a missing thread or message id. A missing alarm type becomes 0, the
        // scheduled-message case.
        threadId = intent.getLongExtra("th_id", -1);
        messageId = intent.getIntExtra("msg_id", -1);
        alarmType = intent.getIntExtra(AlarmReceiver.ALARM_TYPE_KEY, 0);

        // From API 26 the service enters the foreground before any sending starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundNotification();
        }

        // Type 2 replays pending messages. The rebooted extra selects the single-retry path in
        // handlePendingMessages.
        if (alarmType == 2) {
                boolean rebooted = intent.getBooleanExtra("rebooted", false);
                sendPendingMessages(rebooted);
        }

        // Type 0 needs both ids. Type 2 arranges its own stop in handlePendingMessages, so only
        // the remaining cases stop here; for example, type 1, or type 0 without msg_id, both reach
        // stopLater.
        if (threadId != -1 && messageId != -1 && alarmType == 0) {
            BadgeManager.updateBadgeAsync(this, messageId);
            handleMessageById(threadId, messageId);
        } else if (alarmType != 2) {
            stopLater();
        }

        return START_NOT_STICKY;
    }

    private void handleMessageById(long threadId, int id) {
        SharedPreferenceManager pm = SharedPreferenceManagerBase.getInstance(this);
        // A null preference manager skips the lookup.
        if (threadId != -1 && id != -1 && pm != null) {
            MessageModel message = pm.getScheduledMessage(threadId, id);

            // A message without a sender number has no recipients, so the service stops instead of
            // sending.
            if (message != null && message.getSenderNumber() != null) {
                dispatchMessage(pm, threadId, message, false);
            } else {
                stopLater();
            }
        }
    }

    private void sendPendingMessages(boolean isInitialCall) {
        Logger.logInfo("ScheduledService", "sendPendingMessage");
        // The DAO comes from the application object. If that object is not an AndroidApplication,
        // nothing is read and the service stops.
        if (getApplicationContext() instanceof AndroidApplication) {
            final AndroidApplication application = (AndroidApplication) getApplicationContext();
            final PendingMessageDao dao = (application).getPendingMessageDao();
            // Both the query and the handler run on the computation scheduler, off the main
            // thread.
            dao.getAll().subscribeOn(Schedulers.computation())
                    .observeOn(Schedulers.computation())
                    .subscribe((list, error) -> handlePendingMessages(dao, application, isInitialCall, list, error));
        } else {
            stopLater();
        }
    }

    private void handlePendingMessages(PendingMessageDao dao, AndroidApplication application, boolean isInitialCall, List<PendingMessage> list, Throwable error) {
        try {
            // Every pending row is deleted before any is sent, so each row gets at most one
            // attempt whether it is sent or skipped.
            dao.deleteAll().blockingGet();
            SharedPreferenceManager manager = SharedPreferenceManagerBase.getInstance(application);
            boolean dispatched = false;
            // Normal call: sends each row dated within the last 60,000 ms and drops older ones.
            // Example: with the clock at 100,000, a row dated 50,000 is sent and one dated 30,000
            // is dropped.
            if (!isInitialCall) {
                for (PendingMessage pendingMessage : list) {
                    if (pendingMessage != null && pendingMessage.payload != null && pendingMessage.date > System.currentTimeMillis() - 60000) {
                        final MessageModel message = MessageModel.getMessageModel(com.google.gson.JsonParser.parseString(pendingMessage.payload).getAsJsonObject());

                        if (message != null) {
                            dispatchMessage(manager, pendingMessage.threadId, message, false);
                            dispatched = true;
                        }
                    }
                }
            } else {
                // After a reboot only the first row is retried, as an MMS resend when it is an
                // MMS, and a send-failed notification is posted for it. The other rows were
                // already deleted above.
                PendingMessage firstMessage = list.isEmpty() ? null : list.get(0);
                if (firstMessage != null && firstMessage.payload != null) {
                    final MessageModel message = MessageModel.getMessageModel(com.google.gson.JsonParser.parseString(firstMessage.payload).getAsJsonObject());

                    if (message != null) {
                        dispatchMessage(manager, firstMessage.threadId, message, true);
                        dispatched = true;
                        SmsNotificationManager.notifySendFailed(application, message, getString(R.string.fail_notice));
                    }
                }
            }
            // When something was dispatched, the send observer stops the service instead.
            if (!dispatched) {
                stopSelfOrForeground();
            }

        } catch (Exception e) {
            Logger.logInfo("ScheduledService", "Pending messages could not be handled: " + e);
            e.printStackTrace();
            stopSelfOrForeground();
        }
    }

    private void dispatchMessage(SharedPreferenceManager pm, long threadId, MessageModel message, boolean isRetry) {
        final String mySenderNumber = Utils.getOwnNumber(getApplicationContext());
        // The sender-number field can hold several comma-separated numbers for a group.
        final String[] recipientsArray = message.getSenderNumber().split(",");

        String recipient = "";
        // Example: "111,222,333" with own number "222" gives formatNumber("111") + " " +
        // formatNumber("333"). A single number is formatted as is, even when it is the own number.
        if (recipientsArray != null && recipientsArray.length > 1) {
            // Own number is left out of a group's recipients
            for (int rec = 0; rec < recipientsArray.length; rec++) {
                if (mySenderNumber != null && mySenderNumber.equals(recipientsArray[rec])) {
                    continue;
                }
                if (!recipient.isEmpty()) {
                    recipient += " ";
                }
                recipient += Utils.formatNumber(recipientsArray[rec]);
            }
        } else {
            recipient = Utils.formatNumber(message.getSenderNumber());
        }

        // An empty result, such as a group made only of the own number, means there is nothing to
        // send, so the service stops.
        if (recipient != null && !recipient.isEmpty()) {
            sendMessageAsync(isRetry, pm, message, threadId, recipient, mySenderNumber, recipientsArray);
        } else {
            stopLater();
        }
    }

    private void sendMessageAsync(boolean isRetry, SharedPreferenceManager pm, MessageModel message, long th_id, String finalRecipient, String mySenderNumber, String[] recipientsArray) {
        // defer builds the source only on subscription, so sendMessage runs on the single
        // scheduler and not on the caller's thread.
        Observable.defer(() -> {
                    return createSendSource(message, finalRecipient, pm, mySenderNumber, isRetry, th_id, recipientsArray);
                })
                .subscribeOn(Schedulers.single())
                .observeOn(Schedulers.computation())
                .subscribe(new Observer() {
                    @Override public void onSubscribe(Disposable disposable) {

                    }

                    @Override public void onNext(Object o) {

                    }

                    @Override public void onError(Throwable throwable) {
            // Error and completion both end the service; onSubscribe and onNext have nothing to
            // do.
            finishService(ScheduledService.this);
        }

                    @Override public void onComplete() {
            finishService(ScheduledService.this);
        }
                });
    }

    private ObservableSource createSendSource(MessageModel message, String finalRecipient, SharedPreferenceManager pm, String mySenderNumber, boolean isRetry, long th_id, String[] recipientsArray) {
        // The subscriber given here is the send observer, and sendMessage ends it through
        // onComplete or onError.
        return sub -> sendMessage(message, finalRecipient, pm, mySenderNumber, isRetry, th_id, recipientsArray, sub);
    }

    private void sendMessage(MessageModel message, String finalRecipient, SharedPreferenceManager pm, String mySenderNumber, boolean isRetry, long th_id, String[] recipientsArray, Observer sub) {
        MessageBody body = new MessageBody(message.getSmsBody(), finalRecipient);
        boolean proceed = true;
        ChatRepository.ItemState itemState = null;
        ArrayList<MessageContent> mmsFilesList = new ArrayList<>();

        ArrayList<MessageModel> messageModels = new ArrayList<>();
        // For an MMS, a text/plain part becomes the caption (the last one wins if there are
        // several), and every other part becomes an attachment.
        if (message.isMms()) {
            mmsFilesList = new ArrayList<>();
            String caption = "";

            for (MmsModel mmsModel : message.getMmsParts()) {
                if ("text/plain".equals(mmsModel.getMimeType())) {
                    caption = mmsModel.getContentText();
                } else {
                    MmsPartSource static_file_mms = new MmsPartSource(this, mmsModel);
                    mmsFilesList.add(static_file_mms);
                }
            }

            // Attachments are passed on in the reverse of their stored order.
            Collections.reverse(mmsFilesList);

            final Context applicationContext = getApplicationContext();
            final int maxSizeAllowed = ChatRepository.getMaxSizeAllowed(applicationContext, mmsFilesList);

            final ArrayList sliceSizes = ChatRepository.getSliceSizes(applicationContext, mmsFilesList, caption, message);
            final GlideRequests glideApplication = GlideAccess.with(applicationContext);
            final int itemsCount = ColorUtils.countItems(applicationContext, caption);
            // prepareMmsItems fills messageModels and returns the body to send. It also decides
            // whether sending may proceed, based on the size limit, slice sizes and caption item
            // count.
            itemState = ChatRepository.prepareMmsItems(applicationContext, glideApplication, body, mmsFilesList, sliceSizes, messageModels, !Utils.isNullOrEmpty(caption), maxSizeAllowed, itemsCount, sub, null);

            body = itemState.getMessageBody();
            proceed = itemState.canProceed();
        }

        // Without a preference manager, delivery reports stay on and the link-preview flag is left
        // unchanged.
        boolean deliveryReportsEnabled = true;

        if (pm != null) {
            deliveryReportsEnabled = pm.isDeliveryReportsEnabled();
            message.setLinkPreviewEnabled(pm.isLinkPreviewEnabled());
        }

        final MessageSender messageSender = new MessageSender(getApplicationContext(),
                deliveryReportsEnabled, mySenderNumber, message.isSentAsGroup());

        final int id = message.getMessageId();

        // Only a retried MMS is resent under its existing id. Every other case is sent as new with
        // -1.
        if (isRetry) {
            if (message.isMms()) {
                lastMessageId = messageSender.resendMms(proceed ? true : false, body, id, th_id, null, null);
            } else {
                lastMessageId = messageSender.send(proceed, body, -1, th_id, null, null);
            }
        } else {
            lastMessageId = messageSender.send(proceed, body, -1, th_id, null, null);
        }

        if (proceed) {
            final Map<String, Object> data = new HashMap<>();
            data.put("message", message);
            data.put("msg_id", lastMessageId);

            Utils.postEvent(new AppEvent(data, AppEvent.AppEventType.UPDATE_MESSAGE));

            final RcsDatabaseHelper databaseHelper = RcsDatabaseHelper.getInstance(getApplicationContext());
            // The name key for the sent status is the sorted resolved names of all recipients, or
            // the resolved formatted recipient when the array is empty.
            String name = recipientsArray.length > 0 ? joinResolvedNames(recipientsArray) : Utils.resolveName(getApplicationContext(), finalRecipient);

            long millis = body.getTimestamp();

            // Falls back to the message's own date when the body has no positive timestamp.
            if (millis <= 0) {
                millis = message.getDate();
            }

            if (name != null) {
                // -1 counts as no offset. Example: millis 1,000,000 with offset -1 stores
                // 1,000,000, and with offset 500 stores 1,000,500.
                long offsetMillis = pm.getSentTimeOffset();
                if (offsetMillis == -1) {
                    offsetMillis = 0;
                }

                databaseHelper.updateSentStatus(name, millis + offsetMillis);
            }
        } else {
            // Not proceeding: an over-size attachment is reported through onError, and each
            // prepared message model is marked as over the MMS limit.
            if (itemState.isFileTooLarge()) {
                sub.onError(new ChatRepository.FileTooLargeException(mmsFilesList));
            }
            for (MessageModel msg : messageModels) {
                ChatRepository.markMmsLimitExceeded(msg);
            }
        }


        // Completion makes the observer stop the service, and the pending-sent record for the
        // thread is then written on a background thread.
        sub.onComplete();
        cancelAlarmLater(th_id);
    }


    private void cancelAlarmLater(long threadId) {
        Utils.runInBackground(() -> cancelAlarm(threadId));
    }

    private void cancelAlarm(long threadId) {
        try {
            MChatPreferences mChatPreferences = MChatPreferences.getInstance(ScheduledService.this);
            // Failures here are only printed and do not change the send result.
            mChatPreferences.recordPendingSent(threadId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: recipients resolving to "Bob" and "Ann" return "AnnBob". Sorting makes the result
     * the same for any recipient order, and the names are joined with no separator. Unresolved
     * entries are skipped, and the result is null when none resolve.
     */
    public String joinResolvedNames(String[] recipientsArray) {
        if (recipientsArray == null) {
            return null;
        }
        final ArrayList<String> list = new ArrayList<>();
        for (String recipient : recipientsArray) {
            if (null != recipient) {
                final String resolvedName = Utils.resolveName(getApplicationContext(), recipient);
                if (null != resolvedName) {
                    list.add(resolvedName);
                }
            }
        }
        if (list.size() > 0) {
            final String[] sortedNames = list.toArray(new String[list.size()]);
            Arrays.sort(sortedNames);
            final StringBuilder builder = new StringBuilder();
            for (String name : sortedNames) {
                builder.append(name);
            }
            return builder.toString();
        }
        return null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; it does not support binding.
        return null;
    }

}
