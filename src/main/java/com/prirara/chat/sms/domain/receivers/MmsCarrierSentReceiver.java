/*
 * Handles the broadcast that arrives once the platform finishes sending an MMS, doing the work in
 * a background Single. On success it posts an UPDATE_MESSAGE event. On a failure code it reads
 * telephony state, builds readable error text and logs it, may post a failure event and show a
 * notification, and records a retry with the application. The scheduleRetry override either
 * records the retry as given up or sets an alarm clock that fires AlarmReceiver ten seconds later,
 * then stores a full retry entry. Log lines pass through RetryLogManager callbacks into
 * MChatPreferences through asynchronous helpers.
 */
package com.prirara.chat.sms.domain.receivers;

import app.messaging.SharedPreferenceManagerBase;
import app.messaging.AppServices;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import compat.NotificationChannelFactory;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import data.CursorHelper;

import com.prirara.chat.sms.AndroidApplication;
import com.prirara.chat.sms.R;
import com.prirara.chat.sms.domain.entities.MessagesDataSource;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.entities.persistance.mixeddb.RetryEntry;
import com.prirara.chat.sms.presentation.messenger.MessengerActivity;

import broadcast.BaseRetryReceiver;

import app.core.BadgeManager;
import app.core.ErrorReporter;
import app.core.StringUtils;

import org.json.JSONObject;


import app.utils.MChatPreferences;
import app.utils.ColorUtils;
import app.utils.Logger;
import app.utils.RetryLogManager;

import event.AppEvent;

/**
 * Overrides scheduleRetry and recordRetry from BaseRetryReceiver so that retry bookkeeping goes to
 * AndroidApplication, when the application context is one.
 */
public class MmsCarrierSentReceiver extends BaseRetryReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        super.onReceive(context, intent);
        // onReceive returns at once while processSentIntent runs on RxJava's single-thread
        // scheduler; its boolean result only reaches logRxError on the main thread.
        final Context applicationContext = context.getApplicationContext();
        // The work runs through the Single chain. Anything thrown inside processSentIntent reaches
        // logRxError and does not leave onReceive.
        Single.fromCallable(() -> processSentIntent(context, applicationContext, intent))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.single())
                .subscribe(MmsCarrierSentReceiver::logRxError);

    }

    /**
     * Reads the result code and extras, then branches on the code. RESULT_OK sets the type from
     * msg_box and posts an update, and every code except RESULT_OK and -42 runs failure handling
     * with broadcasts enabled, sets type 5 and records a retry. It returns true in all cases that
     * reach the end, including a non-numeric id.
     */
    private Boolean processSentIntent(final Context context,
                                      final Context applicationContext,
                                      final Intent intent) {
        // Resets the stored debug log before this broadcast's handling starts; logMmsEvent calls
        // during failure handling append to it afterwards.
        clearLogState(context);
        final int resultCode = getResultCode(applicationContext, intent);
        final String responseText = intent.getStringExtra("responseText");
        final String contentUri = intent.getStringExtra("content_uri");
        final Uri messageUri = Uri.parse(contentUri);
        // Falls back to ColorUtils.defaultSubscriptionId() when the sender attached no
        // subscription id.
        final int subId = intent.getIntExtra("subscription_id", ColorUtils.defaultSubscriptionId());
        final String id = messageUri.getLastPathSegment();

        int messageId;
        // Only NumberFormatException from parseInt is caught here; any other exception leaves the
        // method and ends up in logRxError.
        try {
            messageId = Integer.parseInt(id);
            // A missing thread_id gives -1, and the branches below skip posting UPDATE_MESSAGE for
            // that value.
            final long threadId = intent.getLongExtra("thread_id", -1);
            final MessageModel message = new MessageModel(threadId, messageId);
            message.setSubscriptionId(subId);
            switch (resultCode) {
                case Activity.RESULT_OK:
                    StringUtils.sendAnalyticsAsync(applicationContext, "MMS Sent", new JSONObject());
                    // Uses 2 as the message type when msg_box is absent.
                    message.setMessageType(intent.getIntExtra("msg_box", 2));
                    // The update event needs a real thread, and the matching retry-log line is
                    // written through postLog once RetryLogManager hands it back.
                    if(message.getThreadId() != - 1){
                        StringUtils.postStatusEvent(new AppEvent(message, AppEvent.AppEventType.UPDATE_MESSAGE));
                        RetryLogManager.getInstance()
                                .notifyRetryLog("Event.EventType.UPDATE_MESSAGE for MMS posted " +
                                        "id: " + messageId + " at timestamp: " + System.currentTimeMillis(),
                                        message1 -> logUpdatePosted(context, message1));
                    }
                    break;
                case -42:
                    // this result code leaves the message untouched
                    break;
                default:
                    // attempts becomes -1 when absent; passing true lets handleMmsFailure post
                    // failure events, record the failed message and show a notification.
                    handleMmsFailure(applicationContext, resultCode, subId, messageId, threadId, responseText, intent.getIntExtra("attempts", -1), true);
                    message.setMessageType(5);
                    message.setThreadId(threadId);
                    if (message.getThreadId() != -1) {
                        StringUtils.postStatusEvent(new AppEvent(message, AppEvent.AppEventType.UPDATE_MESSAGE));
                    }
                    // Any throwable from recordRetry is only printed, so the method still returns
                    // true instead of failing the Single.
                    try {
                        recordRetry(applicationContext, threadId, messageId, true, false);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    break;
            }
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }
        return true;
    }

    /**
     * Completion callback for onReceive's chain; the boolean result is ignored, and only a
     * non-null throwable is logged and printed.
     */
    private static void logRxError(Boolean result, Throwable throwable){
        if(throwable != null) {
            Logger.logDebug("MmsCarrierSentReceiver", throwable.getLocalizedMessage());
            throwable.printStackTrace();
        }
    }

    /**
     * Runs inside a fire-and-forget Completable, so preference failures are printed here and never
     * reach the subscriber.
     */
    private static void logDebugMessage(final Context context, final String message){
        try {
            final MChatPreferences preferences = MChatPreferences.getInstance(context);
            preferences.appendDebugLog("MmsCarrierSentReceiver: " + message);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private static void clearLogState(final Context context){
        final MChatPreferences preferences = MChatPreferences.getInstance(context);
        preferences.saveDebugLog("");
    }

    /**
     * Logs every call, then rejects a -1 thread or message id with only a log entry; otherwise
     * scheduleMmsRetry runs on the computation scheduler.
     */
    @Override
    protected void scheduleRetry(final Context context,
                                 final String filePath,
                                 final String contentUri,
                                 final int subId,
                                 final long threadId,
                                 final int messageId,
                                 final boolean isGroup,
                                 final int attempts,
                                 final int responseStatus) {
        RetryLogManager.getInstance().notifyRetryLog("MMS retryScheduler id: " + messageId + " response status: " +
                responseStatus, message -> logRetrySchedulerCall(context, message));
        if (threadId == -1 || messageId == -1) {
            RetryLogManager.getInstance()
                    .notifyRetryLog("MMS threadId == -1 || messageId == -1 id: " + messageId,
                                    message -> logInvalidIds(context, message));
        } else {
            // Its boolean result and any error are handed to noOpCallback, so failures inside
            // scheduleMmsRetry produce no log from this chain.
            Single.fromCallable(() -> scheduleMmsRetry(messageId, context, responseStatus, subId, threadId, attempts, contentUri, filePath, isGroup))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.computation())
                    .subscribe(MmsCarrierSentReceiver::noOpCallback);
        }
    }

    private static void noOpCallback(Boolean result, Throwable throwable) {

    }

    /**
     * This and the other one-line log helpers only forward RetryLogManager's message text to
     * postLog; they differ by call site alone.
     */
    private void logRetrySchedulerCall(final Context context, final String message){
        postLog(context, message);
    }

    private void logInvalidIds(final Context context, final String message){
        postLog(context, message);
    }

    /**
     * Runs failure handling without broadcasts, then looks up the stored MMS date. A zero date or
     * one more than three minutes old records an internal retry and returns false; a newer message
     * gets an alarm plus a retry entry and returns true.
     */
    private Boolean scheduleMmsRetry(final int messageId,
                                     final Context context,
                                     final int responseStatus,
                                     final int subId,
                                     final long threadId,
                                     final int attempts,
                                     final String contentUri,
                                     final String filePath,
                                     final boolean isGroup) {
        RetryLogManager.getInstance().notifyRetryLog("MMS retryScheduler started id: " + messageId,
                                                     message -> logRetryStarted(context, message));
        // forceSendBroadcast is false here, so this pass only logs, reports analytics and possibly
        // reports to ErrorReporter; it posts no event and shows no notification.
        handleMmsFailure(context, responseStatus, subId, messageId, threadId, null, attempts, false);
        long date = queryMmsDate(context, messageId);
        // queryMmsDate returns 0 when the row cannot be read, which is treated like an expired
        // message.
        if (date == 0) {
            RetryLogManager.getInstance().notifyRetryLog("MMS date == 0 id: " + messageId,
                    message -> logZeroDate(context, message));
            recordRetry(context, threadId, messageId, true, true);
            return false;
        } else {
            // Example: if toMillis(date) gives 1,000,000, then at 1,179,999 ms an alarm is
            // scheduled, while at 1,180,000 the 180,000 ms window has run out and the retry is
            // recorded as given up.
            if (StringUtils.toMillis(date) + (3 * 60 * 1000) <= System.currentTimeMillis()) {
                RetryLogManager.getInstance().notifyRetryLog("MMS date + 3 * 60 * 1000 <= System.currentTimeMillis() id: " + messageId,
                        message -> logDateExpired(context, message));
                recordRetry(context, threadId, messageId, true, true);
                return false;
            } else {
                final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                final Intent newIntent = new Intent(context, AlarmReceiver.class)
                        .putExtra(AlarmReceiver.ALARM_TYPE_KEY, 1);
                // AlarmReceiver receives every value needed to resend, with attempts and
                // responseStatus passed through unchanged.
                newIntent.putExtra("content_uri", contentUri);
                newIntent.putExtra("thread_id", threadId);
                newIntent.putExtra("file_path", filePath);
                newIntent.putExtra("m_id", messageId);
                newIntent.putExtra("subscription_id", subId);
                newIntent.putExtra("attempts", attempts);
                newIntent.putExtra("isGroup", isGroup);
                newIntent.putExtra("responseStatus", responseStatus);
                final long triggerTime = System.currentTimeMillis() + TIMEOUT;
                // The request code is the message id, so each message has its own PendingIntent,
                // and FLAG_UPDATE_CURRENT refreshes the extras if one is already pending for that
                // id.
                final PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), messageId, newIntent, ColorUtils.pendingFlags(PendingIntent.FLAG_UPDATE_CURRENT));
                // An alarm clock fires at the exact trigger time, TIMEOUT (10,000 ms) after now.
                alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(triggerTime, null), pendingIntent);
                RetryLogManager.getInstance().notifyRetryLog("MMS alarmManager scheduled id: " + messageId +
                                "(ts: " + triggerTime + ")",
                                    message -> logAlarmScheduled(context, message));
                if (messageId != -1) {
                    insertRetryEntry(context, subId, threadId, messageId, true, responseStatus);
                }
            }
        }
        return true;
    }

    private void logRetryStarted(final Context context, final String message){
        postLog(context, message);
    }

    private void logZeroDate(final Context context, final String message){
        postLog(context, message);
    }

    private void logDateExpired(final Context context, final String message){
        postLog(context, message);
    }

    private void logAlarmScheduled(final Context context, final String message){
        postLog(context, message);
    }

    /**
     * Appends one line to the retry log kept in MChatPreferences; postLog is its only caller.
     */
    private static void appendLog(final Context context, final String text){
        final MChatPreferences preferences = MChatPreferences.getInstance(context);
        preferences.appendRetryLog(text);
    }

    /**
     * Hands the preference write to ColorUtils.runAsync instead of doing it on the caller's
     * thread.
     */
    private void postLog(final Context context, final String text){
        ColorUtils.runAsync(() -> appendLog(context, text));
    }


    /**
     * Writes to Logger at once and appends the same text, prefixed with the receiver name, to the
     * debug log on the computation scheduler.
     */
    private void logMmsEvent(final Context context, final String message){
        Logger.logInfo("MmsCarrierSentReceiver", message);
        Completable.fromAction(() -> logDebugMessage(context, message))
                .subscribeOn(Schedulers.computation())
                .subscribe();
    }

    /**
     * Builds one line of the form operator;code;message; attempts: n (ts: now-millis) and stores
     * it as the failure log. For example "X", 134, "E" and 2 give "X;134;E; attempts: 2 (ts: …)".
     * With a null operator the prefix is left out.
     */
    private void logMmsFailure(final Context context, final String networkOperatorName, final int resultCode, final String errorMessage, final int attempts){
        try {
            final StringBuilder logBuilder = new StringBuilder();
            if(networkOperatorName != null){
                logBuilder.append(networkOperatorName);
                logBuilder.append(";");
            }
            logBuilder.append(resultCode)
                    .append(";")
                    .append(errorMessage)
                    .append("; attempts: ")
                    .append(attempts)
                    .append(" (ts: ")
                    .append(System.currentTimeMillis())
                    .append(")");
            // The lambda captures the finished builder; building errors are caught below, but a
            // failure inside the Completable is not.
            Completable.fromAction(() -> appendLogEntry(context, logBuilder))
                    .subscribeOn(Schedulers.computation())
                    .subscribe();
        } catch (Exception e) {
            ErrorReporter.logException("MmsCarrierSentReceiver", e);
        }
    }

    private static void appendLogEntry(final Context context, final StringBuilder logBuilder){
        final MChatPreferences preferences = MChatPreferences.getInstance(context);
        preferences.saveFailureLog(logBuilder.toString());
    }

    /**
     * Builds a minimal RetryEntry with only thread, message and MMS flag, and no subscription,
     * error or timestamp as in insertRetryEntry. It passes isInternal on to
     * AndroidApplication.notifyRetry and does nothing if the application context is another type.
     */
    @Override
    protected void recordRetry(Context context, long threadId, int messageId, boolean isMms, boolean isInternal) {
        final Context applicationContext = context.getApplicationContext();
        if (applicationContext instanceof AndroidApplication) {
            final RetryEntry entry = new RetryEntry();
            entry.mThreadId = threadId;
            entry.mMessageId = messageId;
            entry.isMms = isMms;
            ((AndroidApplication) applicationContext).notifyRetry(entry, isInternal);
        }
    }

    /**
     * Collects carrier and network details for the logs, then picks the user-facing error text.
     * forceSendBroadcast controls the failure events, the failed-message record and the
     * notification, while the logs and the analytics call run every time.
     */
    private void handleMmsFailure(final Context context, final int errorCode, final int subId, final int messageId, final long threadId, final String errorText, final int attempts, boolean forceSendBroadcast) {
        // Starts as the caller's text, so a null errorText leaves it null unless a branch below
        // sets it.
        String errorMessage = errorText;
        String carrierName = "";
        String subscriptionName;
        // These placeholders stay in the logs when a telephony call throws before the value is
        // read.
        String networkType = "not identified";
        String networkOperatorName = "not identified";
        String dataActivity = "not identified";
        String dataState = "not identified";
        String dataNetworkType = "not identified";
        boolean isDebug = false;
        boolean isSimEnabled;

        try {
            isDebug = AppServices.getInstance().isDebug();
            final TelephonyManager telephonyManager = (TelephonyManager)
                    context.getSystemService(Context.TELEPHONY_SERVICE);
            // The network operator name is the default, replaced by the subscription's carrier
            // name when that is non-empty; a failed subscription lookup is only printed.
            subscriptionName = telephonyManager.getNetworkOperatorName();
            try {
                final SubscriptionInfo info = StringUtils.getSubscriptionInfo(context, subId);
                if (!TextUtils.isEmpty(info.getCarrierName())) {
                    subscriptionName = info.getCarrierName().toString();
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            networkOperatorName = subscriptionName;

            final int netType = telephonyManager.getNetworkType();
            // Only HSDPA, HSPAP and EDGE get labels; any other type is logged as "unidentified"
            // followed by its number.
            if(netType == TelephonyManager.NETWORK_TYPE_HSDPA){
                networkType = "3G enabled";
            } else if(netType == TelephonyManager.NETWORK_TYPE_HSPAP){
                networkType = "4G enabled";
            } else if(netType == TelephonyManager.NETWORK_TYPE_EDGE){
                networkType = "2G enabled";
            } else {
                networkType = "unidentified " + telephonyManager.getNetworkType();
            }

            dataActivity = "" + telephonyManager.getDataActivity();
            dataState = "" + telephonyManager.getDataState();

            // getDataNetworkType needs API 24 and READ_PHONE_STATE; without either the value stays
            // "not identified".
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                if (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                        == PackageManager.PERMISSION_GRANTED) {
                    dataNetworkType = "" + telephonyManager.getDataNetworkType();
                }
            }

            final int simState = telephonyManager.getSimState();
            // Only SIM_STATE_ABSENT counts as missing; every other state, including unknown, is
            // treated as a present SIM.
            isSimEnabled = simState != TelephonyManager.SIM_STATE_ABSENT;

        } catch (Exception ex){
            // On any telephony failure the name falls back to networkOperatorName, either the
            // placeholder or the value already copied, and the SIM is assumed present so no no-SIM
            // message appears.
            subscriptionName = networkOperatorName;
            ex.printStackTrace();
            isSimEnabled = true;
        }

        logMmsEvent(context, "MMS Network: " + networkType);

        // getNetworkOperatorName can yield null, in which case the carrier line is not logged.
        if(subscriptionName != null) {
            logMmsEvent(context, "MMS Carrier: " + subscriptionName + ", sub id: " + subId);
        }
        logMmsEvent(context, "MMS Data Activity: " + dataActivity);
        logMmsEvent(context, "MMS Data State: " + dataState);
        logMmsEvent(context, "MMS Data Network: " + dataNetworkType);

        if(!isSimEnabled){
            errorMessage = context.getString(R.string.error_mms_no_sim_card);
        } else {
            // carrierName stays empty when no name was found, so the labels below never receive
            // null in this branch.
            if (subscriptionName != null) {
                carrierName = subscriptionName;
            }
            if(errorCode == SmsManager.MMS_ERROR_INVALID_APN){
                errorMessage = context.getString(R.string.error_mms_carrier_not_found, carrierName);
            } else if(errorCode != SmsManager.MMS_ERROR_UNABLE_CONNECT_MMS && errorCode != SmsManager.MMS_ERROR_CONFIGURATION_ERROR){
                if (errorText != null) {
                    errorMessage = StringUtils.getCountLabel(context, carrierName, errorCode) + ": " +
                            errorText;
                }
            } else {
                // For unable-to-connect and configuration errors, the failure event carries true
                // instead of text, and the message is cleared so only the label fallback below can
                // set one.
                if(forceSendBroadcast) {
                    StringUtils.postStatusEvent(new AppEvent(true, AppEvent.AppEventType.SMS_OR_MMS_FAILED));
                }
                errorMessage = null;
            }
            // Normalises the name to carrierName, turning null into an empty string for the later
            // labels, logs and reports.
            subscriptionName = carrierName;
        }

        if(errorMessage == null){
            // Fallback when no text was chosen. Codes 1 through MMS_ERROR_NO_DATA_NETWORK get one
            // contact label, codes from 129 up get the other, and others such as 0 or 50 stay
            // null.
            if(errorCode > 0 && errorCode <= SmsManager.MMS_ERROR_NO_DATA_NETWORK) {
                errorMessage = StringUtils.getContactLabel(context, subscriptionName, errorCode, false, false);
            } else if(errorCode >= 129) {
                errorMessage = StringUtils.getContactLabel(context, subscriptionName, errorCode, false, true);
            }
        }

        // A non-empty message is posted (if allowed) and logged; otherwise the logs record "Result
        // code: n" in its place.
        if(errorMessage != null && !errorMessage.isEmpty()) {
            if(forceSendBroadcast) {
                StringUtils.postStatusEvent(new AppEvent(errorMessage, AppEvent.AppEventType.SMS_OR_MMS_FAILED));
            }
            logMmsEvent(context, "MMS Error " + errorMessage + ": " + errorCode);
            logMmsFailure(context, subscriptionName, errorCode, errorMessage, attempts);
        } else {
            logMmsEvent(context, "MMS Error Result code: " + errorCode);
            logMmsFailure(context, subscriptionName, errorCode, "Result code: " + errorCode, attempts);
        }

        StringUtils.sendAnalyticsAsync(context, "MMS Failed", new JSONObject());
        // In debug builds every failure is also sent to ErrorReporter as a synthetic Throwable.
        if (isDebug) {
            ErrorReporter.logException("MmsCarrierSentReceiver", new Throwable("MMS failed, carrier: " + subscriptionName + "(result: " + errorCode));
        }
        // Only a non-null message with broadcasts enabled marks the message as failed in shared
        // preferences and shows the notification, with forceShow false.
        if (errorMessage != null) {
            if(forceSendBroadcast) {
                final String alertMessage = context.getString(R.string.error_mms);
                SharedPreferenceManagerBase.getInstance(context).addFailedMessage(threadId, messageId);
                showMmsNotification(context, alertMessage, errorMessage, messageId, threadId, false);
            }
        }
    }

    private long queryMmsDate(final Context context, final int messageId){
        long dateVal = 0;
        try {
            final Uri.Builder builder = Uri.parse(Telephony.Mms.CONTENT_URI.toString()).buildUpon();
            builder.appendPath("" + messageId);
            final Cursor cursor = CursorHelper.query(context, context.getContentResolver(), builder.build(),
                    new String[]{
                            Telephony.Mms.DATE
                    }, null, null, null);
            if (cursor != null) {
                try {
                    if ((cursor.getCount() == 1) && cursor.moveToFirst()) {
                        final long date = cursor.getLong(cursor.getColumnIndexOrThrow(Telephony.Mms.DATE));
                        dateVal = date;
                        cursor.close();
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return dateVal;
    }

    private void logUpdatePosted(final Context context, final String message){
        postLog(context, message);
    }

    /**
     * Marks a message as failed outright. It sets MESSAGE_BOX_FAILED in the MMS provider, posts an
     * update with type 5, records the failed message and always shows the notification. Any
     * throwable is printed and swallowed.
     */
    public static void markMmsFailed(final Context context, final long threadId, final int messageId, int errorCode, final int subId) {
        try {
            final TelephonyManager telephonyManager = (TelephonyManager)
                    context.getSystemService(Context.TELEPHONY_SERVICE);
            String networkOperatorName = telephonyManager.getNetworkOperatorName();

            try {
                final SubscriptionInfo info = StringUtils.getSubscriptionInfo(context, subId);
                if (!TextUtils.isEmpty(info.getCarrierName())) {
                    networkOperatorName = info.getCarrierName().toString();
                }
            } catch (Exception e){
                e.printStackTrace();
            }

            String notificationTitle = context.getString(R.string.error_mms);
            // The default text is "operator: title", or the bare title when no operator name is
            // known; the code ranges below may replace it with a contact label.
            String errorMessage = !TextUtils.isEmpty(networkOperatorName) ? (networkOperatorName + ": " + notificationTitle) : notificationTitle;

            if(errorCode > 0 && errorCode <= SmsManager.MMS_ERROR_NO_DATA_NETWORK) {
                errorMessage = StringUtils.getContactLabel(context, networkOperatorName, errorCode, false, false);
            } else if(errorCode >= 129){
                errorMessage = StringUtils.getContactLabel(context, networkOperatorName, errorCode, false, true);
            }

            final ContentValues values = new ContentValues(1);

            values.put(Telephony.Mms.MESSAGE_BOX, Telephony.Mms.MESSAGE_BOX_FAILED);
            final ContentResolver contentResolver = context.getContentResolver();
            final Uri messageUri = Uri.parse("content://mms/" + messageId);
            CursorHelper.update(context, contentResolver, messageUri, values, null, null);
            final MessageModel message = new MessageModel(threadId, messageId);
            message.setMessageType(5);

            if(message.getThreadId() != -1) {
                StringUtils.postStatusEvent(new AppEvent(message, AppEvent.AppEventType.UPDATE_MESSAGE));
            }
            SharedPreferenceManagerBase.getInstance(context).addFailedMessage(threadId, messageId);
            // forceShow is true, so the notification appears even when this thread's chat is open
            // in the foreground.
            showMmsNotification(context, notificationTitle, errorMessage, messageId, threadId, true);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a high-priority notification that opens MessengerActivity at the thread and message.
     * It returns early when StringUtils.ready is set.
     */
    public static void showMmsNotification(final Context context, final String notificationTitle, final String notificationText, final int messageId, final long threadId, final boolean forceShow) {
        if(StringUtils.ready){
            return;
        }
        final Intent notificationIntent = new Intent(context, MessengerActivity.class);
        notificationIntent.putExtra("th_id", threadId);
        notificationIntent.putExtra("msg_id", messageId);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The message id serves as both the PendingIntent request code and the notification id, so
        // a later failure for the same message replaces the earlier notification.
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, messageId, notificationIntent,
                ColorUtils.pendingFlags(PendingIntent.FLAG_UPDATE_CURRENT));

        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created only when missing, so its settings are applied the first time
            // only.
            if (manager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null) {
                final String channelName = context.getString(R.string.notification_channel_default_name);
                final int importance = NotificationManager.IMPORTANCE_HIGH;
                final NotificationChannel notificationChannel = NotificationChannelFactory.create(NOTIFICATION_CHANNEL_ID, channelName, importance);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(context.getColor(R.color.new_primary));
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[]{0, 0, 0, 0, 0, 0, 0, 0, 0});
                notificationChannel.setGroup(context.getString(R.string.app_name));
                manager.createNotificationChannel(notificationChannel);
            }
        }
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setAutoCancel(true)
                .setDefaults(Color.WHITE)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_notification_sent_failed)
                .setContentTitle(notificationTitle)
                .setContentText(notificationText)
                .setTicker(notificationTitle + ": " + notificationText)
                .setDefaults(7)
                .setContentIntent(pendingIntent)
                .setPriority(1)
                .setColor(androidx.core.content.ContextCompat.getColor(context,R.color.default_box_color));
        StringUtils.addDeleteIntent(context.getApplicationContext(), builder);
        // Shown unless the user is viewing this thread in a chat that is not paused; forceShow
        // overrides that check.
        if (threadId != MessagesDataSource.sCurrentThreadId
                || MessagesDataSource.sIsChatActivityPaused
                || forceShow
        ) {
            manager.notify(messageId, builder.build());
            final Context applicationContext = context.getApplicationContext();
            try {
                // Badges are refreshed on the main looper 100 ms after notify, using the
                // application context so no receiver context is held.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    refreshBadgesAfterNotify(applicationContext);
                }, 100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void refreshBadgesAfterNotify(final Context applicationContext) {
        BadgeManager.refreshBadges(applicationContext);
    }

    /**
     * Delay in milliseconds between scheduling a retry and AlarmReceiver firing: 10 × 1000 =
     * 10,000.
     */
    private static final long TIMEOUT = 10 * 1000;

    /**
     * Channel shared by every MMS failure notification; Android O and later require it to exist
     * before a notification can be posted on it.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "conversation.default";

    /**
     * Logs the insertion, then hands a full RetryEntry with subscription, error code and current
     * timestamp to notifyRetryFailed. It is skipped when the application context is not
     * AndroidApplication.
     */
    private void insertRetryEntry(final Context context, final int subId, final long threadId, final int messageId, final boolean isMms, final int error) {
        RetryLogManager.getInstance()
                .notifyRetryLog("Inserting MMS to retry id: " + messageId,
                                message -> logRetryInserting(context, message));
        final Context applicationContext = context.getApplicationContext();
        if (applicationContext instanceof AndroidApplication) {
            final RetryEntry retryEntry = new RetryEntry();
            retryEntry.subId = subId;
            retryEntry.mThreadId = threadId;
            retryEntry.mMessageId = messageId;
            retryEntry.isMms = isMms;
            retryEntry.mError = error;
            retryEntry.mTimeStamp = System.currentTimeMillis();
            ((AndroidApplication) applicationContext).notifyRetryFailed(retryEntry);
        }
    }

    private void logRetryInserting(final Context context, final String message){
        postLog(context, message);
    }

}
