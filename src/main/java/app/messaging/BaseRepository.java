/*
 * Builds a plain-text diagnostic report covering messaging logs, telephony and network state,
 * stored preference logs and subscription data, and saves per-recipient thread status rows.
 * logAdditionalInfo wraps buildDebugReport in a lazy RxJava Single, so the report is built only
 * when the Single is subscribed, on whatever scheduler the caller picks. buildDebugReport reads
 * static receiver fields, two preference stores, TelephonyManager and ConnectivityManager. It
 * writes each item through appendLogEntry, which adds a "label: value" line and also sends it to
 * the debug logger. updateStatus and updateThreadOpen build a key from the sorted, concatenated
 * normalized recipient numbers, shift the thread id and the time by a stored offset, and save
 * status "2" or "3" respectively.
 */
package app.messaging;

import androidx.core.content.ContextCompat;
import io.reactivex.Single;


import sms.receiver.MessageReceiverBase;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;


import com.prirara.chat.sms.data.persistance.savedthreadsdb.SavedThreadsDatabase;
import com.prirara.chat.sms.domain.entities.MessagesDataSource;
import com.prirara.chat.sms.domain.entities.models.ContactModel;
import com.prirara.chat.sms.domain.entities.persistance.savedthreadsdb.SavedThread;
import com.prirara.chat.sms.domain.receivers.SmsDeliveredToContactReceiver;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.core.RcsDatabaseHelper;
import app.core.StringUtils;

import app.utils.Logger;
import app.utils.MChatPreferences;
import app.utils.RetryLogManager;
import app.utils.SimInfo;

/**
 * The class declares no abstract methods; a subclass changes the report only by overriding
 * getMessagesDataSource.
 */
public abstract class BaseRepository {

    private static final String TAG = "BaseRepository";

    /**
     * The base version returns null, and buildDebugReport checks for null before each use, so
     * without an override the thread-stats and draft-count lines are left out. The report calls
     * this method up to four times, so an override should return the same instance each time.
     */
    public MessagesDataSource getMessagesDataSource() {
        return null;
    }

    /**
     * Compares this app's package name with the default SMS package that StringUtils reports. A
     * null default package gives false through equals. Any Exception or Error thrown along the way
     * is printed and also gives false.
     */
    public boolean isDefaultSmsHandler(Context context) {
        try {
            String packageName = context.getPackageName();
            String defaultSmsApp = StringUtils.getDefaultSmsPackage(context);
            return packageName.equals(defaultSmsApp);
        } catch (Exception | Error e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Single.fromCallable runs buildDebugReport only on subscription and emits its string as the
     * success value. Because buildDebugReport catches Exception itself and returns "", those
     * failures arrive as an empty report, not as an error signal.
     */
    @SuppressLint("MissingPermission")
    public Single<String> logAdditionalInfo(Context context) {
        return Single.fromCallable(() -> buildDebugReport(context));
    }


    /**
     * Reads every source in a fixed order and appends to one builder. The outer catch turns any
     * Exception into "", which throws away everything appended so far. Inner try blocks that catch
     * Throwable around the riskier groups mean a failure there drops only that group.
     */
    private String buildDebugReport(Context context) {
        try {
            SharedPreferenceManager sharedPreferenceManager = SharedPreferenceManagerBase.getInstance(context);
            MChatPreferences mChatPreferences = MChatPreferences.getInstance(context);

            // The in-memory static logs come first. When one is null or empty, TextUtils.isEmpty
            // sends the lookup to the copy kept in preferences.
            String messageStatus = MessageReceiverBase.debugLog;
            String statusReport = SmsDeliveredToContactReceiver.lastDeliveryReport;

            if (TextUtils.isEmpty(messageStatus)) {
                messageStatus = mChatPreferences.getSmsReceiverLog();
            }

            if (TextUtils.isEmpty(statusReport)) {
                statusReport = sharedPreferenceManager.getSmsDeliver();
            }

            String lastMARReceptionFailure = mChatPreferences.getRecentErrors();

            int receivingErrCount = mChatPreferences.getRecErrCount();

            String smsError = mChatPreferences.getLastSmsError();
            String mmsError = mChatPreferences.getLastMmsError();
            String lastMmsCompleted = mChatPreferences.getLastMmsCompleted();
            String lastGroupMmsCompleted = mChatPreferences.getLastGroupMmsCompleted();
            String mmsDownloadError = mChatPreferences.getMmsDownloadError();
            String deletedWithTempId = mChatPreferences.getDeletedWithTempId();
            String lastMmsSendingLog = mChatPreferences.getLastMmsSendingLog();
            String lastMmsSendSuccessLog = mChatPreferences.getLastMmsSendSuccessLog();
            String mmsRetryLog = mChatPreferences.getMmsRetryLog();
            String internalLogs = mChatPreferences.getInternalLogs();
            String pendingMessages = mChatPreferences.getPendingMessages();
            // These stay null if the lookup throws, and the report then prints "No
            // info".
            String lastMmsReceived = null;
            String lastGroupMmsReceived = null;
            // These repeat the completed-MMS reads made just above, but inside a guard, and the
            // report prints them under separate labels.
            try {
                lastMmsReceived = mChatPreferences.getLastMmsCompleted();
                lastGroupMmsReceived = mChatPreferences.getLastGroupMmsCompleted();
            } catch (Exception | Error error) {
                Logger.logInfo(TAG, error.getLocalizedMessage());
            }

            String codeRecord = mChatPreferences.getCodeRecord();

            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            String telephoneInfosim1 = "UNSET";
            String telephoneInfosim2 = "UNSET";
            // The position in this list matches the TelephonyManager SIM_STATE constants, UNKNOWN
            // = 0 through CARD_RESTRICTED = 9; for example, state 5 prints "READY". A value
            // outside 0 to 9 makes get throw, and the outer catch then returns an empty report.
            List<String> stateStrings = Arrays.asList(
                    "UNKNOWN",
                    "ABSENT",
                    "PIN_REQUIRED",
                    "PUK_REQUIRED",
                    "NETWORK_LOCKED",
                    "READY",
                    "NOT_READY",
                    "PERM_DISABLED",
                    "CARD_IO_ERROR",
                    "CARD_RESTRICTED");


            // The raw int constant is printed as it is later, with no name mapping.
            int dataState = tm.getDataState();
            int networkType = -1;
            // If this call fails, -1 stays in the "Network type" line and the report is not
            // aborted.
            try {
                networkType = tm.getNetworkType();
            } catch (Exception e) {
                //ignore
            }
            // Stays -1 below API 28 or when no SignalStrength is available; otherwise it holds the
            // level from getLevel.
            int forceStrength = -1;

            String carrierName = tm.getNetworkOperatorName();

            int version = Build.VERSION.SDK_INT;
            int simCount = tm.getPhoneCount();
            // Only exactly two slots count as dual SIM; with any other count, only the SIM 1 state
            // is reported.
            boolean isDualSim = (simCount == 2);
            boolean smsCapable = tm.isSmsCapable();

            boolean isDataConnected = false;
            // API 26 added isDataEnabled and getSimState(int slot). Below it, only the default
            // SIM's state is read and data-enabled is never queried.
            if (version >= 26) {
                try {
                    isDataConnected = tm.isDataEnabled();
                } catch (Exception ignore) {

                }
                telephoneInfosim1 = stateStrings.get(tm.getSimState(0));
                if (isDualSim)
                    telephoneInfosim2 = stateStrings.get(tm.getSimState(1));
                // getSignalStrength is called twice here, once for the null check and once for the
                // level.
                if (version >= 28 && tm.getSignalStrength() != null)
                    forceStrength = tm.getSignalStrength().getLevel();
            } else {
                telephoneInfosim1 = stateStrings.get(tm.getSimState());
            }

            int threadSleepTime = sharedPreferenceManager.getSendDelay();

            boolean appDeviceStatus = isDefaultSmsHandler(context);
            String lastInstall = StringUtils.readInstallFile(context);

            StringBuilder builder = new StringBuilder();
            // The report opens with the internal logs, then the message database mode below.
            appendLogEntry(builder, "Internal Logs", internalLogs != null ? internalLogs : "No info");

            int messageLimit = AppServices.getInstance().getMessageLimit();

            // 1, 2 and 3 map to Simple, Adjusted and Regular; any other value, such as 0, prints
            // "Failed".
            appendLogEntry(builder, "Android Message Database: ", messageLimit == 1 ? "Simple" : messageLimit == 2 ? "Adjusted" : messageLimit == 3 ? "Regular" : "Failed");
            appendLogEntry(builder, "Carrier Name", carrierName == null ? "Unidentified" : carrierName);
            appendLogEntry(builder, "Device", "Language: " + Locale.getDefault().getLanguage());
            // This can still be null when both the static field and the preference are null. An
            // empty string from preferences passes through as an empty value, not as "No logs".
            if (messageStatus != null) {
                appendLogEntry(builder, "SMSReceiver", messageStatus);
            } else {
                appendLogEntry(builder, "SMSReceiver", "No logs");
            }

            if (statusReport != null) {
                appendLogEntry(builder, "SMSDelivered", statusReport);
            } else {
                appendLogEntry(builder, "SMSDelivered", "No logs");
            }

            if (codeRecord != null) {
                appendLogEntry(builder, "Code Received", codeRecord);
            } else {
                appendLogEntry(builder, "Code Received", "No logs");
            }

            // The error count is always printed, while the last reception error line appears only
            // when it is non-null.
            appendLogEntry(builder, "Message Reception Errors Count", receivingErrCount + "");
            if (lastMARReceptionFailure != null)
                appendLogEntry(builder, "Last Message Reception Error", lastMARReceptionFailure);

            if (smsError != null) {
                appendLogEntry(builder, "Last SMS Error", smsError);
            } else {
                appendLogEntry(builder, "Last SMS Error", "No logs");
            }
            if (mmsError != null) {
                appendLogEntry(builder, "Last MMS Error", mmsError);
            } else {
                appendLogEntry(builder, "Last MMS Error", "No logs");
            }

            if (deletedWithTempId != null) {
                appendLogEntry(builder, "Deleted with Temp ID", deletedWithTempId);
            } else {
                appendLogEntry(builder, "Deleted with Temp ID", "No logs");
            }

            // No null check here; StringBuilder.append on a null String writes "null".
            appendLogEntry(builder, "MMS Download Error", mmsDownloadError);

            // The thread-count line appears only when a data source exists and getThreads returns
            // a non-null list.
            if (getMessagesDataSource() != null) {
                List<?> threads = getMessagesDataSource().getThreads(0);
                if (threads != null) {
                    appendLogEntry(builder, "Thread stats", "Fetched : " + threads.size());
                }
            }


            String smsCapability = smsCapable ? "Sms Capable" : "Sms Incapable";

            appendLogEntry(builder, "Telephone Info", "Force Strength: " + forceStrength);
            appendLogEntry(builder, "Telephone Info", "Dual Sim: " + (isDualSim ? "Yes" : "No"));
            appendLogEntry(builder, "Telephone Info", "SIM 1 state: " + telephoneInfosim1);
            if (isDualSim) {
                appendLogEntry(builder, "Telephone Info", "SIM 2 state: " + telephoneInfosim2);
            }

            // Per-SIM carrier and subscription lines go between the SIM state lines and the raw
            // data state.
            appendSimCarrierInfo(context, builder);

            appendLogEntry(builder, "Telephone Info", "Data state " + dataState);
            appendLogEntry(builder, "Telephone Info", "Network type " + networkType);
            appendLogEntry(builder, "Telephone Info", smsCapability);
            // Before API 26 isDataEnabled was never called, so isDataConnected is still false, and
            // this explicit text is shown instead of "Data is not enabled".
            appendLogEntry(builder, "Telephone Info", version >= 26 ? (isDataConnected ? "Data Enabled" : "Data is not enabled") : "Data info not available (pre-Oreo)");
            appendLogEntry(builder, "Telephone Info", AppServices.getInstance().getCapabilityStatus());
            appendNetworkSpeed(context, builder);

            if (getMessagesDataSource() != null) {
                appendLogEntry(builder, "Number of Drafts", String.valueOf(getMessagesDataSource().getDraftsCount(0)));
            }

            appendLogEntry(builder, "SMS Info", appDeviceStatus ? "Default App" : "Not default app");
            appendLogEntry(builder, "Install Details", lastInstall != null ? lastInstall : "No info");
            appendLogEntry(builder, "lastMmsReceived", lastMmsReceived != null ? lastMmsReceived : "No info");
            appendLogEntry(builder, "lastGroupMmsReceived", lastGroupMmsReceived != null ? lastGroupMmsReceived : "No info");
            appendLogEntry(builder, "lastMmsCompleted", lastMmsCompleted != null ? lastMmsCompleted : "No info");
            appendLogEntry(builder, "lastGroupMmsCompleted", lastGroupMmsCompleted != null ? lastGroupMmsCompleted : "No info");
            appendLogEntry(builder, "lastMmsSendingLog", lastMmsSendingLog != null ? lastMmsSendingLog : "No info");
            appendLogEntry(builder, "lastMmsSendSuccessLog", lastMmsSendSuccessLog != null ? lastMmsSendSuccessLog : "No info");

            appendLogEntry(builder, "mmsRetryLog", mmsRetryLog != null ? mmsRetryLog : "No info");

            appendLogEntry(builder, "pendingMessageLog", pendingMessages != null ? pendingMessages : "No info");

            appendLogEntry(builder, "send message delay", String.valueOf(threadSleepTime));

            // The startup logs line appears only when AppServices returns a non-null value.
            String startUpLogs = AppServices.getInstance().getPendingMessage();
            if (startUpLogs != null)
                appendLogEntry(builder, "Startup Logs", startUpLogs);

            // Catching Throwable also covers Errors thrown by these calls, so only the app-version
            // and overlay lines are lost.
            try {

                String internalIncompatibilityErrors = mChatPreferences.getLatestAppVersions();
                if (!StringUtils.isNullOrBlank(internalIncompatibilityErrors))
                    appendLogEntry(builder, "latest app versions", internalIncompatibilityErrors);

                sharedPreferenceManager.isSmsNotificationsEnabled();

                // Settings.canDrawOverlays reports whether the app may draw over other apps,
                // printed as true or false.
                appendLogEntry(builder, "Adv. notification enabled", String.valueOf(Settings.canDrawOverlays(context)));

            } catch (Throwable e) {
                e.printStackTrace();
            }

            String pinnedThread;
            // Migrate pinned threads from the saved threads database once, then read them from preferences
            if (!sharedPreferenceManager.hasReachedLimit(242, "pinned_thread_ids")) {
                // Each pinned id from the saved-threads database is marked protected in
                // preferences, and then a migration marker is saved under the same key. Building
                // the report can therefore change stored state, not only read it.
                Set<Long> pinnedIdsSet = SavedThread.getIds(SavedThreadsDatabase.getInstance(context).getPinnedThreads());
                for (long id : pinnedIdsSet) {
                    sharedPreferenceManager.setProtectedThread(id, true);
                }
                sharedPreferenceManager.saveMigrationData(266, "pinned_thread_ids");
                pinnedThread = pinnedIdsSet.toString();
            } else {
                pinnedThread = sharedPreferenceManager.getProtectedThreadIds().toString();
            }
            // This newline plus the leading newline from appendLogEntry leaves an empty line
            // before each of these three entries.
            builder.append('\n');
            appendLogEntry(builder, "pins :", pinnedThread);
            String pinException = sharedPreferenceManager.getPinExceptionInfo();
            builder.append('\n');
            appendLogEntry(builder, "pinException :", pinException);

            int previewMode = sharedPreferenceManager.getNotificationPreviewMode();
            builder.append('\n');
            appendLogEntry(builder, "previewMode :", String.valueOf(previewMode));

            // Each multi-line log gets a header with an empty status, so label "DraftLogs :"
            // renders as "DraftLogs :: ", and the raw log body follows it. The body is appended
            // directly, so it is not sent to the debug logger, and its getter is called twice,
            // once for the test and once for the append.
            if (!StringUtils.isNullOrBlank(mChatPreferences.getDraftLogs())) {
                builder.append("\n\n");
                appendLogEntry(builder, "DraftLogs :", "");
                builder.append(mChatPreferences.getDraftLogs());
            }

            if (!StringUtils.isNullOrBlank(mChatPreferences.getImageCompressionLogs())) {
                builder.append("\n\n");
                appendLogEntry(builder, "ImageCompressionLogs :", "");
                builder.append(mChatPreferences.getImageCompressionLogs());
            }

            if (!StringUtils.isNullOrBlank(mChatPreferences.getVideoCompressionLogs())) {
                builder.append("\n\n");
                appendLogEntry(builder, "VideoCompressionLogs :", "");
                builder.append(mChatPreferences.getVideoCompressionLogs());
            }

            if (!StringUtils.isNullOrBlank(mChatPreferences.getMmsCarrierSentLogs())) {
                builder.append("\n\n");
                appendLogEntry(builder, "MmsCarrierSentReceiver :", "");
                builder.append(mChatPreferences.getMmsCarrierSentLogs());
            }

            if (!StringUtils.isNullOrBlank(mChatPreferences.getNotificationManagerLogs())) {
                builder.append("\n\n");
                appendLogEntry(builder, "Notification manager :", "");
                builder.append(mChatPreferences.getNotificationManagerLogs());
            }

            if (!StringUtils.isNullOrBlank(mChatPreferences.getMmsDeliveredLogs())) {
                builder.append("\n\n");
                appendLogEntry(builder, "MmsDeliveredReceiver :", "");
                builder.append(mChatPreferences.getMmsDeliveredLogs());
            }

            if (!StringUtils.isNullOrBlank(mChatPreferences.getTransactionLogs())) {
                builder.append("\n\n");
                appendLogEntry(builder, "Transaction :", "");
                builder.append(mChatPreferences.getTransactionLogs());
            }

            if (!StringUtils.isNullOrBlank(mChatPreferences.getSmsCarrierSentLogs())) {
                builder.append("\n\n");
                appendLogEntry(builder, "SmsCarrierSentReceiver :", "");
                builder.append(mChatPreferences.getSmsCarrierSentLogs());
            }

            if (!StringUtils.isNullOrBlank(mChatPreferences.getSmsContactSentLogs())) {
                builder.append("\n\n");
                appendLogEntry(builder, "SmsContactSentReceiver :", "");
                builder.append(mChatPreferences.getSmsContactSentLogs());
            }

            if (!StringUtils.isNullOrBlank(mChatPreferences.getInfoThreadRepositoryLogs())) {
                builder.append("\n\n");
                appendLogEntry(builder, "Info Thread Repository :", "");
                builder.append(mChatPreferences.getInfoThreadRepositoryLogs());
            }

            // Written without appendLogEntry, so this section appears only in the report and not
            // in the debug log.
            String ringtoneStatus = mChatPreferences.getRingtoneStatusLog();
            if (!StringUtils.isNullOrBlank(ringtoneStatus)) {
                builder.append("\n\n");
                builder.append("Ringtone status for last messages:");
                builder.append("\n");
                builder.append(ringtoneStatus);
            }

            // A non-empty set is printed with Set.toString, for example "[12, 40]"; an empty set
            // prints the fallback sentence.
            Set<Long> unreadAddThreadIds = sharedPreferenceManager.getTutorialUpdateIds();
            builder.append("\n\n");
            builder.append("Thread waiting to be marked as unread on messenger adapter UI");
            builder.append("\n");
            if (!unreadAddThreadIds.isEmpty()) builder.append(unreadAddThreadIds);
            else
                builder.append("No thread waiting for an UI update");
            builder.append("\n");
            builder.append("Messenger scrollview position: ");
            // Printed right after the label with no newline in between, so the next entry begins
            // on its own line only because appendLogEntry starts with one.
            builder.append(AppServices.getInstance().getRetryDelay());


            // A second guarded group: a Throwable here is logged through StringUtils, and the
            // lines already appended from this group stay in the report.
            try {

                String parsingErrors = mChatPreferences.getFaultyThreads();
                appendLogEntry(builder, "faulty threads", parsingErrors == null ? "No info" : parsingErrors);

                String sortErrors = mChatPreferences.getSortErrors();
                appendLogEntry(builder, "sortException", sortErrors == null ? "No info" : sortErrors);

                String messageErrors = mChatPreferences.getFetchingMessagesException();
                appendLogEntry(builder, "fetchingMessagesException", messageErrors == null ? "No info" : messageErrors);

                String dataErrors = mChatPreferences.getFetchingThreadsException();
                appendLogEntry(builder, "fetchingThreadsException", dataErrors == null ? "No info" : dataErrors);

                String simExceptionInfo = mChatPreferences.getSimDisplayErrors();
                appendLogEntry(builder, "simDialogException", simExceptionInfo == null ? "No info" : simExceptionInfo);

                // Only PERMISSION_GRANTED prints "Granted"; every other result prints "Denied".
                int statusValue = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS);
                if (statusValue == PackageManager.PERMISSION_GRANTED)
                    appendLogEntry(builder, "Contact Permission", "Granted");
                else
                    appendLogEntry(builder, "Contact Permission", "Denied");

                // These values are not null-checked, so an unset one prints as "null".
                String nonDeleteThreadIds = mChatPreferences.getDeleteThreadIds();
                appendLogEntry(builder, "nonDeleteThreadIds", nonDeleteThreadIds);

                String timesInconsistency = mChatPreferences.getWrongTimes();
                appendLogEntry(builder, "wrongTimes", timesInconsistency);

                // Adds the wall-clock time in epoch milliseconds at the moment the report was
                // built, so it can be compared with times in other entries.
                long currentTime = System.currentTimeMillis();
                appendLogEntry(builder, "currentTime", currentTime + "");

                String imageLoadingFailedFor = AppServices.getInstance().describeRecent();
                appendLogEntry(builder, "image loading failed for: ", imageLoadingFailedFor);

                // Each underscore rule starts with two newlines, which leaves an empty line
                // between sections.
                builder.append("\n\n__________________________________\n");
                String perfWorkflowLog = mChatPreferences.getPerfWarnings();
                appendLogEntry(builder, "PerformanceWorkflow", perfWorkflowLog);

                builder.append("\n\n__________________________________\n");
                String notifWorkflowLog = mChatPreferences.getNotifWarnings();
                appendLogEntry(builder, "NotificationWorkflow", notifWorkflowLog);

                builder.append("\n\n__________________________________\n");
                String notifExceptions = mChatPreferences.getNotifErrors();
                appendLogEntry(builder, "NotificationExceptions", notifExceptions);


            } catch (Throwable e) {
                StringUtils.logError(TAG, e);
            }

            // The subscription section comes last and has its own guard, so a failure there leaves
            // the rest of the report intact.
            appendSubscriptionLogs(builder, sharedPreferenceManager);

            return builder.toString();


        } catch (Exception e) {
            // Only Exceptions reach here; an Error from an unguarded step escapes through the
            // Single as an error.
            return "";
        }

    }


    /**
     * Writes a subscription section between two underscore rules. The header text follows the
     * first rule directly, because it is appended without appendLogEntry. Null cached values are
     * replaced with "", so those lines show an empty value rather than "null". A Throwable is
     * logged and leaves the section cut short, with no closing rule.
     */
    private void appendSubscriptionLogs(StringBuilder builder, SharedPreferenceManager sharedPreferenceManager) {
        try {
            builder.append("\n\n__________________________________\n");
            builder.append("In App Subscription Logs");
            appendLogEntry(builder, "Subscribed Product Count", AppServices.getInstance().getSubscriptionId() + "");
            appendLogEntry(builder, "Subscribed SKU", AppServices.getInstance().getSmsCenter());
            appendLogEntry(builder, "Order ID", AppServices.getInstance().getMmsApn());
            appendLogEntry(builder, "Purchase Token", AppServices.getInstance().getWapUrl());
            appendLogEntry(builder, "IAS Server Logs", AppServices.getInstance().getMmsTemplate());
            appendLogEntry(builder, "Live Data Purchase Status Log", AppServices.getInstance().getMmsSubject());
            appendLogEntry(builder, "Acknowledge Status", AppServices.getInstance().getMmsMessageId());

            String cachedOrderId = sharedPreferenceManager.getLastSubOrderId();
            if (cachedOrderId == null) {
                cachedOrderId = "";
            }

            appendLogEntry(builder, "Order ID in cache", cachedOrderId);

            String cachedToken = sharedPreferenceManager.getPurchaseToken();

            if (cachedToken == null) {
                cachedToken = "";
            }

            appendLogEntry(builder, "Purchase token in cache", cachedToken);


            builder.append("\n\n__________________________________\n");
        } catch (Throwable e) {
            StringUtils.logError(TAG, e);
        }
    }

    /**
     * A null array adds nothing. For each slot, the carrier line appears only when a carrier name
     * exists, while the subscription id line is always written. A null element throws, which stops
     * the loop, but the lines for earlier slots stay in the report.
     */
    private void appendSimCarrierInfo(Context context, StringBuilder builder) {
        try {
            SimInfo[] simInfo = RetryLogManager.getInstance().getRetryItems();
            if (simInfo != null) {
                for (int i = 0; i < simInfo.length; i++) {
                    SimInfo simInfo1 = simInfo[i];
                    String simSlotName = simInfo1.getSlotName();
                    if (simInfo1.getCarrierName() != null) {
                        appendLogEntry(builder, "Telephone Info", "SIM " + simSlotName + " carrier: " + simInfo1.getCarrierName());
                    }
                    appendLogEntry(builder, "Telephone Info", "SIM " + simSlotName + " sub id: " + simInfo1.getSubscriptionId());
                }
            }
        } catch (Exception e) {
            StringUtils.logError(TAG, e);
        }
    }

    /**
     * Produces two speed lines in every case: the platform's estimated link bandwidth in kbps, a
     * "NetworkCapabilities null" marker when no capabilities are returned, or the exception
     * message if a lookup throws.
     */
    private void appendNetworkSpeed(Context context, StringBuilder builder) {
        try {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network nw = connMgr.getActiveNetwork();
            NetworkCapabilities nwc = connMgr.getNetworkCapabilities(nw);
            if (nwc != null) {
                int downSpeed = nwc.getLinkDownstreamBandwidthKbps();
                int upSpeed = nwc.getLinkUpstreamBandwidthKbps();
                appendLogEntry(builder, "Telephone Info", "Download Speed(kbps): " + downSpeed);
                appendLogEntry(builder, "Telephone Info", "Upload Speed(kbps): " + upSpeed);
            } else {
                appendLogEntry(builder, "Telephone Info", "Download Speed(kbps): " + "NetworkCapabilities null");
                appendLogEntry(builder, "Telephone Info", "Upload Speed(kbps): " + "NetworkCapabilities null");
            }
        } catch (Exception exception) {
            appendLogEntry(builder, "Telephone Info", "Download Speed(kbps): " + exception.getLocalizedMessage());
            appendLogEntry(builder, "Telephone Info", "Upload Speed(kbps): " + exception.getLocalizedMessage());
        }
    }

    /**
     * Each entry starts with a newline, so entries never run together. For example, state "send
     * message delay" with status "5" appends "\nsend message delay: 5" and logs "send message
     * delay: 5". A null status appears as "null" in both places.
     */
    private void appendLogEntry(StringBuilder builder, String state, String status) {
        builder.append("\n");
        builder.append(state);
        builder.append(": ");
        builder.append(status);
        Logger.logDebug(TAG, state + ": " + status);
    }

    /**
     * Builds a key that does not depend on contact order. If two contacts normalize to "+15550002"
     * and "+15550001", the numbers are sorted and concatenated into "+15550001+15550002". If any
     * number fails to normalize, the array becomes null and nothing is saved for the group. With
     * no contacts, the caller's own number is used instead, and a null number returns before
     * anything is written.
     */
    public void updateStatus(Context context, String myNumber, long threadId, ArrayList<ContactModel> contactModels) {
        String recipients = null;
        if (contactModels != null && contactModels.size() > 0) {
            String[] sortedNumbers = new String[contactModels.size()];
            int index = 0;
            for (int i = 0, len = contactModels.size(); i < len; i++) {
                String fullNumber = StringUtils.normalizePhoneNumber(context, contactModels.get(i).getPhoneNumber());
                if (fullNumber != null) {
                    sortedNumbers[index++] = fullNumber;
                } else {
                    sortedNumbers = null;
                    break;
                }
            }

            if (sortedNumbers != null) {
                try {
                    if (index != contactModels.size()) {
                        sortedNumbers = Arrays.copyOf(sortedNumbers, sortedNumbers.length);
                    }
                    Arrays.sort(sortedNumbers);
                    StringBuilder builder = new StringBuilder();
                    for (String num : sortedNumbers) {
                        builder.append(num);
                    }
                    recipients = builder.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else {
            if (myNumber == null) {
                return;
            }
            recipients = StringUtils.normalizePhoneNumber(context, myNumber);
        }
        long timeOffset = 0L;
        // A threadId of 0 or a null key skips the save. A stored offset of -1 means no offset is
        // set, so 0 is used. For example, thread 7 with offset 1000 at time T is saved as thread
        // 1007 with time T + 1000 and status "2".
        if (threadId != 0 && recipients != null) {
            RcsDatabaseHelper rcsDatabaseHelper = RcsDatabaseHelper.getInstance(context);
            long savedOffset = SharedPreferenceManagerBase.getInstance(context).getOTime();
            if (savedOffset != -1L) {
                timeOffset = savedOffset;
            }
            rcsDatabaseHelper.saveStatus(recipients, threadId + timeOffset, System.currentTimeMillis() + timeOffset, "2");
        }
    }


    /**
     * Follows the same key and offset rules as updateStatus but saves status "3", and its sort
     * step has no try block, so an exception there reaches the caller.
     */
    public void updateThreadOpen(Context context, String myNumber, long threadId, ArrayList<ContactModel> contactModels) {
        String recipients = null;
        if (contactModels != null && contactModels.size() > 0) {
            String[] sortedNumbers = new String[contactModels.size()];
            int index = 0;
            for (ContactModel contactModel : contactModels) {
                String fullNumber = StringUtils.normalizePhoneNumber(context, contactModel.getPhoneNumber());
                if (fullNumber != null) {
                    sortedNumbers[index++] = fullNumber;
                } else {
                    sortedNumbers = null;
                    break;
                }
            }

            if (sortedNumbers != null) {
                Arrays.sort(sortedNumbers);
                StringBuilder builder = new StringBuilder();
                for (String num : sortedNumbers) {
                    builder.append(num);
                }
                recipients = builder.toString();

            }

        } else {
            if (myNumber == null) {
                return;
            }
            recipients = StringUtils.normalizePhoneNumber(context, myNumber);
        }
        long timeOffset = 0L;
        if (threadId != 0 && recipients != null) {
            RcsDatabaseHelper rcsDatabaseHelper = RcsDatabaseHelper.getInstance(context);
            long savedOffset = SharedPreferenceManagerBase.getInstance(context).getOTime();
            if (savedOffset != -1L) {
                timeOffset = savedOffset;
            }
            // The thread id and the current time are shifted by the same offset, so rows stay
            // consistent with those written by updateStatus.
            rcsDatabaseHelper.saveStatus(recipients, threadId + timeOffset, System.currentTimeMillis() + timeOffset, "3");
        }
    }

}
