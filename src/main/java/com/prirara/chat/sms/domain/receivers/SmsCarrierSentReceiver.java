/*
 * Handles the broadcast reporting whether an SMS left the device, taking the message id from the
 * last path segment of the message_uri extra. On RESULT_OK it marks the model sent, posts an
 * update event, reports to the application's retry tracker and sends analytics. On failure it
 * either schedules an alarm retry (retryOrFail, when should_retry is set) or goes through
 * handleSendResult. handleSendResult chooses between an immediate MMS or SMS resend and a
 * user-facing error, based on the result code, the extras (attempts, splits, errorCode,
 * destination_addr) and the carrier name. The static retryCounts map is shared by all instances
 * and stops the same attempt of a message from being resent twice. Most logging is handed to the
 * io scheduler, and failure text reaches the UI as SMS_OR_MMS_FAILED events.
 */
package com.prirara.chat.sms.domain.receivers;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Telephony.Sms;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.TelephonyManager;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.prirara.chat.sms.AndroidApplication;
import com.prirara.chat.sms.R;
import com.prirara.chat.sms.domain.entities.MessagesDataSource;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.entities.persistance.mixeddb.RetryEntry;
import com.prirara.chat.sms.presentation.messenger.MessengerActivity;

import app.core.BadgeManager;
import app.core.ErrorReporter;
import common.PhoneNumberChecker;
import app.core.StringUtils;

import data.CursorHelper;

import event.AppEvent;

import messaging.BaseReceiver;
import core.broadcast.MessageSender;

import app.messaging.SharedPreferenceManagerBase;

import app.utils.ColorUtils;
import app.utils.Logger;
import app.utils.MChatPreferences;
import app.utils.RetryLogManager;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;


/**
 * Broadcast receiver, which is used to receive info about sent message via SMS.
 */
public class SmsCarrierSentReceiver extends BaseReceiver {

    /**
     * One of the triggers for switching a failed multi-part send to MMS on a carrier matching the
     * U.S. Cellular pattern. It is checked against the errorCode extra in the generic-failure
     * branch and against the result code itself in the other branch.
     */
    private static final List<Integer> retryableErrorCodes = Arrays.asList(5, 16, 17);

    /**
     * Maps a message id (as a string) to the attempt number last resent. retryAsSms and
     * retryViaMms return early when the incoming attempts equal the stored value, so a repeated
     * broadcast for the same attempt resends nothing.
     */
    private static Map<String, Integer> retryCounts = new HashMap<>();

    /**
     * Appends a prefixed line to the short log kept by MChatPreferences. Any exception is printed
     * and swallowed, so a logging failure never reaches the caller.
     */
    private static void logDebugLine(Context context, String message) {
        try {
            MChatPreferences preferences = MChatPreferences.getInstance(context);
            preferences.appendShortLogP("SmsCarrierSentReceiver: " + message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private long getMessageDate(Context context, int messageId) {
        long result = 0L;
        try {
            Uri.Builder builder = Uri.parse("content://sms").buildUpon();
            builder.appendPath("" + messageId);

            ContentResolver cr = context.getContentResolver();
            Cursor c_unchecked = CursorHelper
                    .query(context, cr, builder.build(),
                            new String[]{Sms.DATE}, null, null, null);
            if (c_unchecked != null) {
                try {
                    if (c_unchecked.getCount() == 1 && c_unchecked.moveToFirst()) {
                        int dateColumn = c_unchecked.getColumnIndexOrThrow(Sms.DATE);
                        result = c_unchecked.getLong(dateColumn);
                        c_unchecked.close();
                    }
                } finally {
                    c_unchecked.close();
                }
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Rebuilds the message from the broadcast extras. threadId and subId default to -1 when
     * absent, and the body is set only when non-empty, so the later getSmsBody checks decide
     * whether a failure notification is shown.
     */
    private MessageModel buildMessageModel(int messageId, Intent i) {
        long threadId = i.getLongExtra("threadId", -1);
        MessageModel model = new MessageModel(threadId, messageId);
        model.setSubscriptionId(i.getIntExtra("subId", -1));

        String body = i.getStringExtra("message_body");
        if (body != null && !body.isEmpty()) {
            model.setSmsBody(body);
        }

        return model;
    }

    /**
     * Prefers the subscription's carrier name. Without a subscription, or when reading the name
     * throws (e.g. a null name), it falls back to TelephonyManager.getNetworkOperatorName.
     */
    private String getCarrierName(TelephonyManager tm, SubscriptionInfo sub) {
        if (sub != null) {
            try {
                return sub.getCarrierName().toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return tm.getNetworkOperatorName();
    }

    /**
     * Final path for a failed send: marks the model failed, gathers radio diagnostics for the log,
     * then picks an MMS retry, an SMS resend or a user-visible error. When a retry is started it
     * returns early, skipping the analytics, the UPDATE_MESSAGE event and the failure notification
     * at the end; those run for every other outcome, even after a caught exception.
     */
    private void handleSendResult(Context context, Intent intent, int error, int message) {
        String errorMessage = null;
        // These placeholders stay in the log when the telephony lookup below throws part-way
        // through.
        String carrierName = "not identified";
        String dataActivity = "not identified";
        String dataState = "not identified";
        String dataNetworkType = "not identified";
        String networkState = "not identified";
        String countryISO = null;
        boolean isDual = false;
        SubscriptionInfo sub = null;
        int subscriptionId = intent.getIntExtra("subId", -1);
        // Send tries counted from 1 when the extra is absent; the immediate resends in the
        // generic-failure branch are only tried while this is below 5.
        int attempts = intent.getIntExtra("attempts", 1);
        JSONObject data = new JSONObject();
        MessageModel model = buildMessageModel(message, intent);
        // Reported to notifyRetry without a notification before any retry decision, so the
        // application hears about this message id whether or not it is resent.
        recordRetry(context, model.getThreadId(), message, false, false);
        logErrorAsync(context, "ActivityResult NOT OK =" + error +
                " message id: " + message + ", sub id: " + subscriptionId + " (ts: "
                + System.currentTimeMillis() + ")");
        // Set before the branches so the UPDATE_MESSAGE event posted at the end carries the failed
        // type.
        model.setMessageType(Sms.MESSAGE_TYPE_FAILED);
        try {
            if (subscriptionId != -1) {
                sub = StringUtils.getSubscriptionInfo(context, subscriptionId);
            }
            TelephonyManager man = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            carrierName = getCarrierName(man, sub);
            // Stays -1 when READ_PHONE_STATE is not granted, and is then logged as "unidentified
            // -1".
            int networkType = -1;
            if (ContextCompat
                    .checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                networkType = man.getNetworkType();
            }
            countryISO = man.getNetworkCountryIso();
            // Only three network types get a generation label; LTE, for example, falls through and
            // is logged as "unidentified 13".
            if (networkType == TelephonyManager.NETWORK_TYPE_HSDPA) {
                networkState = "3G enabled";
            } else if (networkType == TelephonyManager.NETWORK_TYPE_HSPAP) {
                networkState = "4G enabled";
            } else if (networkType == TelephonyManager.NETWORK_TYPE_EDGE) {
                networkState = "2G enabled";
            } else {
                networkState = "unidentified " + networkType;
            }
            dataActivity = man.getDataActivity() + "";
            dataState = man.getDataState() + "";
            isDual = man.getPhoneCount() > 1;
            // getDataNetworkType needs API 24 and the permission; otherwise the placeholder text
            // is logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
                    ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) ==
                            PackageManager.PERMISSION_GRANTED) {
                dataNetworkType = "" + man.getDataNetworkType();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        try {
            logErrorAsync(context, "SMS Network" + networkState);
            // A null carrier name becomes empty here so the lowercase regex match below cannot
            // throw.
            if (carrierName != null) {
                logErrorAsync(context, "SMS Carrier: " + carrierName);
            } else {
                carrierName = "";
            }
            logErrorAsync(context, "SMS Data Activity: " + dataActivity);
            logErrorAsync(context, "SMS Data State: " + dataState);
            logErrorAsync(context, "SMS Data Network: " + dataNetworkType);
            logErrorAsync(context, "SMS Dual Sim: " + (isDual ? "Yes" : "No"));
            errorMessage = "Result code: " + error;
            // Lowercased first, so it matches "us cellular", "u.s. cellular" or "uscellular"
            // anywhere in the name; (?s) lets the dots also span line breaks.
            boolean isUSCellularProvider =
                    carrierName.toLowerCase().matches("(?s).*u\\.?s\\.?\\s?cellular.*");
            // Number of parts the SMS was split into. The default of 1 means a single-part message
            // never takes either MMS path.
            int splits = intent.getIntExtra("splits", 1);
            if (error == SmsManager.RESULT_ERROR_GENERIC_FAILURE) {
                errorMessage = context.getString(R.string.sms_default_generic_failure,
                        carrierName);
                String destinationCode = intent.getStringExtra("destination_addr");
                int errorCode = intent.getIntExtra("errorCode", 0);
                // Treated as default when the errorCode extra is absent, -1 or 0. resolveErrorText
                // may then replace the generic text with sms_resu2.
                boolean isDefaultErrorCode = !intent.hasExtra("errorCode") ||
                        errorCode == -1 || errorCode == 0;
                // Example: errorCode 5 on a U.S. Cellular carrier with splits 3 gives true. The
                // same code with splits 1, or on another carrier, gives false. Codes 100 and 31
                // only need splits above 1.
                boolean isMms = (errorCode == 100 || errorCode == 31
                        || retryableErrorCodes.contains(errorCode) && isUSCellularProvider) && splits > 1;
                // From attempt 5 on, both immediate retries are skipped and the failure is
                // reported instead.
                if (attempts < 5) {
                    if (isMms) {
                        logErrorAsync(context, "mmsCallback: " + isMms);
                        retryViaMms(context, intent, model, attempts, carrierName,
                                errorCode);
                        return;
                    }
                    // Only an errorCode of exactly -1 is resent as plain SMS; an absent extra
                    // reads as 0 and goes straight to reporting.
                    if (errorCode == -1) {
                        logErrorAsync(context, "attempts: " + attempts);
                        retryAsSms(context, intent, model, attempts, carrierName, errorCode);
                        return;
                    }
                }

                final String finalErrorMessage = errorMessage;
                final String country = countryISO;
                final String carrier = carrierName;
                // Runs on the single-thread scheduler and discards both the result and any error.
                // resolveErrorText posts the SMS_OR_MMS_FAILED event for this branch; the
                // errorMessage reworked below only feeds logs and the error report.
                Single.fromCallable(() -> resolveErrorText(destinationCode, country,
                                context, finalErrorMessage,
                                isDefaultErrorCode, errorCode, carrier))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.single())
                        .subscribe((b, throwable) -> {
                        });
                try {
                    boolean defaultSim = false;
                    // When noDefault is true, the failure is logged as "no default SIM", nothing
                    // goes to ErrorReporter, and only logFailureDetails runs afterwards.
                    if (intent.hasExtra("noDefault")) {
                        defaultSim = intent.getBooleanExtra("noDefault", false);
                        if (defaultSim) {
                            logErrorAsync(context, "SMS error: Default SIM card is not set");
                        }
                    }
                    if (!defaultSim) {
                        // A zero code keeps the generic carrier text, and a lookup that throws
                        // leaves it unchanged too.
                        if (errorCode != 0) {
                            try {
                                errorMessage = StringUtils.getContactLabel(context, carrierName,
                                        errorCode, true, true);
                            } catch (Exception ignored) {
                            }
                        }
                        logErrorAsync(context, "SMS error code " + errorCode + ": " + errorMessage + "\n" +
                                "Splits: " + splits);
                        Throwable t = new Throwable("RESULT_ERROR_GENERIC_FAILURE with code " +
                                errorCode + ": " + errorMessage);
                        // Codes down to -1999 are written as positive values, e.g. 5 becomes 2005
                        // and -1 becomes 1999; lower codes leave the trace untouched.
                        if (errorCode > -2000) {
                            try {
                                // Encodes the error code into the reported line number
                                StackTraceElement element = t.getStackTrace()[0];
                                Field field = element.getClass()
                                        .getDeclaredField("lineNumber");
                                field.setAccessible(true);
                                field.set(element, errorCode + 2000);
                            } catch (Exception ignored) {
                            }
                        }
                        // Codes 0, 21, 38 and 500 are logged above but not sent to ErrorReporter.
                        if (Arrays.stream(new int[]{0, 21, 38, 500}).noneMatch(c -> c == errorCode)) {
                            ErrorReporter.logException(SmsCarrierSentReceiver.class.
                                    getSimpleName(), t);
                        }
                    }
                } catch (Exception ignored) {
                }
                // Runs for every generic failure that was not handed to a retry, including the
                // no-default-SIM case.
                logFailureDetails(context, intent);
            } else {
                // No service and radio off share one message naming the carrier.
                if (error == SmsManager.RESULT_ERROR_NO_SERVICE ||
                        error == SmsManager.RESULT_ERROR_RADIO_OFF) {
                    errorMessage = context.getString(R.string.sms_default_no_service_failure,
                            carrierName);
                    StringUtils.postStatusEvent(
                            new AppEvent(errorMessage,
                                    AppEvent.AppEventType.SMS_OR_MMS_FAILED));
                } else {
                    // The same U.S. Cellular MMS switch as the generic branch, but tested on the
                    // result code itself and without the attempts check; retryViaMms still drops a
                    // repeated attempt.
                    boolean mmsFallback = splits > 1 &&
                            retryableErrorCodes.contains(error) && isUSCellularProvider;
                    if (mmsFallback) {
                        logErrorAsync(context, "mmsFallback: " + mmsFallback);
                        retryViaMms(context, intent, model, attempts, carrierName, error);
                        return;
                    } else if (error == SmsManager.RESULT_ERROR_LIMIT_EXCEEDED) {
                        errorMessage = context.getString(R.string.sms_resu0);
                        StringUtils.postStatusEvent(
                                new AppEvent(errorMessage,
                                        AppEvent.AppEventType.SMS_OR_MMS_FAILED));
                    } else if (error == SmsManager.RESULT_ERROR_SHORT_CODE_NOT_ALLOWED) {
                        errorMessage = context.getString(R.string.sms_resu3);
                        StringUtils.postStatusEvent(
                                new AppEvent(errorMessage,
                                        AppEvent.AppEventType.SMS_OR_MMS_FAILED));
                    } else if (error == SmsManager.RESULT_ERROR_SHORT_CODE_NEVER_ALLOWED) {
                        errorMessage = context.getString(R.string.sms_resu2);
                        StringUtils.postStatusEvent(
                                new AppEvent(errorMessage,
                                        AppEvent.AppEventType.SMS_OR_MMS_FAILED));
                    }
                }
                logWarningAsync(context, "SMS Error: " + errorMessage);
                logFailureDetails(context, intent);

                final String text = errorMessage;
                final String carrier = carrierName;

                // Runs on the single-thread scheduler; saveFailure then hands the actual write to
                // the io scheduler.
                Single.fromCallable(() -> saveFailureAsync(context, carrier, error, text))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.single())
                        .subscribe((b, throwable) -> {
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sent with an empty JSON object for every failure that was not handed to a retry.
        StringUtils.sendAnalyticsAsync(context, "SMS Failed", data);
        if (model.getThreadId() != -1L) {
            StringUtils.postStatusEvent(
                    new AppEvent(model, AppEvent.AppEventType.UPDATE_MESSAGE));
        }
        String body = model.getSmsBody();
        // Only messages with a non-empty message_body extra are added to the failed list and get a
        // notification.
        if (body != null && !body.isEmpty()) {
            SharedPreferenceManagerBase.getInstance(context)
                    .addFailedMessage(model.getThreadId(), model.getMessageId());

            showSendNotification(context, body, model.getMessageId(), model.getThreadId());
        }
    }

    /**
     * Wraps saveFailure so it fits Single.fromCallable; always returns TRUE.
     */
    private Boolean saveFailureAsync(Context context, String name, int error, String errorMessage) {
        saveFailure(context, name, error, errorMessage);
        return Boolean.TRUE;
    }

    /**
     * Builds "name;error;message (ts: millis)" and drops the name part when it is null. For
     * example, carrier "Carrier", error 1 and text "Result code: 1" give "Carrier;1;Result code: 1
     * (ts: …)". The string is stored through MChatPreferences.saveTextK on the io scheduler.
     */
    private void saveFailure(Context context, String name, int error, String errorMessage) {
        try {
            StringBuilder builder = new StringBuilder();
            if (name != null) {
                builder.append(name);
                builder.append(";");
            }
            builder.append(error)
                    .append(";")
                    .append(errorMessage)
                    .append(" (ts: ")
                    .append(System.currentTimeMillis())
                    .append(")");

            // The builder is read later on the io thread; nothing modifies it after this point.
            Completable.fromAction(() -> appendLog(context, builder))
                    .subscribeOn(Schedulers.io()).subscribe();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void appendLog(Context context, StringBuilder builder) {
        MChatPreferences prefs;
        prefs = MChatPreferences.getInstance(context);
        prefs.saveTextK(builder.toString());
    }

    /**
     * This function will be executed on main thread
     */
    private static void refreshNotifications(Context context) {
        // Reached from showSendNotification through a main-looper Handler 100 ms after the
        // notification is posted.
        BadgeManager.refreshBadges(context);
    }

    private static void logInfoDirect(Context context, String message) {
        try {
            MChatPreferences preferences = MChatPreferences.getInstance(context);
            preferences.appendShortLogP("SmsCarrierSentReceiver: " + message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs through Logger.logInfo at once, then appends the same line to the short preference log
     * on the io scheduler without blocking the caller.
     */
    private static void logErrorAsync(Context context, String message) {
        Logger.logInfo(SmsCarrierSentReceiver.class.getSimpleName(), message);
        Completable.fromAction(() -> logInfoDirect(context, message))
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    /**
     * Same pattern as logErrorAsync but through Logger.logError; used for malformed broadcasts and
     * for the final error text of a failure.
     */
    private static void logWarningAsync(Context context, String message) {
        Logger.logError(SmsCarrierSentReceiver.class.getSimpleName(), message);
        Completable.fromAction(() -> logDebugLine(context, message))
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    /**
     * Logs every extra as "key: value, ". destination_addr goes through maskCode, and message_body
     * goes through replaceNonAscii with its resulting length appended, e.g. "hi" becomes "hi
     * (count: 2)". A null bundle or null value throws, and the outer catch skips the whole dump.
     */
    private void logFailureDetails(Context context, Intent intent) {
        try {
            String res = "";
            for (String key : intent.getExtras().keySet()) {
                String intentRes = intent.getExtras().get(key).toString();
                if (key.equals("destination_addr")) {
                    try {
                        intentRes = StringUtils.maskCode(intentRes);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (key.equals("message_body")) {
                    try {
                        intentRes = StringUtils.replaceNonAscii(intentRes);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    intentRes += " (count: " + ((String) intentRes).length() + ")";
                }
                res = res + key + ": " + intentRes + ", ";
            }
            logErrorAsync(context, "FailureDetails: " + res);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After the retryCounts check, attempt 1 is resent at once. Later attempts go to
     * AndroidApplication.notifyMessageDisplay, and nothing happens when the application context is
     * another type. The errorMessage parameter receives the carrier name from handleSendResult.
     */
    private void retryAsSms(Context context, Intent intent, MessageModel model, int attempts,
                            String errorMessage, int code) {
        Context appContext = context.getApplicationContext();
        String messageKey = model.getMessageId() + "";
        int currentMessageCount = retryCounts.containsKey(messageKey) ?
                retryCounts.get(messageKey) : 0;
        // E.g. a second broadcast for message 42 with attempts 2 finds 2 stored and returns
        // without resending.
        if (currentMessageCount == attempts) {
            return;
        }
        retryCounts.put(messageKey, attempts);
        if (attempts == 1) {
            sendWithCallback(
                    appContext, intent, model, attempts,
                    MessageSender.RetryType.RETRY_TYPE_COMMON_SMS_ERROR, errorMessage, code);
        } else if (appContext instanceof AndroidApplication) {
            ((AndroidApplication) appContext).notifyMessageDisplay(intent, model, attempts,
                    MessageSender.RetryType.RETRY_TYPE_COMMON_SMS_ERROR, errorMessage, code);
        }
    }

    /**
     * Schedules a retry through an AlarmReceiver alarm 5 seconds later, but only within 3 minutes
     * of the message's stored date. If the date reads as 0 or the window has passed, it reports to
     * notifyRetry with a notification requested and stops.
     */
    private void scheduleRetryAlarm(Context context, int message, MessageModel model, String destination,
                                    String messageUri, int subId, int attempts, int error) {
        long timeStamp = getMessageDate(context, message);
        if (timeStamp == 0L) {
            recordRetry(context, model.getThreadId(), message, false, true);
            return;
        }
        // Example: a stored date T converted by toMillis gives a deadline of T + 180000 ms, so a
        // failure handled at T + 200000 ms sets no alarm.
        long finishTime = StringUtils.toMillis(timeStamp) + 3 * 60 * 1000L;
        if (finishTime <= System.currentTimeMillis()) {
            recordRetry(context, model.getThreadId(), message, false, true);
            return;
        }

        AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);

        // The alarm extras use their own keys (message_id, subscription_id, responseStatus) rather
        // than this receiver's subId and errorCode.
        Intent alarmIntent = new Intent(context, AlarmReceiver.class)
                .putExtra(AlarmReceiver.ALARM_TYPE_KEY, 3);
        alarmIntent.putExtra("message_body", model.getSmsBody());
        alarmIntent.putExtra("destination_addr", destination);
        alarmIntent.putExtra("message_uri", messageUri);
        alarmIntent.putExtra("threadId", model.getThreadId());
        alarmIntent.putExtra("message_id", message);
        alarmIntent.putExtra("subscription_id", subId);
        alarmIntent.putExtra("attempts", attempts);
        alarmIntent.putExtra("responseStatus", error);

        long timeInterval = 5000;

        long nextAlarmTime = System.currentTimeMillis() + timeInterval;
        // The message id is the request code and FLAG_UPDATE_CURRENT is set, so a newer retry for
        // the same message updates the pending one instead of adding another.
        PendingIntent pi = PendingIntent.getBroadcast(context.getApplicationContext(), message,
                alarmIntent, ColorUtils.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
        am.setAlarmClock(new AlarmManager.AlarmClockInfo(nextAlarmTime, null), pi);
        // Reports the scheduled retry with its subscription and error code to the application.
        if (message != -1) {
            saveRetryEntry(context, subId, model.getThreadId(), message, false, error);
        }
    }

    /**
     * Uses the same retryCounts check as retryAsSms, but always resends immediately with
     * RETRY_THROUGH_MMS, so a successful resend posts SMS_CONVERTED_TO_MMS from SentCallback.
     */
    private void retryViaMms(Context context, Intent intent, MessageModel model, int attempts,
                             String errorMessage, int code) {
        String messageKey = model.getMessageId() + "";
        int currentMessagesCount = retryCounts.containsKey(messageKey) ?
                retryCounts.get(messageKey) : 0;
        if (currentMessagesCount == attempts) {
            return;
        }
        retryCounts.put(messageKey, attempts);
        sendWithCallback(
                context, intent, model, attempts,
                MessageSender.RetryType.RETRY_THROUGH_MMS, errorMessage, code);
    }

    /**
     * Public entry for a resend; resendWithCallback runs through StringUtils.runOnMainOrSelf.
     */
    public static void sendWithCallback(Context context, Intent intent, MessageModel model,
                                        int attempts, MessageSender.RetryType type,
                                        String errorMessage, int code) {
        StringUtils.runOnMainOrSelf(() -> resendWithCallback(type, model, context, errorMessage, code, intent, attempts));
    }

    /**
     * Builds the SentCallback and a MessageSender configured from preferences; isCbdr is true when
     * preferences are unavailable. Any exception while setting up or starting the resend calls
     * onSendFailed, so the failure is still posted.
     */
    private static void resendWithCallback(MessageSender.RetryType type, MessageModel model, Context context, String errorMessage, int code, Intent intent, int attempts) {
        MessageSender.SendCallback callback = new SentCallback(
                type, model, context, errorMessage, code);
        try {
            SharedPreferenceManagerBase preferences = SharedPreferenceManagerBase.getInstance(context);
            boolean isCbdr = preferences == null || preferences.isCbdrEnabled();

            String myNumber = StringUtils.getPhoneNumber2(context);
            MessageSender sender = new MessageSender(context, isCbdr, myNumber, false);
            sender.resend(intent, attempts, type, callback);

        } catch (Exception e) {
            callback.onSendFailed();
        }
    }

    /**
     * Passes a RetryEntry stamped with the current time to AndroidApplication.notifyRetryFailed;
     * ignored when the application context is another type.
     */
    private void saveRetryEntry(Context context, int id, long threadId,
                                int messageId, boolean isMms, int error) {
        Context appContext = context.getApplicationContext();
        if (appContext instanceof AndroidApplication) {
            RetryEntry entry = new RetryEntry();
            entry.subId = id;
            entry.mThreadId = threadId;
            entry.mMessageId = messageId;
            entry.isMms = isMms;
            entry.mError = error;
            entry.mTimeStamp = System.currentTimeMillis();
            ((AndroidApplication) appContext).notifyRetryFailed(entry);
        }
    }

    /**
     * Chooses the text shown for a generic failure. A default code plus a number type of 3 or 4
     * from PhoneNumberChecker gives sms_resu2; otherwise a non-zero code gives the getContactLabel
     * text. It always posts SMS_OR_MMS_FAILED, and when the text changed it logs it and, for
     * non-default codes, saves it.
     */
    private Boolean resolveErrorText(String destinationCode, String countryISO,
                                     Context context, String errorMessage, boolean isDefaultErrorCode,
                                     int errorCode, String carrierName) {
        String finalErrorMessage = errorMessage;
        // Type 0 is used when the destination or country is missing, and it never matches the 3/4
        // test below.
        final int errorType = destinationCode != null && countryISO != null ?
                new PhoneNumberChecker(context)
                        .getNumberType(destinationCode, countryISO) : 0;
        if (isDefaultErrorCode && (errorType == 4 || errorType == 3)) {
            finalErrorMessage = context.getString(R.string.sms_resu2);
        } else if (errorCode != 0) {
            try {
                finalErrorMessage = StringUtils.getContactLabel
                        (context, carrierName, errorCode, true, true);
            } catch (Exception ignored) {
            }
        }

        StringUtils.postStatusEvent(
                new AppEvent(finalErrorMessage, AppEvent.AppEventType.SMS_OR_MMS_FAILED));
        // Reference comparison: true whenever a different string object was assigned, and false
        // when neither branch ran or getContactLabel threw.
        if (finalErrorMessage != errorMessage) {
            if (!isDefaultErrorCode) {
                saveFailure(context, carrierName, errorCode, finalErrorMessage);
            }
            logErrorAsync(context, "SMS Error" + finalErrorMessage);
        }
        return Boolean.TRUE;
    }

    /**
     * Passes a RetryEntry holding only the thread, message id and MMS flag to
     * AndroidApplication.notifyRetry. needsNotification is true only from scheduleRetryAlarm when
     * no alarm can be set.
     */
    protected void recordRetry(Context context, long threadId, int messageId,
                               boolean isMms, boolean needsNotification) {
        Context appContext = context.getApplicationContext();
        if (appContext instanceof AndroidApplication) {
            RetryEntry entry = new RetryEntry();
            entry.mThreadId = threadId;
            entry.mMessageId = messageId;
            entry.isMms = isMms;
            ((AndroidApplication) appContext).notifyRetry(entry, needsNotification);
        }
    }

    /**
     * Posts a high-priority notification that opens MessengerActivity on the thread and message
     * when tapped. It returns at once while StringUtils.ready is true.
     */
    public static void showSendNotification(Context context, String message,
                                            int id, long threadId) {
        if (StringUtils.ready) {
            return;
        }
        Intent intent = new Intent(context, MessengerActivity.class);
        intent.putExtra("th_id", threadId);
        intent.putExtra("msg_id", id);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The message id is the request code, so each message gets its own PendingIntent, and a
        // repeat for the same id replaces its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id,
                intent, ColorUtils.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));

        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        String id_string = "conversation.default";
        // Channels exist only from API 26. The channel is created once and reused, so changing
        // these settings later has no effect on an existing channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = nm.getNotificationChannel(id_string);
            if (channel == null) {
                channel = new NotificationChannel(
                        id_string,
                        context.getString(R.string.notification_channel_conversation),
                        NotificationManager.IMPORTANCE_HIGH);
                channel.enableLights(true);
                channel.setLightColor(context.getColor(R.color.lightBlue));
                channel.enableVibration(true);
                channel.setVibrationPattern(new long[]{0, 0, 0, 0, 0, 0, 0, 0, 0});
                channel.setGroup(context.getString(R.string.message_conversations));
                nm.createNotificationChannel(channel);
            }
        }

        NotificationCompat.Builder result = new NotificationCompat.Builder(
                context, id_string);
        String title = context.getString(R.string.app_name3);
        result.setAutoCancel(true)
                .setDefaults(-1)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_notification_sent)
                .setContentTitle(title)
                .setContentText(message)
                .setTicker(title + ": " + message)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setContentIntent(pendingIntent)
                .setPriority(Notification.PRIORITY_HIGH)
                .setColor(ContextCompat.getColor(
                        context,
                        R.color.scheduledMessage));

        StringUtils.addDeleteIntent(context.getApplicationContext(), result);
        // No notification appears when the failed message belongs to the conversation currently
        // open and not paused in the chat screen.
        if (threadId != MessagesDataSource.sCurrentThreadId ||
                MessagesDataSource.sIsChatActivityPaused) {
            // The notification id equals the message id, so a repeat failure for the same message
            // replaces the earlier notification.
            nm.notify(id, result.build());
            Context appContext = context.getApplicationContext();
            try {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(() -> refreshNotifications(appContext), 100);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Used when should_retry is set. Without a thread id, a message id or a destination, it falls
     * back to handleSendResult; otherwise it schedules the alarm retry through runOnMainOrSelf.
     */
    private void retryOrFail(Context context, Intent intent, int messageId, int responseStatus) {
        MessageModel model = buildMessageModel(messageId, intent);
        String dest = intent.getStringExtra("destination_addr");
        if (model.getThreadId() == -1 || messageId == -1 || StringUtils
                .isNullOrBlank(dest)) {
            handleSendResult(context, intent, responseStatus, messageId);
            return;
        }
        int attempts = intent.getIntExtra("attempts", 1);
        // Only the first attempt is logged here, so later alarm retries add no line.
        if (attempts == 1) {
            logErrorAsync(context, "Retrying with error: " + responseStatus +
                    " message id: " + messageId + " (ts: " + System.currentTimeMillis() + ")");
        }
        String uri = intent.getStringExtra("message_uri");
        int subId = intent.getIntExtra("subId", -1);

        final String destinationCode = dest;
        final String messageUri = uri;
        final int message = messageId;
        final int error = responseStatus;
        final int finalAttempts = attempts;

        StringUtils.runOnMainOrSelf(() -> scheduleRetryAlarm(context, message, model, destinationCode,
                messageUri, subId, finalAttempts, error));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // shouldHandle from BaseReceiver can drop the broadcast before any extra is read.
        if (!shouldHandle(context)) {
            return;
        }
        final Context appContext = context.getApplicationContext();

        Uri uri = null;
        try {
            // A missing extra makes Uri.parse throw; that case and an empty string both leave uri
            // null, and the broadcast is only logged.
            uri = Uri.parse(intent.getStringExtra("message_uri"));
            if (uri.toString().isEmpty()) {
                uri = null;
            }
        } catch (Exception ignored) {
        }

        if (uri == null) {
            logWarningAsync(appContext, "SentReceiver: Uri empty");
            return;
        }
        String message = uri.getLastPathSegment();
        try {
            int messageId = Integer.parseInt(message);
            RetryLogManager.getInstance().notifyRetryLog("SmsCarrierSentReceiver id: " +
                    messageId, null);
            // The result code set for the sent broadcast; anything but RESULT_OK is treated as a
            // failure.
            int responseStatus = getResultCode();
            if (responseStatus != Activity.RESULT_OK) {
                // should_retry selects the delayed alarm retry; without it, the failure is
                // classified immediately.
                boolean shouldRetry = intent.getBooleanExtra("should_retry", false);
                if (shouldRetry) {
                    retryOrFail(appContext, intent, messageId, responseStatus);
                } else {
                    handleSendResult(appContext, intent, responseStatus, messageId);
                }
                return;
            }
            MessageModel model = buildMessageModel(messageId, intent);
            JSONObject data = new JSONObject();
            logErrorAsync(appContext, "ActivityResult OK =" + responseStatus +
                    " message id: " + messageId + ", sub id: " +
                    intent.getIntExtra("subId", -1) +
                    " (ts: " + System.currentTimeMillis() + ")");
            model.setMessageType(Sms.MESSAGE_TYPE_SENT);
            StringUtils.sendAnalyticsAsync(appContext, "SMS Sent", data);
            if (model.getThreadId() != -1L) {
                StringUtils.postStatusEvent(
                        new AppEvent(model, AppEvent.AppEventType.UPDATE_MESSAGE));
            }

            // The same notifyRetry report as on failure, without a notification.
            recordRetry(appContext, model.getThreadId(), messageId, false, false);
            // Sends an extra "App Shared" analytics event when the message text contains either
            // share string.
            if (appContext != null && model.getText() != null &&
                    (model.getText().contains(appContext.getString(R.string
                            .share_text)) || model.getText().contains(context.getString(R.string.short_share_text)))) {
                StringUtils.sendAnalyticsAsync(appContext, "App Shared", new JSONObject());
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            logWarningAsync(appContext, "SentReceiver: Number format exception");
        }
    }
}
