/*
 * Shared handling for incoming-message receivers. handleIncomingMessage takes a parsed message and
 * its thread and reads archive, link-preview and mute settings from preferences. It then runs the
 * spam check against stored spam entries and hash filters, sets the message's inbox type,
 * broadcasts the message to the app's own IPC action, decides on a notification and starts
 * MessagePostProcessService. The DAOs and data source must be set through MessageReceiverInjector
 * before isSpam runs. The static debugLog string is shared by every instance, grows with each
 * notification decision and is persisted through saveLog.
 */
package sms.receiver;

import io.reactivex.Completable;

import app.chat.tasks.EmojiTextQuery;
import app.core.AppConstants;
import app.core.ErrorReporter;
import app.core.SmsNotificationManager;
import app.core.Utils;
import app.dao.mixeddb.SpamFilterDao;
import app.dao.mixeddb.SpamEntryDao;
import app.di.ServiceInjector;
import app.messaging.SharedPreferenceManagerBase;
import app.utils.ActivityTracker;
import app.utils.Logger;
import app.utils.MChatPreferences;
import app.util.AiServiceLauncher;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.prirara.chat.sms.AndroidApplication;
import com.prirara.chat.sms.data.persistance.savedthreadsdb.SavedThreadsDatabase;
import com.prirara.chat.sms.domain.entities.MessagesDataSource;
import com.prirara.chat.sms.domain.entities.models.ContactModel;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;
import com.prirara.chat.sms.domain.entities.persistance.mixeddb.SpamEntry;
import com.prirara.chat.sms.domain.entities.persistance.mixeddb.SpamFilter;
import com.prirara.chat.sms.domain.entities.persistance.savedthreadsdb.SavedThread;
import com.prirara.chat.sms.domain.services.MessagePostProcessService;
import com.prirara.chat.sms.presentation.chat.composer.BaseComposerActivity;

import event.AppEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.reactivex.schedulers.Schedulers;

/**
 * Dependencies live in package-private fields that MessageReceiverInjector fills; getLogTag is the
 * only abstract member.
 */
public abstract class MessageReceiverBase extends BroadcastReceiver {
    /**
     * This field is static, so all instances share it. sendNotification appends a marker for each
     * branch it takes, and saveLog stores the whole accumulated string each time.
     */
    public static String debugLog;
    protected ServiceInjector subscription;
    EmojiTextQuery notifier;

    /**
     * In isSpam, its isNotEmpty result chooses between in-memory thread lookups and the
     * saved-threads database.
     */
    MessagesDataSource dataSource;

    /**
     * isSpam queries it once per thread contact, and SpamEntry.insertSpamEntry writes to it when a
     * filter hash matches.
     */
    SpamEntryDao threadStore;

    /**
     * isSpam looks this up by the anonymized hash of the message text.
     */
    SpamFilterDao spamFilterSource;

    /**
     * Clears the foreground flag only when the context is the AndroidApplication itself. Any other
     * context, or an exception, leaves the flag unchanged.
     */
    protected void setForegroundState(Context context) {
        try {
            if (context instanceof AndroidApplication) {
                ((AndroidApplication) context).setInForeground(false);
            }
        } catch (Exception e) {
        }
    }


    /**
     * Returns true when the sender number matches a non-empty entry in the blocked-contacts list
     * from preferences. The number is normalized first, and the raw number is used if
     * normalization gives null. Any exception, including one from a null list, yields false.
     */
    protected boolean isFromContact(Context context, MessageModel message) {
        try {
            SharedPreferenceManagerBase preferenceManagerBase = SharedPreferenceManagerBase.getInstance(context);
            JsonArray contactsList = preferenceManagerBase.getBlockedContacts();
            String msgNumber = message.getSenderNumber();
            msgNumber = Utils.normalizePhoneNumber(context, msgNumber);
            msgNumber = msgNumber != null ? msgNumber : message.getSenderNumber();
            for (int i = 0; i < contactsList.size(); i++) {
                String blockedNumber = contactsList.get(i).getAsString();
                if (!TextUtils.isEmpty(blockedNumber) && blockedNumber.equals(msgNumber))
                    return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns true in two cases: a stored SpamEntry matches the thread id or a normalized contact
     * phone, or else a SpamFilter matches the hash of the message text. In the second case a
     * non-group thread is also recorded as spam, then either announced by event or marked deleted
     * in saved threads, and its inbox type is set to 1. An exception during that recording is
     * swallowed and the result stays true; an exception anywhere else returns false.
     */
    protected boolean isSpam(Context context, MessageModel message, ThreadModel thread) {

        List<SpamEntry> spamEntries = new ArrayList<>();
        boolean isSpam = false;
        try {
            for (ContactModel contactModel : thread.getContacts()) {
                String phone = Utils.normalizePhoneNumber(context, contactModel.getPhoneNumber());
                // blockingGet makes each contact's query synchronous on the caller's thread.
                spamEntries.addAll(threadStore.getByThreadIdOrPhone(thread.getThreadId(), phone).blockingGet());
            }
            if (spamEntries.size() <= 0) {
                String hash = Utils.anonymizeText(message.getText());
                SpamFilter spamFilter = Utils.isNullOrBlank(hash) ? null : spamFilterSource.getByHash(hash).blockingGet();
                // A blank hash skips the filter lookup, so the message counts as not spam.
                if (spamFilter == null)
                    return isSpam;

                try {
                    boolean isGroupMessage;

                    // When data is loaded, threadExists decides isGroupMessage; otherwise
                    // Utils.isGroupConversation is asked with the message's thread id.
                    if (dataSource.isNotEmpty()) {
                        isGroupMessage = dataSource.threadExists(thread);
                    } else {
                        isGroupMessage = Utils.isGroupConversation(context, message.getThreadId());
                    }

                    if (!isGroupMessage) {
                        SpamEntry.insertSpamEntry(context, thread, threadStore);

                        if (dataSource.isNotEmpty()) {
                            // The event carries the thread's previous inbox type under inboxType
                            // and its id under th_id, both as Long. Both are read before
                            // setInboxType(1) below.
                            Map<String, Long> datum = new HashMap<>();
                            long threadId = thread.getInboxType();
                            datum.put("inboxType", threadId);
                            threadId = thread.getThreadId();
                            datum.put("th_id", threadId);
                            Utils.postStatusEvent(new AppEvent(datum, AppEvent.AppEventType.MARKED_AS_SPAM_FROM_MESSAGE_RECEIVER));
                        } else {
                            SavedThreadsDatabase.getInstance(context).markThreadDeleted(message.getThreadId());
                        }

                        thread.setInboxType(1);
                    }
                } catch (Exception ignore) {

                }
            }
            // Reached both when stored entries were found and after a filter match, whether or not
            // the recording step succeeded.
            isSpam = true;
        } catch (Exception ignore) {

        }
        return isSpam;
    }

    /**
     * Packs the message, the default-app flag and the notification flag into an intent for
     * MessagePostProcessService. The subscription extra is added only for a real id, since -1
     * means none. The service is started only if the intent resolves.
     */
    protected void startPostProcessing(Context context, int subId, MessageModel message, boolean isDefaultApp, boolean showNotification) {
        Intent stickyIntent = Build.VERSION.SDK_INT >= 26 ?
                new Intent(context, MessagePostProcessService.class) : new Intent(context, MessagePostProcessService.class);

        stickyIntent.putExtra("default", isDefaultApp);
        stickyIntent.putExtra("message", message);
        stickyIntent.putExtra("show_notif", showNotification);

        if (subId != -1)
            stickyIntent.putExtra("subscription", subId);

/**
 * The following block is the service initiation mechanism based on the Android SDK version.
 */
        if (Build.VERSION.SDK_INT >= 26) {
            // On API 26 and above, a failing startService is logged and swallowed; below that
            // level an exception propagates to the caller.
            try {
                if (Utils.canResolveIntent(context, stickyIntent)) {
                    context.startService(stickyIntent);
                }
            } catch (Exception e) {
                Logger.logDebug(getLogTag(), "Notification service could not be started");
                e.printStackTrace();
            }
        } else {
            if (Utils.canResolveIntent(context, stickyIntent)) {
                context.startService(stickyIntent);
            }
        }

    }

    /**
     * The order matters: settings are read first, then the spam check fixes the inbox type, and
     * only then is the message broadcast, notified and post-processed. This way each consumer sees
     * the final spam flag and inbox type. A failure in a preference step is logged in the
     * background and falls back to not archived and not muted.
     */
    protected void handleIncomingMessage(Context context, Intent intent, MessageModel message, ThreadModel thread) {
        SharedPreferenceManagerBase sharedPreferenceHelper = SharedPreferenceManagerBase.getInstance(context);
        boolean isConversationArchived;
        try {
            String[] ids = sharedPreferenceHelper.getArchives();

            // Archive ids are stored as strings, so the thread id is compared in string form; for
            // example, thread 42 matches "42".
            isConversationArchived = ids != null && Arrays.asList(ids).contains(message.getThreadId() + "");
        } catch (Exception e) {
            logInBackground(context, "Archives retrieval step:" + e.getLocalizedMessage());
            ErrorReporter.logThrowable(e, "Archives retrieval step");
            isConversationArchived = false;
        }

        try {
            message.setLinkPreviewEnabled(sharedPreferenceHelper.isLinkPreviewEnabled());
        } catch (Exception e) {
            logInBackground(context, "Link preview enabled retrieval step:" + e.getLocalizedMessage());
            ErrorReporter.logThrowable(e, "Link preview enabled retrieval step");
        }

        boolean isNotificationDisabled;
        try {
            Set<Long> mutedThreadIds;
            // While hasReachedLimit reports false, muted ids are copied from the saved-threads
            // database into preferences and the migration is recorded. After that they are read
            // from preferences.
            if (!sharedPreferenceHelper.hasReachedLimit(242, "muted_thread_ids")) {
                SavedThreadsDatabase savedThreadsDatabase = SavedThreadsDatabase.getInstance(context);
                mutedThreadIds = SavedThread.getIds(savedThreadsDatabase.getNotifiedThreads());
                for (Long id : mutedThreadIds) {
                    sharedPreferenceHelper.setMessageThread(id, true);
                }
                sharedPreferenceHelper.saveMigrationData(266, "muted_thread_ids");
            } else {
                mutedThreadIds = sharedPreferenceHelper.getMessageThreadSet();
            }
            // Being in the muted set only suppresses the notification; the broadcast and
            // post-processing still happen.
            isNotificationDisabled = mutedThreadIds.contains(message.getThreadId());
        } catch (Exception e) {
            logInBackground(context, "Spam retrieval step:" + e.getLocalizedMessage());
            ErrorReporter.logThrowable(e, "Spam retrieval step");
            isNotificationDisabled = false;
        }

        final boolean isSpamThread = isSpam(context, message, thread);
        message.setSpam(isSpamThread);

        // Spam takes priority over archive, so a spam message in an archived thread gets inbox
        // type 1, not 2.
        if (isSpamThread)
            message.setInboxType(1);
        else if (isConversationArchived)
            message.setInboxType(2);
        else
            message.setInboxType(0);

        // The broadcast is limited to this app's package, and it carries the message after its
        // spam flag and inbox type are set.
        Intent pingIntent = new Intent(AiServiceLauncher.getIpcAction(context));
        pingIntent.setPackage(context.getPackageName());
        pingIntent.putExtra("inter_process_communication_type", AppConstants.SmartFeature.MESSAGE_RECEPTION);
        pingIntent.putExtra("process_owner", "sticky");
        pingIntent.putExtra("message", message);
        context.sendBroadcast(pingIntent);

        boolean isNotificationSent = sendNotification(context, thread, message, isConversationArchived, isNotificationDisabled, isSpamThread);

        // -1 is the fallback when the intent has no subscription extra.
        int subId = intent.getIntExtra("subscription", -1);
        // isDefaultApp is always passed as true from this path.
        startPostProcessing(context, subId, message, true, isNotificationSent);
        Logger.logInfo(getLogTag(), "Bus fire for EventType.MESSAGE id:" + message.getThreadId());

        try {
            // This step runs last and its failures are ignored, so it cannot affect the
            // notification or post-processing already done.
            sharedPreferenceHelper.addTutorialUpdate(message.getThreadId());
        } catch (Exception ignored) {

        }
    }

    /**
     * Runs without waiting on the IO scheduler, so recording an error does not block the
     * receiver's thread.
     */
    private void logInBackground(Context context, String txt) {
        Completable.fromAction(() -> persistLog(context, txt)).subscribeOn(Schedulers.io()).subscribe();
    }

    private static void persistLog(Context context, String txt) {
        try {
            MChatPreferences.getInstance(context).recordRecErr(txt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected abstract String getLogTag();

    /**
     * Returns false when the notification is suppressed: the thread is open and unpaused in a
     * composer or no activity is tracked, the thread is spam, or it is muted. Otherwise it
     * notifies and returns true, and a caught Throwable also yields true. Before any suppression
     * check, the thread is marked as created from a notification, its unread count rises by one
     * and its contacts are filled from the message.
     */
    private boolean sendNotification(Context context, ThreadModel thread, MessageModel message, boolean isConversationArchived, boolean isDisabled, boolean isSpam) {
        try {
            thread.setCreatedFromNotification(true);
            thread.setUnreadCount(thread.getUnreadCount() + 1);
            // Message contacts, when present, replace the thread's contacts. Otherwise a contact
            // is built from the sender number, and the message's list, if not null, is refilled
            // from the thread's.
            if (message.getContactModels() != null && message.getContactModels().size() > 0) {
                thread.getContacts().clear();
                thread.getContacts().addAll(message.getContactModels());
            } else {
                ContactModel contactModel = null;
                if (message.getSenderNumber() != null && !message.getSenderNumber().isEmpty()) {
                    contactModel = new ContactModel();
                    contactModel.setPhoneNumber(message.getSenderNumber());
                    thread.addContacts(contactModel);
                    thread.setPhoneNumber(message.getSenderNumber());
                }
                if (message.getPersonName() != null) {
                    thread.setAddress(message.getPersonName());
                    if (null != contactModel) {
                        contactModel.setDisplayName(message.getPersonName());
                    }
                } else {
                    thread.setAddress(message.getSenderNumber());
                }
                if (null != contactModel) {
                    contactModel.setContactUri(message.getContactImage());
                }
                if (message.getContactModels() != null) {
                    message.getContactModels().clear();
                    message.getContactModels().addAll(thread.getContacts());
                }
            }


            // sCurrentThreadId and sIsChatActivityPaused are static state of MessagesDataSource.
            // If the foreground activity is not a composer, the notification goes ahead even for
            // the current thread.
            if (message.getThreadId() == MessagesDataSource.sCurrentThreadId && !MessagesDataSource.sIsChatActivityPaused) {
                debugLog += "Chat is active";
                saveLog(context, false);
                Activity foregroundActivity = ActivityTracker.getCurrentActivity();
                if (foregroundActivity != null && !(foregroundActivity instanceof BaseComposerActivity)) {
                    debugLog += "+NOT instance of BaseComposerActivity;Activity:" + ActivityTracker.getCurrentActivity();
                    saveLog(context, false);
                } else {
                    debugLog += "+instance of BaseComposerActivity";
                    saveLog(context, false);
                    return false;
                }
            }

            if (isSpam) {
                debugLog += "Thread marked as spam";
                saveLog(context, false);
                return false;
            }

/**
 * Code segment to enable smart reply for the message.
 */
            int threadId = (int) thread.getThreadId();
            String messageBody = message.getSmsBody();
            // Smart reply is requested only for a non-blank body, and its result tells
            // SmsNotificationManager whether to delay the notification for this thread.
            boolean isLoadingSmartMessages =
                    !Utils.isNullOrBlank(messageBody) && AiServiceLauncher.dispatchMessage(
                            context,
                            AppConstants.SmartFeature.SMART_REPLY,
                            messageBody,
                            thread.getThreadId(),
                            threadId,
                            "notification");


            // threadId here is the thread's long id narrowed to int, the same value later given to
            // notifyMessageCompat.
            SmsNotificationManager.setDelayed(threadId, isLoadingSmartMessages);


            // This runs before the mute check, so a muted thread's saved entry is still updated
            // when another app is on top and the thread is not archived.
            if (Utils.isOtherAppOnTop(context) && !isConversationArchived) {
                SavedThreadsDatabase.updateSavedThreadsInBackground(context.getApplicationContext(), thread, messageBody, 1, message.getDate());
            }

            if (isDisabled) {
                debugLog += "Notification is disabled";
                saveLog(context, false);
                return false;
            }

            debugLog += "Notified";
            saveLog(context, false);
            SmsNotificationManager.notifyMessageCompat(context, thread, message, threadId, null, null, true, false, isConversationArchived);

        } catch (Throwable e) {
            ErrorReporter.logThrowable(e, "Throw inside notification sending system");
        }
        return true;
    }

    /**
     * Always stores the current debugLog text, and with isPastEvent it also saves that text as the
     * code record. Every call in this class passes false.
     */
    protected void saveLog(Context context, boolean isPastEvent) {
        try {
            MChatPreferences preferenceHelper = MChatPreferences.getInstance(context);
            preferenceHelper.saveTextL(debugLog);
            if (isPastEvent)
                preferenceHelper.setCodeRecord(debugLog);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
