/*
 * Receives alarm broadcasts and routes them by the integer alarm_type extra: 0 and 2 start
 * scheduled-message sending, 1 retries an MMS, 3 retries an SMS, and other values are ignored. MMS
 * retries run on the RxJava computation scheduler. They either resend the stored file or mark the
 * message failed, and they report to the application through a RetryEntry. SMS retries go through
 * MessageSender.resend, scheduled with Utils.runOnMainOrSelf, and a callback records any failure
 * and shows a notification. Each path logs to RetryLogManager.
 */
package com.prirara.chat.sms.domain.receivers;

import app.messaging.SharedPreferenceManagerBase;

import io.reactivex.Single;
import io.reactivex.internal.schedulers.SingleScheduler;
import io.reactivex.schedulers.Schedulers;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import androidx.work.Data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.prirara.chat.sms.AndroidApplication;
import com.prirara.chat.sms.domain.entities.persistance.mixeddb.RetryEntry;
import com.prirara.chat.sms.domain.services.ScheduledService;
import com.prirara.chat.sms.domain.workers.ScheduledWorker;

import core.broadcast.MessageSender;

import java.io.File;

import app.core.Utils;

import app.utils.ColorUtils;
import app.utils.Logger;
import app.utils.RetryLogManager;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Intent extra key read here and also written by BootReceiver; an absent extra reads as 0,
     * which routes to scheduleMessages.
     */
    public static String ALARM_TYPE_KEY = "alarm_type";

    /**
     * A single SingleScheduler instance, created once when the class loads and shared through this
     * static field.
     */
    public static SingleScheduler sharedQueue;

    static {
        sharedQueue = new SingleScheduler();
    }


    @Override
    public void onReceive(final Context context, Intent intent) {
        // Logged for every broadcast before the intent is checked, including null intents.
        RetryLogManager.getInstance().notifyRetryLog("alarmManager  started common: (ts: " + System.currentTimeMillis() + ")", null);
        if (intent != null) {
            int alarmType = intent.getIntExtra(ALARM_TYPE_KEY, 0);

            // Any other type falls out of the switch without any action.
            switch (alarmType) {
                case 0:
                case 2:
                    scheduleMessages(context, intent);
                    return;

                case 1:
                    RetryLogManager.getInstance().notifyRetryLog("case TYPE_AUTO_RETRY_MMS: (ts: " + System.currentTimeMillis() + ")", null);
                    handleAutoRetryMms(context, intent);
                    return;

                case 3:
                    handleCommonSmsRetry(context, intent);
                    return;
            }

        } else {
            RetryLogManager.getInstance().notifyRetryLog("intent is null (ts: " + System.currentTimeMillis() + ")", null);
        }
    }

    private void handleAutoRetryMms(Context context, Intent intent) {
        String contentLocation = intent.getStringExtra("content_uri");
        long threadId = intent.getLongExtra("thread_id", -1L);
        String filePath = intent.getStringExtra("file_path");
        // Missing extras take defaults: the subscription from ColorUtils.getDefaultSubscriptionId,
        // -1 for thread id, attempts and message id, and 134 as the error code.
        int subId = intent.getIntExtra("subscription_id", ColorUtils.getDefaultSubscriptionId());
        int attempts = intent.getIntExtra("attempts", -1);
        boolean isGroup = intent.getBooleanExtra("isGroup", false);
        int mmsErrorCode = intent.getIntExtra("responseStatus", 134);
        int messageId = intent.getIntExtra("m_id", -1);

        RetryLogManager.getInstance().notifyRetryLog("autoRetryMms id: " + messageId + " (ts: " + System.currentTimeMillis() + ")", null);
        // The application context is passed on because addRetryEntry and insertRetryEntry act only
        // when the context is the AndroidApplication.
        Context mContext = context.getApplicationContext();

        // fromCallable defers the retry until subscription, and subscribeOn moves it off the
        // receiver's thread; the Boolean result is discarded.
        Single.fromCallable(() -> retryMmsInBackground(messageId, context, filePath, contentLocation, threadId, attempts, mContext, subId, isGroup, mmsErrorCode)).subscribeOn(Schedulers.computation()).subscribe();
    }


    private Boolean retryMmsInBackground(int messageId, Context context, String filePath, String contentLocation, long threadId, int attempts, Context mContext, int finalSubId, boolean isGroup, int finalMmsErrorCode) {
        RetryLogManager.getInstance().notifyRetryLog("Auto Retry Mms in background, id: " + messageId + " (ts: " + System.currentTimeMillis() + ")", o -> logInfo(context, (String) o));
        // An empty path stands in when none was given, so the exists check below still has a File
        // to test.
        File file = new File(filePath == null ? "" : filePath);

        // Any missing extra or a missing file means the MMS is not resent; instead the application
        // is notified and the message is marked failed with the incoming error code.
        if (contentLocation == null || threadId <= -1L || attempts <= -1 || filePath == null || !file.exists()) {
            RetryLogManager.getInstance().notifyRetryLog("MMS not retrying, contentLocation: " + filePath + " file exists: " + file.exists() + " id: " + messageId + " (ts: " + System.currentTimeMillis() + ")", o -> logWarning(context, (String) o));
            addRetryEntry(mContext, threadId, messageId, true);
            MmsCarrierSentReceiver.markMmsFailed(mContext, threadId, messageId, finalMmsErrorCode, finalSubId);
        } else {
            // Resends from the stored file with the incoming attempts count; a retry entry is
            // recorded only when the message id is known.
            new MessageSender(mContext).sendMms(filePath, contentLocation, finalSubId, threadId, isGroup, attempts);

            if (messageId != -1) {
                insertRetryEntry(mContext, threadId, messageId, true);
            }
        }
        // Both branches return true; no caller reads the value.
        return true;
    }


    private void scheduleMessages(Context context, Intent intent) {
        Logger.logInfo("AlarmReceiver", "scheduleMessages");

        long threadId = intent.getLongExtra("th_id", -1);
        int messageId = intent.getIntExtra("msg_id", -1);
        int alarmType = intent.getIntExtra(AlarmReceiver.ALARM_TYPE_KEY, 0);
        // rebooted is forwarded only to the ScheduledWorker fallback and not to the service
        // intent.
        boolean rebooted = intent.getBooleanExtra("rebooted", false);

        // Type 2 proceeds even when both ids are -1; any other type needs both ids, and otherwise
        // nothing starts.
        if ((threadId != -1 && messageId != -1) || alarmType == 2) {
            Intent scheduledServiceIntent = new Intent(context.getApplicationContext(), ScheduledService.class);
            scheduledServiceIntent.putExtra("th_id", threadId);
            scheduledServiceIntent.putExtra("msg_id", messageId);
            scheduledServiceIntent.putExtra(AlarmReceiver.ALARM_TYPE_KEY, alarmType);

            // From Android O on, startService can throw when a background start is not allowed, so
            // the same request is handed to WorkManager instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    context.startService(scheduledServiceIntent);
                } catch (Exception e) {
                    Logger.logInfo("AlarmReceiver", "Fallback on ScheduledWorker");

                    try {
                        WorkRequest.Builder scheduledWorker = new OneTimeWorkRequest.Builder(ScheduledWorker.class);
                        Data data = new Data.Builder()
                                .putLong("thread_id", threadId)
                                .putInt("message_id", messageId)
                                .putInt("type", alarmType)
                                .putBoolean("is_rebooted", rebooted)
                                .build();

                        // The raw WorkRequest.Builder variable makes setInputData return a plain
                        // builder, hence the cast before build.
                        WorkManager.getInstance(context.getApplicationContext()).enqueue(((OneTimeWorkRequest.Builder) scheduledWorker.setInputData(data)).build());
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        Logger.logInfo("AlarmReceiver", "Failed launching ScheduledWorker");
                    }
                }
            } else {
                context.startService(scheduledServiceIntent);
            }
        }
    }

    private void handleCommonSmsRetry(Context context, Intent intent) {
        // Defaults are one attempt and -1 for thread and message id, and a null body becomes empty
        // so the notification text is never null.
        int attempts = intent.getIntExtra("attempts", 1);
        long threadId = intent.getLongExtra("threadId", -1L);
        int messageId = intent.getIntExtra("message_id", -1);
        String messageBody = intent.getStringExtra("message_body");

        if (messageBody == null) {
            messageBody = "";
        }

        final String finalBody = messageBody;

        // Only failure is handled: the application gets a retry entry, preferences record the
        // failed message and a send notification shows the body; onResent does nothing.
        MessageSender.SendCallback callback = new MessageSender.SendCallback() {
            @Override
            public void onSendFailed() {
                addRetryEntry(context.getApplicationContext(), threadId, messageId,true);

                SharedPreferenceManagerBase.getInstance(context).addFailedMessage(threadId, messageId);

                SmsCarrierSentReceiver.showSendNotification(context, finalBody, messageId, threadId);
            }

            @Override
            public void onResent(int messageId) {
            }
        };

        Utils.runOnMainOrSelf(() -> retryCommonSms(context, intent, attempts, callback));
    }


    /**
     * Group sending is assumed when preferences are unavailable. Any exception is reported through
     * callback.onSendFailed.
     */
    private static void retryCommonSms(Context context, Intent intent, int attempts, MessageSender.SendCallback callback) {
        try {
            SharedPreferenceManagerBase pref = SharedPreferenceManagerBase.getInstance(context);
            boolean sendAsGroup = pref != null ? pref.isCbdrEnabled() : true;

            String myPhoneNumber = Utils.getPhoneNumber2(context);

            MessageSender messageSender = new MessageSender(context, sendAsGroup, myPhoneNumber, false);
            messageSender.resend(intent, attempts, MessageSender.RetryType.RETRY_TYPE_COMMON_SMS_ERROR, callback);
        } catch (Exception ignored) {
            callback.onSendFailed();
        }
    }


    /**
     * Reports a failed message to the application through notifyRetry with true; any context that
     * is not the AndroidApplication is ignored, so callers pass the application context.
     */
    protected void addRetryEntry(Context context, long threadId, int messageId, boolean isMms) {

        if (context instanceof AndroidApplication) {
            RetryEntry entry = new RetryEntry();
            entry.mThreadId = threadId;
            entry.mMessageId = messageId;
            entry.isMms = isMms;

            ((AndroidApplication) context).notifyRetry(entry, true);
        }
    }


    /**
     * Like addRetryEntry but hands the entry to retryMessage; in both, mTimeStamp, mError and
     * subId stay at their defaults.
     */
    protected void insertRetryEntry(Context context, long threadId, int messageId, boolean isMms) {

        if (context instanceof AndroidApplication) {
            RetryEntry entry = new RetryEntry();
            entry.mThreadId = threadId;
            entry.mMessageId = messageId;
            entry.isMms = isMms;

            ((AndroidApplication) context).retryMessage(entry);
        }
    }


    /**
     * logWarning and logInfo both forward to MessageSender.log, so the level is not kept.
     */
    private static void logWarning(Context context, String warning) {
        MessageSender.log(context, warning);
    }

    private static void logInfo(Context context, String info) {
        MessageSender.log(context, info);
    }
}
