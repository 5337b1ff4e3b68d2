/*
 * Reads SMS and MMS conversations from the Android Telephony providers and turns their rows into
 * MessageModel and ThreadModel objects. It also sends texts and media and schedules future sends
 * through AlarmManager. For media, it splits the items into MMS-sized groups, compresses each part
 * and queues the parts on one single-thread worker. It keeps block, spam, archive and template
 * flags in preferences and in DAOs. Many public methods only wrap a private helper or a nested
 * ObservableSource in Observable.defer or fromCallable, so the work runs when and where the caller
 * subscribes, and the nested sources reach the repository's state through the static accessors at
 * the end. A media send flows from a source through splitMediaGroups and filterFittingMedia into
 * sendMedias, sendBatch, sendMms, sendMessagePart and buildMmsParts, with shared int[] counters
 * keeping groups in order; settings are copied into fields asynchronously from the constructor, so
 * getters return defaults until that load ends.
 */
package com.prirara.chat.sms.data;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.RequestManager;
import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.prirara.chat.sms.common.ContactConflictException;
import com.prirara.chat.sms.data.persistance.savedthreadsdb.SavedThreadsDatabase;
import com.prirara.chat.sms.data.threadrepository.BaseThreadRepository;
import com.prirara.chat.sms.data.threadrepository.AndroidThreadRepository;
import com.prirara.chat.sms.domain.entities.DataListBeanBase;
import com.prirara.chat.sms.domain.entities.MessagesDataSource;
import com.prirara.chat.sms.domain.entities.models.ContactModel;
import com.prirara.chat.sms.domain.entities.models.LocationModel;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.entities.models.MmsModel;
import com.prirara.chat.sms.domain.entities.models.ScheduleModel;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;
import com.prirara.chat.sms.domain.entities.models.TileModelBase;
import com.prirara.chat.sms.domain.entities.persistance.mixeddb.PendingMessage;
import com.prirara.chat.sms.domain.entities.persistance.mixeddb.PreviewEntry;
import com.prirara.chat.sms.domain.entities.persistance.mixeddb.RetryEntry;
import com.prirara.chat.sms.domain.entities.persistance.mixeddb.SpamEntry;
import com.prirara.chat.sms.domain.entities.persistance.savedthreadsdb.SavedThread;
import com.prirara.chat.sms.domain.receivers.AlarmReceiver;
import com.prirara.chat.sms.domain.services.MessageSendingService;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

import timber.log.Timber;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import app.analytics.GlideAccess;
import app.chat.thread.ChatPresenterBase;
import app.core.BadgeManager;
import app.core.ErrorReporter;
import app.core.MediaDimensions;
import app.core.RcsDatabaseHelper;
import app.core.StringUtils;
import app.core.ThreadGuard;
import app.core.Utils;
import app.dao.mixeddb.PendingMessageDao;
import app.dao.mixeddb.PreviewEntryDao;
import app.dao.mixeddb.RetryEntryDao;
import app.dao.mixeddb.SpamEntryDao;
import app.dao.mixeddb.SpamFilterDao;
import app.imagecompress.ImageCompressor;
import app.location.SharingShortcutsManager;
import app.messaging.AppServices;
import app.messaging.SharedPreferenceManager;
import app.messaging.SharedPreferenceManagerBase;
import app.utils.ColorUtils;
import app.utils.Logger;
import app.utils.MChatPreferences;
import app.utils.SimInfo;
import app.utils.SimManager;
import app.video.VideoCompressor;
import core.MmsConfig;
import core.broadcast.MessageBody;
import event.AppEvent;
import messaging.model.MediaMessage;
import messaging.model.Message2;
import messaging.model.MessageContent;
import prefs.ContactCache;
import utils.MessageUtils;
import utils.UriUtils;

public class ChatRepository extends BaseThreadRepository {

    private static Scheduler.Worker sharedEmitter;
    private static final String[] APN_PROJECTION = {"mmsc", "mmsproxy", "mmsport"};
    // Column projections; the *_ADJUSTED variants also expose dates stored in milliseconds as seconds.
    static final String[] SMS_PROJECTION_SUB_ID = {"_id", "thread_id", "address", "address", "body", "date", "date_sent", "type", "read",
            "seen", "status", "reply_path_present", "sub_id", "transport_type", "ct_cls", "msg_box", "d_tm"};
    /**
     * The extra entry injects an expression into the select list. It yields date again plus
     * custom_adjusted_date, which divides date by 1000 when date has more digits than the current
     * seconds timestamp. For example, 1700000000123 (13 digits against 10) becomes 1700000000,
     * while 1700000000 stays as it is, so rows stored in seconds and in milliseconds sort together
     * under "custom_adjusted_date DESC". A provider that rejects the expression throws, and the
     * loaders then retry with a plain projection sorted by normalized_date.
     */
    static final String[] SMS_PROJECTION_SUB_ID_ADJUSTED = {"_id", "thread_id", "address", "address", "body", "date",
            "date, CASE WHEN length(cast(date as text)) > length(strftime('%s', 'now')) THEN date/1000 ELSE date END AS custom_adjusted_date",
            "date_sent", "type", "read", "seen", "status", "reply_path_present", "sub_id", "transport_type", "ct_cls",
            "msg_box", "d_tm"};
    /**
     * Same columns as SMS_PROJECTION_SUB_ID, but the slot comes from sim_id. The loaders pick the
     * sim_id variants only when a probe query finds rows with sim_id set.
     */
    static final String[] SMS_PROJECTION_SIM_ID = {"_id", "thread_id", "address", "address", "body", "date", "date_sent", "type", "read",
            "seen", "status", "reply_path_present", "sim_id", "transport_type", "ct_cls", "msg_box", "d_tm"};
    static final String[] SMS_PROJECTION_SIM_ID_ADJUSTED = {"_id", "thread_id", "address", "address", "body", "date",
            "date, CASE WHEN length(cast(date as text)) > length(strftime('%s', 'now')) THEN date/1000 ELSE date END AS custom_adjusted_date",
            "date_sent", "type", "read", "seen", "status", "reply_path_present", "sim_id", "transport_type", "ct_cls",
            "msg_box", "d_tm"};
    /**
     * These variants carry neither sub_id nor sim_id, for providers that expose neither column.
     */
    static final String[] SMS_PROJECTION = {"_id", "thread_id", "address", "body", "date", "date_sent", "type", "read", "seen",
            "status", "reply_path_present", "transport_type", "ct_cls", "msg_box", "d_tm"};
    static final String[] SMS_PROJECTION_ADJUSTED = {"_id", "thread_id", "address", "body", "date",
            "date, CASE WHEN length(cast(date as text)) > length(strftime('%s', 'now')) THEN date/1000 ELSE date END AS custom_adjusted_date",
            "date_sent", "type", "read", "seen", "status", "reply_path_present", "transport_type", "ct_cls", "msg_box",
            "d_tm"};
    /**
     * The MESSAGE_* arrays end with a second status column. The loaders try their adjusted forms
     * in the first tier and move to the SMS_* arrays only when that tier throws.
     */
    static final String[] MESSAGE_PROJECTION_SUB_ID = {"_id", "thread_id", "address", "body", "date", "date_sent", "type", "read", "seen",
            "status", "reply_path_present", "sub_id", "transport_type", "ct_cls", "msg_box", "d_tm", "status"};
    static final String[] MESSAGE_PROJECTION_SUB_ID_ADJUSTED = {"_id", "thread_id", "address", "body", "date",
            "date, CASE WHEN length(cast(date as text)) > length(strftime('%s', 'now')) THEN date/1000 ELSE date END AS custom_adjusted_date",
            "date_sent", "type", "read", "seen", "status", "reply_path_present", "sub_id", "transport_type", "ct_cls",
            "msg_box", "d_tm", "status"};
    static final String[] MESSAGE_PROJECTION_SIM_ID = {"_id", "thread_id", "address", "body", "date", "date_sent", "type", "read", "seen",
            "status", "reply_path_present", "sim_id", "transport_type", "ct_cls", "msg_box", "d_tm", "status"};
    static final String[] MESSAGE_PROJECTION_SIM_ID_ADJUSTED = {"_id", "thread_id", "address", "body", "date",
            "date, CASE WHEN length(cast(date as text)) > length(strftime('%s', 'now')) THEN date/1000 ELSE date END AS custom_adjusted_date",
            "date_sent", "type", "read", "seen", "status", "reply_path_present", "sim_id", "transport_type", "ct_cls",
            "msg_box", "d_tm", "status"};
    static final String[] MESSAGE_PROJECTION = {"_id", "thread_id", "address", "body", "date", "date_sent", "type", "read", "seen",
            "status", "reply_path_present", "transport_type", "ct_cls", "msg_box", "d_tm", "status"};
    static final String[] MESSAGE_PROJECTION_ADJUSTED = {"_id", "thread_id", "address", "body", "date",
            "date, CASE WHEN length(cast(date as text)) > length(strftime('%s', 'now')) THEN date/1000 ELSE date END AS custom_adjusted_date",
            "date_sent", "type", "read", "seen", "status", "reply_path_present", "transport_type", "ct_cls", "msg_box",
            "d_tm", "status"};
    /**
     * Columns for ContactLoader; only _id, display_name and has_phone_number are read back from
     * the cursor.
     */
    static final String[] CONTACT_PROJECTION = {"_id", "display_name", "has_phone_number", "last_time_contacted", "times_contacted"};
    private boolean threadsLoaded;
    private boolean threadsLoading;
    private boolean subIdSupported;
    private boolean simIdSupported;
    private boolean adjustedDateSupported;
    private boolean columnsResolved;
    private int messageOffset;
    private boolean refreshRequested;
    private String currentNumber;
    /**
     * Broadcast action suffixes. The constructor prefixes both with the package name, so they hold
     * full action names only after construction.
     */
    public String deliveredAction = ".SMS_DELIVERED";
    public String sentAction = ".SMS_SENT";
    /**
     * Passed to SharedPreferenceManager.getDataList when hasVisibleTiles reads cached tile results
     * for a message.
     */
    private Gson gson;
    /**
     * Glide request manager handed to the video and GIF compressors and to MediaDimensions for
     * size estimates.
     */
    private RequestManager requestManager;
    private int batchSize;
    /**
     * Preview entries DAO. It is exposed through getPreviewDao and sendStoreOf; MessageLoader
     * reads it by thread, and DeleteMessages and DeleteThreads remove entries from it.
     */
    private PreviewEntryDao conversationStore;
    private Context context;
    /**
     * Pending-message DAO. savePendingMessage inserts a JSON copy of each outgoing message and
     * deletePendingMessage removes it once the sender callback fires.
     */
    private PendingMessageDao messageSender;
    /**
     * Spam filter DAO; MessageLoader looks up anonymized message text in it by hash.
     */
    private SpamFilterDao spamFilterDao;
    /**
     * Spam entries DAO, used by markThreadAsSpam, getThreadMarkType, unmarkThread and
     * MessageLoader's per-contact lookup.
     */
    private SpamEntryDao contactStore;
    /**
     * Retry entries DAO. countMmsMessageIds counts its MMS ids, setThreadReadState deletes by key,
     * and MessageLoader reads it to relabel recent sent MMS.
     */
    private RetryEntryDao threadStore;
    private final MessagesDataSource messagesDataSource;
    /**
     * Client for the typing WebSocket. releaseScheduler shuts down its dispatcher and sets it to
     * null.
     */
    private OkHttpClient httpClient;
    private boolean disposed;
    /**
     * The open typing socket, or null. connectTyping replaces it and closeSocket clears it.
     */
    private WebSocket messageCallback;
    /**
     * Copy of the deleted-message strings from preferences, refilled by every loadSettings run and
     * read by getPendingKeys; it is null before the first run.
     */
    private List pendingMessages;
    private int pageCount;
    private int pageSize;
    /**
     * Location handed to TileModelBase.getFilteredTiles when hasVisibleTiles decides whether
     * cached tiles show.
     */
    private LocationModel location;

    private void loadMmsAddresses(MessageModel msg, ThreadModel thread) {
        String[] projection = {"address", "type"};
        Uri.Builder ub = Uri.parse("content://mms").buildUpon();
        ub.appendPath(msg.getMessageId() + "").appendPath("addr");
        Cursor c = context.getContentResolver().query(ub.build(), projection,
                null, null, null);
        int targetCount = 0;
        if (c != null && c.moveToFirst()) {
            try {
                do {
                    int type = c.getInt(c.getColumnIndexOrThrow("type"));
                    String recipientAddress = c.getString(c.getColumnIndexOrThrow("address"));
                    // 137 = sender (FROM), 151 = recipient (TO)
                    if (type == 137) {
                        // The FROM address replaces the default sender. The lookup below relies on
                        // ContactModel equality with a model that only carries this phone number,
                        // so the name, id, photo and color come from the matching thread contact
                        // when one exists.
                        msg.setSenderNumber(recipientAddress);
                        final ContactModel senderWithFilteredPhoneNumber = new ContactModel();
                        senderWithFilteredPhoneNumber.setPhoneNumber(recipientAddress);
                        if (thread.getContacts() != null) {
                            int indexOfSpeaker = thread.getContacts().indexOf(senderWithFilteredPhoneNumber);
                            if (indexOfSpeaker != -1) {
                                msg.setPersonName(thread.getContacts().get(indexOfSpeaker).getDisplayName());
                                msg.setContactId(thread.getContacts().get(indexOfSpeaker).getId());
                                msg.setContactImage(thread.getContacts().get(indexOfSpeaker).getContactUri());
                                msg.setColoResource(thread.getContacts().get(indexOfSpeaker).getColorResId());
                            }
                        }

                    } else if (type == 151) {
                        // Each TO row counts once.
                        targetCount++;
                    }
                } while (c.moveToNext());
            } finally {
                c.close();
            }
        }
        // Two or more TO rows mark the message as sent to a group: three TO rows give targetCount
        // 3 and true, while a single row gives false.
        msg.setIsSentAsGroup(targetCount > 1);
    }

    /**
     * Stores the exception against the thread in MChatPreferences. A failure while storing is
     * printed and dropped, so this method does not throw.
     */
    private void logThreadError(long threadId, Exception ex) {
        try {
            MChatPreferences prefs = MChatPreferences.getInstance(context);
            prefs.recordThreadException(threadId, ex);
        } catch (Exception ex2) {
            ex2.printStackTrace();
        }
    }

    public ChatRepository(Gson mgson, Context mcontext, LocationModel mlocation, MessagesDataSource dataSource,
                          PreviewEntryDao mconversationStore, SpamFilterDao mspamFilterDao, SpamEntryDao mmessageStore,
                          RetryEntryDao mthreadStore, PendingMessageDao mcontactStore) {
        // The arguments are assigned by position: mmessageStore becomes contactStore (spam
        // entries), mcontactStore becomes messageSender (pending messages), and mthreadStore
        // becomes threadStore (retry entries).
        gson = mgson;
        context = mcontext;
        requestManager = GlideAccess.with(mcontext);
        conversationStore = mconversationStore;
        spamFilterDao = mspamFilterDao;
        contactStore = mmessageStore;
        this.messageSender = mcontactStore;
        messagesDataSource = dataSource;
        // Socket client with 60-second read and connect timeouts; the Stetho network interceptor
        // sees its traffic.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .readTimeout(60L, TimeUnit.SECONDS)
                .connectTimeout(60L, TimeUnit.SECONDS);
        builder.addNetworkInterceptor(new StethoInterceptor());
        httpClient = builder.build();
        location = mlocation;
        threadStore = mthreadStore;
        // Prefixing with the package name makes the actions package-specific: the package
        // com.example gives com.example.SMS_SENT and com.example.SMS_DELIVERED.
        sentAction = context.getPackageName() + sentAction;
        deliveredAction = context.getPackageName() + deliveredAction;

        // Settings load on an io thread without blocking the constructor. Until loadSettings
        // returns, fields such as lastAddress, pageCount and delivered keep their Java defaults
        // and pendingMessages stays null.
        loadSettingsAsync()
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    /**
     * Persists the snippet through SavedThreadsDatabase; saveSnippetAsync runs it on an io thread.
     */
    private void saveSnippet(ThreadModel thread, String textContent, int textType, long tranRecordsHanlder) {
        SavedThreadsDatabase.updateSavedThreadsInBackground(getContext(), thread, textContent, textType, tranRecordsHanlder);
    }

    /**
     * Type, date and snippet text are read on the calling thread before the io hop. The saved
     * snippet therefore reflects the message as it was when queued.
     */
    private void saveSnippetAsync(ThreadModel thread, MessageModel msg) {
        int messageType = msg.getMessageType();
        long date = msg.getDate();
        String snippetMessageText = thread.getSnippetMessageText(getContext(), true);
        Completable.fromAction(() -> saveSnippet(thread, snippetMessageText, messageType, date)).subscribeOn(Schedulers.io()).subscribe();
    }

    private void updateSnippet(ThreadModel thread, MessageModel msg) {
        // Java evaluates the setSnippet argument after the earlier calls in the chain, so the
        // snippet text is computed with the new model, type and date already set. This updates
        // memory only; saveSnippetAsync persists.
        thread.setSnippetMessageModel(msg).setSnippetType(msg.getMessageType()).setDate(msg.getDate())
                .setSnippet(thread.getSnippetMessageText(getContext(), true));
    }

    /**
     * Builds the outgoing body for a text and a recipient string and sets a delay of totalCount *
     * 1000 + 300. With totalCount at its initial 0 the delay is 300; with 3 it would be 3300.
     */
    private MessageBody createRequest(String messageFragment, String lastPart) {
        MessageBody request = new MessageBody(messageFragment, lastPart);
        request.setDelay(this.getTotalCount() * 1000 + 300);
        return request;
    }

    /**
     * Normalizes the number, removes it from the blocked contacts and returns the stored form.
     * Empty input or any exception returns an empty string, and a null normalization keeps the raw
     * input.
     */
    private String normalizeAndSaveAddress(String contactId) {
        String normalizedId = "";
        try {
            if (TextUtils.isEmpty(contactId))
                return normalizedId;
            String n = Utils.normalizePhoneNumber(context, contactId);
            if (n != null)
                contactId = n;
            if (contactId != null) {
                SharedPreferenceManagerBase.getInstance(context).removeBlockedContact(contactId);
                normalizedId = contactId;
            }

        } catch (Exception ex) {
        }
        return normalizedId;
    }

    /**
     * Starts MessageSendingService unless its static isRunning flag is set. If startService
     * throws, for instance because the platform refuses a background start, the exception is
     * printed and recorded against the thread through Utils.runOnMainOrSelf.
     */
    private void startMessageService(final long threadId) {
        try {
            if (!MessageSendingService.isRunning)
                context.startService(new Intent(context, MessageSendingService.class));
        } catch (Exception ex) {
            ex.printStackTrace();
            Utils.runOnMainOrSelf(() -> logSendFailure(threadId, ex));
        }
    }

    /**
     * Stores a JSON copy of msg, with the group flag and recipients, as a PendingMessage, starts
     * the sending service and returns the new row id. It returns -1 when the message reports
     * itself invalid or anything throws; deletePendingMessage treats -1 as nothing to remove.
     */
    private long savePendingMessage(long threadId, MessageModel msg, boolean asGroup, ContactModel[] recipients) {
        try {
            JsonObject jsonObject = msg.getJsonObject(asGroup, recipients);
            PendingMessage message = new PendingMessage(threadId, jsonObject.toString(), msg.getDate());
            if (!message.isInvalid()) {
                // blockingGet waits for the insert, so this must run off the main thread; the send
                // paths call it from their background subscriptions or the single worker.
                message.id = (Long) messageSender.insert(message).blockingGet();
                startMessageService(threadId);
                return message.id;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Utils.runOnMainOrSelf(() -> logThreadError(threadId, ex));
        }
        return -1L;
    }

    /**
     * Removes the pending row once the sender reports the send. Ids below zero mean
     * savePendingMessage stored nothing, so there is nothing to delete.
     */
    private void deletePendingMessage(long threadId, long pendingId) {
        if (pendingId > -1L) {
            try {
                messageSender.deleteById(pendingId).blockingGet();
            } catch (Exception ex) {
                ex.printStackTrace();
                Utils.runOnMainOrSelf(() -> logThreadError(threadId, ex));
            }
        }
    }

    /**
     * Returns two flags. The first is false when the single contact has no number or is a saved
     * contact; the second is true when its normalized number is in the blocked list. With any
     * contact count other than one, or a null data source, the result stays {true, false}, and an
     * exception keeps whatever was set so far. Example: an unknown number that is blocked gives
     * {true, true}.
     */
    private boolean[] getBlockState(boolean mergesResults, ThreadModel toThread) {
        boolean[] ret = {true, false};
        try {
            if (messagesDataSource != null) {
                if (mergesResults) {
                    final ContactModel number = toThread.getContacts().get(0);
                    if (number == null || TextUtils.isEmpty(number.getPhoneNumber())) {
                        ret[0] = false;
                        return ret;
                    }
                    String phoneNumber = number.getPhoneNumber();
                    // A null normalization falls back to the raw number, so formats the normalizer
                    // cannot parse are still checked.
                    phoneNumber = Utils.normalizePhoneNumber(context, phoneNumber);
                    if (phoneNumber == null)
                        phoneNumber = number.getPhoneNumber();
                    if (Utils.isKnownNumber(context, phoneNumber)) {
                        ret[0] = false;
                        return ret;
                    } else {
                        ret[1] = messagesDataSource.getBlockedContacts().contains(phoneNumber);
                    }
                }
            }
        } catch (Exception ex) {
        }

        return ret;
    }

    /**
     * Deletes the retry entry keyed by thread and numeric message id. A non-numeric id makes
     * parseInt throw NumberFormatException, which is swallowed together with DAO errors.
     */
    private void setThreadReadState(long threadId, String id) {
        try {
            threadStore.deleteByKey(threadId, Integer.parseInt(id), true).blockingGet();
        }catch (Exception ex){}
    }

    /**
     * Removes the single contact's normalized number from the blocked list, clears its blocked
     * flag and returns that number. It returns an empty string when the thread does not have
     * exactly one contact, when the number is empty, or on error.
     */
    private String unblockContactNumber(boolean mergesResults, ThreadModel toThread) {
        if (!mergesResults)
            return "";
        String phoneNumber = "";
        try {
            final com.prirara.chat.sms.domain.entities.models.ContactModel number = toThread.getContacts().get(0);
            if (number == null || TextUtils.isEmpty(number.getPhoneNumber())) {
                return phoneNumber;
            }
            String normalized = Utils.normalizePhoneNumber(context, number.getPhoneNumber());
            if (normalized == null)
                normalized = number.getPhoneNumber();
            if (normalized != null) {
                SharedPreferenceManagerBase.getInstance(context).removeBlockedContact(normalized);
                number.setBlocked(false);
                phoneNumber = normalized;
            }
        } catch (Exception ex) {
        }
        return phoneNumber;
    }

    /**
     * Looks up the normalized number, or the raw one when normalization fails, in the data
     * source's blocked contacts; an empty id counts as not blocked. An exception here reaches
     * observeAddressFlag's subscriber as an error.
     */
    private Boolean isContactBlocked(String id) {
        String phoneNumber = Utils.normalizePhoneNumber(context, id);
        if (phoneNumber != null)
            id = phoneNumber;
        if (!TextUtils.isEmpty(id)) {
            return messagesDataSource.getBlockedContacts().contains(id);
        }
        return false;
    }

    /**
     * Clears the protected flag for the thread. The result is TRUE on every return, so the Single
     * only signals that the write happened.
     */
    private Boolean updateThreadState(long threadId) {
        SharedPreferenceManagerBase.getInstance(context).setProtectedThread(threadId, false);
        return true;
    }

    private Boolean isUnknownNumber(String address) {
        return !Utils.isKnownNumber(context, address);
    }

    // Returns false when the attachment is a video and there is not enough room for its converted copy.
    private Boolean canConvertVideo(MessageContent attachment, Context ctx, int count, double ratio) {
        // The divisor is the group's remaining total from filterFittingMedia, which still includes
        // this item's size, so it is at least the item size and never zero there. size / count is
        // long division done before the multiply; for an item that is the group's only content the
        // quotient is 1, and required is the ratio truncated to an int (285000.0 gives 285000).
        long size = getContentSize(attachment);
        // Blocks on the MIME lookup. fitMediaAsync wraps this call in Single.fromCallable, and
        // filterFittingMedia waits for it with blockingGet.
        String mimeType = (String) Utils.getMimeType(ctx, attachment.getContent()).blockingGet();
        int required = (int) (ratio * (size / count));
        String outputPath = ColorUtils.cleanUri(attachment.getContent(), "ts");
        // Only videos are checked for free space; any other type, and an unknown MIME type,
        // returns TRUE.
        if (mimeType != null && mimeType.contains("video") && !Utils.hasEnoughSpace(ctx, outputPath, required)) {
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    /**
     * Passes the sender number, the date and the given list to BaseThreadRepository.updateStatus.
     * A null message is skipped, and the result is TRUE either way.
     */
    private Boolean updateMessageStatus(MessageModel msg, ArrayList statuses) {
        if (msg != null) {
            updateStatus(context, msg.getSenderNumber(), msg.getDate(), statuses);
        }
        return Boolean.TRUE;
    }

    private void deleteSavedThread(ThreadModel thread) {
        if (thread != null) {
            try {
                if (thread.isCustom()) {
                    SavedThreadsDatabase.getInstance(context).deleteThread(thread);
                } else {
                    SavedThreadsDatabase.getInstance(context).deleteThread(thread.getThreadId());
                }
            } catch (Exception ex) {
                Utils.logError("ChatRepository", ex);
            }
        }
    }

    /**
     * DeleteMessages source, created anew for each subscription because loadThreadMessages wraps
     * this factory in Observable.defer.
     */
    private ObservableSource createDeleteMessagesTask(long threadId, String[] messageUris) {
        return new DeleteMessages(threadId, messageUris);
    }

    /**
     * Returns a DeleteThreads source for the given ThreadModel list; loadThreads defers it.
     */
    private ObservableSource createMessageSender(List messages) {
        return new DeleteThreads(messages);
    }

    /**
     * ThreadByIdOnSubscribe source that queries one conversation and emits it as a ThreadModel;
     * loadThread defers it.
     */
    private ObservableSource createThreadLoader(long threadId) {
        return new ThreadByIdOnSubscribe(threadId);
    }

    /**
     * MessageSender source that sends the contents to each contact; loadContactMessages defers it.
     */
    private ObservableSource createContactLoader(ContactModel[] contacts, List messages) {
        return new MessageSender(contacts, messages);
    }

    /**
     * ContactLoader source that emits up to count contacts, starred ones first; observePage defers
     * it.
     */
    private ObservableSource createThreadsLoader(int count) {
        return new ContactLoader(count);
    }

    /**
     * Persists the given value as the send slot; deleteThreadAsync runs it on subscription.
     */
    private void saveDefaultSim(int simId) {
        SharedPreferenceManagerBase.getInstance(context).setSendSlot(simId);
    }

    private String getSimLabel(int simId) {
        return SharedPreferenceManagerBase.getInstance(context).getSimLabel(simId);
    }

    /**
     * Linear search by subscription id that returns the first match, or null when none matches.
     */
    private SimInfo findSimInfo(SimInfo[] sims, int subscriptionId) {
        for (SimInfo sim : sims) {
            if (sim.getSubscriptionId() == subscriptionId) {
                return sim;
            }
        }
        return null;
    }

    // Stores the thread's last activity time: the scheduled send time, or the message date, plus the configured offset.
    private void updateThreadTime(MessageBody body, MessageModel msg, ThreadModel thread) {
        // The scheduled timestamp in the body wins; zero or negative falls back to the message
        // date. The stored value adds the preference offset, with -1 meaning no offset, so time
        // 1000 and offset 50 store 1050. A null thread identifier stores nothing.
        RcsDatabaseHelper timeStore = RcsDatabaseHelper.getInstance(context);
        String phoneNumber = Utils.normalizePhoneNumber(context, thread.getPhoneNumber());
        String threadIdentifier = thread.getThreadIdentifier(context, phoneNumber);
        long time = body.getTimestamp();
        if (time <= 0L) {
            time = msg.getDate();
        }
        if (threadIdentifier != null) {
            long offset = SharedPreferenceManagerBase.getInstance(context).getOTime();
            timeStore.insertAwaitingStatus(threadIdentifier, time + (offset != -1L ? offset : 0L));
        }
    }

    /**
     * Saves the throwable through MChatPreferences; reportError is the static entry point the
     * nested loaders use. Any throwable while saving is only logged.
     */
    private void logException(Exception ex) {
        try {
            MChatPreferences prefs = MChatPreferences.getInstance(context);
            prefs.saveThrowableMessageR(ex);
        } catch (Throwable ex2) {
            Utils.logError("ChatRepository", ex2);
        }
    }

    /**
     * Deletes each Uri one at a time, then removes the matching cached models from the data
     * source's thread so the in-memory list agrees with the provider. Models match when their
     * string id equals the Uri string, and the scan stops once it has found as many models as rows
     * were deleted: two deletions out of three URIs end the scan at the second match.
     */
    private SingleSource deleteMessagesByUri(List uris, long threadId) {
        List<Uri> deletedUris = new ArrayList();

        List<String> deletedIds = new ArrayList();

        ContentResolver cr = context.getContentResolver();

        for (Object uri : uris) {
            int deleteCount = cr.delete((Uri) uri, null, null);
            if (deleteCount > 0) {
                deletedUris.add((Uri) uri);
                deletedIds.add(uri.toString());
            }
        }

        // getThread with inbox type 0 returns the cached thread, whose message list is edited in
        // place below.
        ArrayList<MessageModel> existingMessages = messagesDataSource.getThread(threadId, 0).getMessages();
        List<MessageModel> deletedMessages = new ArrayList();

        for (MessageModel msg : existingMessages) {
            if (deletedIds.contains(msg.getId())) {
                deletedMessages.add(msg);
            }

            if (deletedMessages.size() == deletedUris.size()) {
                break;
            }
        }

        existingMessages.removeAll(deletedMessages);

        // Only URIs whose delete reported at least one row are returned.
        return Single.just(deletedUris);
    }

    // Counts outgoing MMS of the thread from the last 24 hours, including those queued for retry.
    private Integer countMmsMessageIds(final ThreadModel thread) {
        // With neither limit enabled in MmsConfig, the count is 0 and no store is touched.
        MmsConfig mmsConfig = MmsConfig.getInstance(context.getApplicationContext());
        if (mmsConfig != null && (mmsConfig.isLimitEnabled() || mmsConfig.isRetryLimitEnabled())) {
            // A set of id strings merges the three sources, so an MMS that is both cached and in
            // the outbox counts once.
            Set<String> mmsMessageIds = new HashSet();
            try {
                final long dateOfYesterday = System.currentTimeMillis() - (86400000);
                // The cached list is read newest first. The loop stops at the first message older
                // than the cutoff and skips null entries.
                for (int i = 0; i < thread.getMessages().size(); i++) {
                    MessageModel msg = thread.getMessages().get(i);
                    if (msg == null) continue;
                    if (msg.getDate() >= dateOfYesterday) {
                        // From the cache, only MMS of type 4 are counted.
                        if (msg.isMms() && msg.getMessageType() == 4) {
                            mmsMessageIds.add(String.valueOf(msg.getMessageId()));
                        }
                    } else {
                        break;
                    }
                }

                // MMS rows keep their date in seconds, so the cutoff is converted before it enters
                // the selection.
                final long dateOfYestrDayTs = dateOfYesterday / 1000;
                Uri uri = Telephony.Mms.CONTENT_URI;
                long threadId = thread.getThreadId();
                // Outbox MMS of the same thread since the cutoff. The selection is built from
                // numbers only, so no arguments are bound.
                Cursor mmsCursor = context.getContentResolver().query(uri, new String[]{Telephony.MmsSms.WordsTable.ID,},
                        Telephony.Mms.THREAD_ID + "=" + threadId + " AND " +
                                Telephony.Mms.DATE + ">=" + dateOfYestrDayTs + " AND " +
                                Telephony.Mms.MESSAGE_BOX + "=" + Telephony.Mms.MESSAGE_BOX_OUTBOX,
                        null, null);

                if (mmsCursor != null && mmsCursor.moveToFirst()) {
                    while (!mmsCursor.isAfterLast()) {
                        String id = String.valueOf(mmsCursor.getInt(0));
                        mmsMessageIds.add(id);
                        mmsCursor.moveToNext();
                    }
                }
                if (mmsCursor != null)
                    mmsCursor.close();

                // Retry entries of any age with the MMS flag and an id of 0 or more are added too.
                // A DAO failure leaves them out.
                List<RetryEntry> pendingMessages = null;
                try {
                    pendingMessages = (List<RetryEntry>) threadStore.getByThreadId(thread.getThreadId()).blockingGet();
                } catch (Exception ex) {
                }
                if (pendingMessages != null) {
                    for (int i = 0; i < pendingMessages.size(); i++) {
                        RetryEntry pm = pendingMessages.get(i);
                        int mId = pm.mMessageId;
                        if (mId > -1 && pm.isMms) {
                            mmsMessageIds.add(String.valueOf(mId));
                        }
                    }
                }
            } catch (Exception ex) {
            }
            // An exception above keeps the ids collected so far, so this method returns a count
            // instead of throwing.
            return mmsMessageIds.size();
        }
        return 0;
    }
  /**
   * Preference snapshots written by loadSettings. busy is also set by markBusy, delivered backs
   * isDelivered, and lastAddress backs getQuery.
   */
  private boolean busy;

  private boolean tutorialShown;
  private boolean delivered;
  private boolean autoDownloadMms;
  private String lastAddress;
  private int sendDelay;
  private boolean cancelled;

  /**
   * Result of resolveThreadInfo: the thread id plus the recipients' normalized numbers, separated
   * by spaces when there are several. buildGroupMessage turns the spaces into commas.
   */
  static class SenderInfo {
    long threadId;
    String phoneNumber;
  }

  /**
   * Summary of a group send's recipients with the own number removed: a title, a space-separated
   * digits string, the kept contacts and their raw numbers.
   */
  public static class GroupRecipients {
    private String addresses = "";
    private String title = "";
    private final ArrayList<ContactModel> contacts = new ArrayList<>();
    private final HashSet<String> phoneNumbers = new HashSet<>();

    // Collects all participants except the one whose number equals ownNumber
    public GroupRecipients(ContactModel[] models, String ownNumber) {
      // Only index 0 writes the title and only indexes above 0 add a space. If the own number sits
      // at index 0, the title stays empty and addresses begins with a space. The count after "+"
      // uses the full array length: A, B and C give "A + 2" and "digitsA digitsB digitsC".
      for (int i = 0; i < models.length; i++) {
        if (ownNumber == null || !ownNumber.equals(models[i].getPhoneNumber())) {
          if (i != 0) {
            addresses = addresses + " ";
          } else {
            title = title + models[i].getDisplayName() + " + " + (models.length - 1);
          }
          addresses = addresses + StringUtils.stripToDigits(models[i].getPhoneNumber());
          contacts.add(models[i]);
          phoneNumbers.add(models[i].getPhoneNumber());
        }
      }
    }

    public String getTitle() {
      return title;
    }

    public ArrayList<ContactModel> getContacts() {
      return contacts;
    }

    public String getAddresses() {
      return addresses;
    }

    public HashSet<String> getPhoneNumbers() {
      return phoneNumbers;
    }
  }

  /**
   * Turns one attachment into bytes for an MMS part within mmsMaxSize. vCards are read as they
   * are. Audio is read as is and dropped when it reaches the limit. Videos and GIFs go through
   * their own compressors, and every other type is compressed as an image part. A null result
   * means no usable part; buildMmsParts then marks that media as failed.
   */
  private static byte[] compressAttachment(Context context, RequestManager requestManager, StringBuilder logBuffer, Observer observer, int mmsMaxSize, String mimeType, String path) {
    byte[] processedData = null;
    // set for images and unknown types, which go through the MMS part compression below
    boolean compressAsPart = false;
    // Set when the type matches no known case; the image compressor still runs, and the outcome is
    // reported as a non-crash event.
    boolean unknownMimeType = false;
    if (mimeType != null && mimeType.equalsIgnoreCase("text/x-vCard")) {
      appendLogLine(logBuffer, mimeType);
      processedData = StringUtils.readUriBytes(context, path);
      return processedData;
    } else if (mimeType != null && mimeType.contains("audio")) {
      appendLogLine(logBuffer, mimeType);
      processedData = StringUtils.readUriBytes(context, path);

      // The limit is inclusive. Audio of exactly mmsMaxSize bytes is refused and one byte less is
      // kept; 300000 bytes against a 250000 share returns null.
      if (processedData.length >= mmsMaxSize) {
        appendLogLine(logBuffer, "audio file is too large");
        return null;
      } else {
        return processedData;
      }
    }

    if (mimeType != null && mimeType.contains("video")) {
      try {
        appendLogLine(logBuffer, mimeType);
        processedData = new VideoCompressor().compress(context, requestManager, path, mmsMaxSize, logBuffer);
        appendLogLine(logBuffer, "compression complete at " + System.currentTimeMillis());
      } catch (Exception ex) {
        appendLogLine(logBuffer, ex.getLocalizedMessage());
        // A video failure also goes to the send observer as an error, besides leaving the result
        // null.
        if (observer != null) observer.onError(ex);
      }
    } else if (mimeType != null && mimeType.equals("image/gif")) {
      appendLogLine(logBuffer, mimeType);
      processedData = ImageCompressor.compressGif(context, requestManager, path, mmsMaxSize, logBuffer);
      appendLogLine(logBuffer, "compression complete at " + System.currentTimeMillis());

    } else if (mimeType != null && (mimeType.equals("image/jpeg") || mimeType.equals("image/jpg") || mimeType.equals("image/heic") || mimeType.equals("image/png") || mimeType.equals("image/webp"))) {
      // Known still-image types go through the part compressor below.
      compressAsPart = true;
    } else {
      compressAsPart = true;
      unknownMimeType = true;
    }

    if (compressAsPart) {
      try {
        // Parts already stored in the MMS provider are compressed from their content URI string;
        // any other path is parsed into a Uri first.
        if (path.startsWith("content://mms/part/")) {
          appendLogLine(logBuffer, mimeType);
          processedData = ImageCompressor.compressBitmap(context, path, mimeType, mmsMaxSize, logBuffer);
          appendLogLine(logBuffer, "MMS Part compression complete at " + System.currentTimeMillis());
        } else {
          appendLogLine(logBuffer, mimeType);
          processedData = ImageCompressor.compressUri(context, Uri.parse(path), mimeType, mmsMaxSize, logBuffer);
          appendLogLine(logBuffer, "MMS Part compression complete at " + System.currentTimeMillis());
        }

        if (unknownMimeType) {
          if (processedData == null) {
            logMessage(logBuffer, "MMS Part compression failed with unknown Mime type: " + mimeType + " returns null object");
          } else {
            logMessage(logBuffer, "MMS Part compression succeeded with unknown Mime type: " + mimeType + " is not handled");
          }
        }
      } catch (Exception ex) {
        String errorMessage = ex.getLocalizedMessage();
        if (unknownMimeType) {
          logMessage(logBuffer, "MMS Part compression failed with unknown Mime type: " + mimeType + " is not handled: " + errorMessage);
        } else {
          logMessage(logBuffer, "MMS Part compression failed: " + errorMessage);
        }
      }
    }
    return processedData;
  }

  /**
   * MessageLoader in notify-only mode. Besides loading, it writes the thread into the saved
   * threads database when it finishes.
   */
  private ObservableSource createThreadSource(ThreadModel thread) {
    return new MessageLoader(thread);
  }

  /**
   * Sets type 5 on the model. For messages with a known thread it also posts MMS_LIMIT_EXCEEDED,
   * so listeners can refresh that message.
   */
  public static void markMmsLimitExceeded(MessageModel message) {
    message.setMessageType(5);
    if (message.getThreadId() != -1L) {
      StringUtils.postEvent(new AppEvent(message, AppEvent.AppEventType.MMS_LIMIT_EXCEEDED));
    }
  }

  /**
   * Returns null for an empty list instead of an empty array.
   */
  private ContactModel[] toContactArray(List list) {
    if (list.size() == 0) {
      return null;
    }
    return (ContactModel[]) list.toArray(new ContactModel[list.size()]);
  }

  /**
   * Builds a ThreadModel for a single number, normalizing it first and refusing input that maps to
   * two different contacts.
   */
  private ThreadModel createThreadForNumber(String phoneNumber) throws ContactConflictException {
    String digits = StringUtils.stripToDigits(phoneNumber);
    String address;
    if (digits != null && !digits.isEmpty() && (address = StringUtils.normalizePhoneNumber(context, digits)) != null && !address.isEmpty()) {
      // the number with a leading "+" may resolve to a different contact
      if (!address.equals(phoneNumber) && !address.equals("+" + phoneNumber)) {
        // Here the normalized number differs from both the input and "+" + input, so the "+" form
        // is normalized too. Two different non-empty results throw ContactConflictException with
        // both numbers, and with their contact names only when both names are known. For example,
        // if "5551234" normalizes to X and "+5551234" to Y, and Y is not X, the exception carries
        // {X, Y}.
        String prefixedNumber = "+" + phoneNumber;
        String prefixedAddress = StringUtils.normalizePhoneNumber(context, prefixedNumber);
        if (prefixedAddress != null && !prefixedAddress.isEmpty() && !prefixedAddress.equals(address)) {
          String[] numbers = {address, prefixedAddress};
          String firstName = ContactCache.getInstance().getContactName(StringUtils.toLookupKey(address));
          String secondName = ContactCache.getInstance().getContactName(StringUtils.toLookupKey(prefixedAddress));
          String[] names = firstName != null && secondName != null ? new String[]{firstName, secondName} : null;
          throw new ContactConflictException(numbers, names);
        }
      }
    } else {
      // Input without digits, or input that the normalizer rejects, is used unchanged as the
      // address.
      address = phoneNumber;
    }
    // A negative id means the provider gave no thread; observeThreadForAddress passes the
    // IllegalArgumentException to its subscriber.
    long threadId = BaseThreadRepository.getThreadId(context, address);
    if (threadId < 0L) {
      throw new IllegalArgumentException("Can not create thread");
    }
    ThreadModel thread = new ThreadModel(threadId);
    thread.setPhoneNumber(address);
    ContactModel contact = new ContactModel();
    contact.setPhoneNumber(address);
    // Contact details are read only when READ_CONTACTS is granted (0 is PERMISSION_GRANTED), and
    // they are looked up with the raw input rather than the normalized address. Index 0 is the
    // display name, 1 the contact URI and 2 an optional lookup key.
    if (ContextCompat.checkSelfPermission(context, "android.permission.READ_CONTACTS") == 0) {
      String[] contactDetails = BaseThreadRepository.getContactDetails(context, phoneNumber);
      if (contactDetails.length >= 2) {
        String displayName = contactDetails[0];
        if (displayName != null) {
          contact.setDisplayName(displayName);
          thread.setAddress(contactDetails[0]);
        } else {
          // Without a display name, the thread shows the normalized address.
          thread.setAddress(address);
        }
        String contactUri = contactDetails[1];
        if (contactUri != null) {
          contact.setContactUri(contactUri);
          thread.setContactUri(contactDetails[1]);
        }
        if (contactDetails.length > 2) {
          String lookupKey = contactDetails[2];
          if (lookupKey != null) {
            contact.setLookupKey(lookupKey);
          }
        }
      }
    }
    thread.addContacts(contact);
    return thread;
  }

  // Load SMS, MMS from Thread
  private static void emitThreadMessages(
          ThreadModel thread,
          ObservableEmitter emitter
  ) throws InterruptedException {
    // initialCount marks how many messages have gone out. Each pass emits indexes from that mark
    // up to the current size. Example: 5 cached messages are emitted first; the loader then
    // appends 3, and the next pass emits indexes 5 to 7 and moves the mark to 8. This holds only
    // while the loader appends and never removes.
    List<MessageModel> messages = null;
    int count = 0;
    int initialCount = thread.getMessages().size();
    // if there are already messages, serve them immediately, so ui is not blocking on loading all the messages
    if (initialCount != 0) {
      // clone the list to avoid ConcurrentModificationException when messages are still being loaded
      for (MessageModel cached : new ArrayList<>(thread.getMessages())) {
        String aid = cached != null ? cached.getId() : "null";
        emitter.onNext(cached);
        Timber.d("[getThreadMessage - emitter.onNext] %s", aid);
      }
    }
    // while the thread is still loading, poll every 10ms and serve newly loaded messages
    while (thread.getLoadingStatus() != 2) {
      messages = new ArrayList<>(thread.getMessages());
      count = messages.size();
      String aid = "null";
      for (int i = initialCount; i < count; i ++) {
        aid = messages.get(i) != null ? messages.get(i).getId() : "null";
        emitter.onNext(messages.get(i));
        Timber.d("[getThreadMessage - emitter.onNext] %s", aid);
      }
      // The 10 ms sleep keeps the poll from spinning. The loop ends once the loading status
      // reaches 2, which getThreadMessages treats as loaded.
      initialCount = count;
      Thread.sleep(10);
    }
    // serve messages that are loaded same time as thread status changed
    messages = new ArrayList<>(thread.getMessages());
    count = messages.size();
    String aid = "null";
    for (int i = initialCount; i < count; i ++) {
      aid = messages.get(i) != null ? messages.get(i).getId() : "null";
      emitter.onNext(messages.get(i));
      Timber.d("[getThreadMessage - emitter.onNext] %s", aid);
    }
    Timber.d("[getThreadMessage - emitter.onComplete]");
    // Completion is signalled only here, after the status reached 2 and the last additions were
    // emitted.
    emitter.onComplete();
  }

  /**
   * Loads through a MessageLoader without notify mode and forwards its events to the emitter
   * through MessageObserver.
   */
  private void subscribeThreadMessages(ThreadModel thread, ObservableEmitter emitter) {
    observeThreadWithoutUpdates(thread).subscribe(new MessageObserver(this, emitter));
  }

  private static long getContentSize(Context context, MessageContent mediaResource) {
    // Used for proportional budgets and group totals. The fallback keeps sums and shares above
    // zero for files whose size cannot be read.
    long contentSize = StringUtils.getFileSize(context, mediaResource.getContent());
    return contentSize > 0 ? contentSize : 10240L;  //by default just take 10KB here
  }

  /**
   * MessageLoader with notifyOnly false: it loads but does not write the thread to the saved
   * threads database.
   */
  private ObservableSource createPassiveThreadSource(ThreadModel thread) {
    return new MessageLoader(thread, false);
  }

  private long getContentSize(MessageContent mediaResource) {
    // Instance twin of the static getContentSize that uses getContext().
    long contentSize = StringUtils.getFileSize(getContext(), mediaResource.getContent());
    return contentSize > 0 ? contentSize : 10240L;  //by default just take 10KB here
  }

  private void markAsFailed(boolean isMms, int messageId) {
    Uri uri;
    ContentValues contentValues = new ContentValues();
    Integer failedType = 5;
    if (isMms) {
      uri = Telephony.Mms.CONTENT_URI;
      contentValues.put(Telephony.Mms.MESSAGE_BOX, failedType);
    } else {
      uri = Telephony.Sms.CONTENT_URI;
      contentValues.put(Telephony.Sms.TYPE, failedType);
    }
    try {
      final String WHERE_ID = Telephony.Mms._ID + " = ?";
      context.getContentResolver().update(uri, contentValues, WHERE_ID, new String[]{"" + messageId});
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Creates the part model for one media of a send and attaches the part to message. Parts are
   * indexed in reverse, so the last media gets the lowest index, shifted up by one when a text
   * part holds index 0.
   */
  private static MessageModel createMmsPartMessage(Context context, MessageContent mediaResource, MessageModel message, String text, int partCount, int position) {
    String content = mediaResource.getContent();
    String mimeType = (String) StringUtils.getMimeTypeResult(context, content).getValue();
    MmsModel mmsModel = new MmsModel();
    mmsModel.setMimeType(mimeType);
    mmsModel.setContentId(mediaResource.getContentId());
    // The content URI is rebuilt through UriUtils with the "ts" parameter set to the current time.
    mmsModel.setContentUri(UriUtils.setQueryParameter(UriUtils.removeQueryParameter(content, "ts"), "ts", System.currentTimeMillis()));
    int lastPosition = partCount - 1;
    // Only the last position keeps its date visible. With 3 media and a text, position 0 gets
    // index 3 and hides the date, while position 2 gets index 1 and shows it. Without text,
    // position 2 gets index 0.
    boolean hideDate = position != lastPosition;
    int reversedIndex = lastPosition - position;
    // a text part takes the first index
    int index = text != null && !text.isEmpty() ? reversedIndex + 1 : reversedIndex;
    message.addMmsPart(mmsModel);
    MessageModel partMessage = new MessageModel(message, mmsModel).cast();
    partMessage.setIndex(index);
    partMessage.hideDate(hideDate);
    return partMessage;
  }

  /**
   * MarkMessagesAsRead source for the given message URIs; loadRecipients defers it.
   */
  private ObservableSource createAddressesSource(String[] addresses) {
    return new MarkMessagesAsRead(addresses);
  }

  /**
   * Works out the number or numbers a send goes to. Each contact number other than the own one is
   * stripped to digits and appended with a space. After each append, the whole accumulated string
   * goes to normalizePhoneNumber and is replaced when that returns something non-empty, so a
   * single contact ends as its normalized number when the normalizer accepts it. Returns null when
   * no number results; the thread id is copied unchanged, so callers also check it against -1.
   */
  private SenderInfo resolveThreadInfo(ThreadModel thread) {
    SenderInfo result = null;
    String myPhoneNumber = StringUtils.getOwnPhoneNumber(context);
    if (thread.getContacts() != null && thread.getContacts().size() > 0) {
      Set<String> recipients = new HashSet<>();
      String formattedNumber = "";
      String contactPhone = null;
      for (ContactModel aC : thread.getContacts()) {
        contactPhone = aC.getPhoneNumber();
        // Skipping the own number keeps the device from addressing itself in group threads.
        if (myPhoneNumber != null && myPhoneNumber.equals(contactPhone)) {
          continue;
        }
        recipients.add(contactPhone);
        if (!formattedNumber.isEmpty()) {
          formattedNumber += " ";
        }
        formattedNumber += StringUtils.stripToDigits(contactPhone);
        try {
          String normalizedNumber = StringUtils.normalizePhoneNumber(context, formattedNumber);
          if (normalizedNumber != null && !normalizedNumber.isEmpty()) {
            formattedNumber = normalizedNumber;
          }
          if (formattedNumber != null) {
            Logger.logInfo("ChatRepository", "Thread Info: Contact: " + StringUtils.maskCode(formattedNumber));
          } else {
            Logger.logInfo("ChatRepository", "Thread Info: Contact: null");
          }
        } catch (Exception e) {
          // lookup failures are ignored
        }
      }
      if (recipients.size() == 1) {
        // When a one-recipient thread's contact number does not match the thread number, the
        // mismatch is reported but the send still proceeds. The check uses the last contact number
        // seen.
        if (contactPhone != null && thread.getPhoneNumber() != null && !PhoneNumberUtils.compare(contactPhone, thread.getPhoneNumber())) {
          Logger.logError("CompareError", thread.getPhoneNumber() + " " + contactPhone);
          ErrorReporter.logException("ChatRepository", new Throwable("Phone numbers don't match"));
        }
      }
      // Every contact was the own number or had no digits, so the thread's number is the fallback.
      if (TextUtils.isEmpty(formattedNumber)) {
        if (thread.getPhoneNumber() != null) {
          formattedNumber = StringUtils.stripToDigits(thread.getPhoneNumber());
          try {
            String normalizedNumber = StringUtils.normalizePhoneNumber(context, formattedNumber);
            if (normalizedNumber != null && !normalizedNumber.isEmpty()) {
              formattedNumber = normalizedNumber;
            }
            if (formattedNumber != null) {
              Logger.logInfo("ChatRepository", "Thread Info: Contact: " + StringUtils.maskCode(formattedNumber));
            } else {
              Logger.logError("ChatRepository", "Thread Info: Contact: null");
            }
          } catch (Exception e) {
            // lookup failures are ignored
          }
          if (!TextUtils.isEmpty(formattedNumber)) {
            result = new SenderInfo();
            result.threadId = thread.getThreadId();
            result.phoneNumber = formattedNumber;
            Logger.logInfo("ChatRepository", "CoreMessage: From contacts");
          }
        }
      } else {
        result = new SenderInfo();
        result.threadId = thread.getThreadId();
        result.phoneNumber = formattedNumber;
      }
    } else if (thread.getPhoneNumber() != null) {
      String formattedNumber = StringUtils.stripToDigits(thread.getPhoneNumber());
      try {
        String normalizedNumber = StringUtils.normalizePhoneNumber(context, formattedNumber);
        if (normalizedNumber != null && !normalizedNumber.isEmpty()) {
          formattedNumber = normalizedNumber;
        }
        if (formattedNumber != null) {
          Logger.logInfo("ChatRepository", "Thread Info: Contact: " + StringUtils.maskCode(formattedNumber));
        } else {
          Logger.logInfo("ChatRepository", "Thread Info: Contact: null");
        }
      } catch (Exception e) {
        // lookup failures are ignored
      }
      if (!TextUtils.isEmpty(formattedNumber)) {
        result = new SenderInfo();
        result.threadId = thread.getThreadId();
        result.phoneNumber = formattedNumber;
        Logger.logInfo("ChatRepository", "CoreMessage: From phone number");
      }
    }
    return result;
  }

  /**
   * Marks every message of the thread read through BaseThreadRepository.markAllAsRead, keyed by
   * the thread id as a string.
   */
  private void markThreadAsRead(long threadId) {
    markAllAsRead(context, "" + threadId);
  }

  /**
   * Records a spam entry keyed by the thread identifier and removes the thread from the archive
   * list. The number of a single contact is passed to getThreadIdentifier, otherwise null is. A
   * null identifier records nothing, and the result is true either way.
   */
  private Boolean markThreadAsSpam(ThreadModel thread) {
    String threadID = null;
    if (thread.getContacts() != null && thread.getContacts().size() == 1) {
      ContactModel contact = thread.getContacts().get(0);
      if (contact != null) {
        if (!TextUtils.isEmpty(contact.getPhoneNumber()))
          threadID = contact.getPhoneNumber();
      }
    }
    threadID = thread.getThreadIdentifier(context, threadID);
    if (threadID != null) {
      SpamEntry spamEntry = new SpamEntry();
      spamEntry.threadId = thread.getThreadId();
      spamEntry.phone = threadID;
      spamEntry.createdDate = System.currentTimeMillis();
      spamEntry.deleted = false;
      contactStore.insert(spamEntry);
      SharedPreferenceManagerBase.getInstance(context).removeArchive("" + thread.getThreadId());
    }
    return true;
  }

  /**
   * Deletes the provider row only when the model carries the deleted flag, then records the
   * deleted URI in MChatPreferences; failures are printed. The SMS and text send paths call it
   * through removeMessage after each send.
   */
  private void deleteMessage(MessageModel messageModel) {
    if (messageModel.getMessageDeleted()) {
      try {
        Uri.Builder builder = messageModel.isMms() ? Telephony.Mms.CONTENT_URI.buildUpon() : Telephony.Sms.CONTENT_URI.buildUpon();
        builder.appendPath("" + messageModel.getMessageId());
        Uri deleteUri = builder.build();
        context.getContentResolver().delete(deleteUri, null, null);
        MChatPreferences.getInstance(context).saveDeletedUri(deleteUri.toString());
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Estimates the compressed size of one media for splitMediaGroups. Audio and vCards count a
   * fixed 100. Images and videos are scaled so their shorter side is at most targetWidth, and the
   * kept area is multiplied by the original bytes per pixel. A null MIME type or a zero width
   * gives 0.
   */
  private double estimateCompressedSize(MessageContent mediaResource, int targetWidth) {
    double duration = 0;
    if (mediaResource.getMimeType() == null) {
      Logger.logInfo("ChatRepository", "Unknown mime type for media: " + (mediaResource.getContent() == null ? "unknown URI" : mediaResource.getContent()));
      ErrorReporter.logNonCrashWithTag("ChatRepository", "Unknown mime type for media");
      return 0;
    } else if (mediaResource.getMimeType().contains("audio")
            || mediaResource.getMimeType().equalsIgnoreCase("text/x-vCard")) {
      duration = 100;
    } else {
      MediaDimensions dimension = MediaDimensions.get2(requestManager, mediaResource);
      float mSize = dimension.getSize();
      float mWidth = dimension.getWidth();
      float mHeight = dimension.getHeight();

      if (mWidth > 0) {
        Logger.logDebug("SEND - ChatRepository", "Width : " + mWidth + " | Height : " + mHeight + " | Size : " + mSize);
        // Example: a 4000x3000 file of 2,400,000 bytes with targetWidth 200 has density 0.2 and
        // scale factor 15, so the scaled sides are about 266.7 and 200 and the estimate is about
        // 10,667.
        float densityUnit = mSize / mWidth / mHeight;
        float minSize = Math.min(mWidth, mHeight);
        float maxSize = Math.max(mWidth, mHeight);
        float scaleFactor = minSize > targetWidth ? minSize / targetWidth : 1;
        duration = maxSize / scaleFactor * (minSize / scaleFactor) * densityUnit;

      } else {
        Logger.logError("SEND - ChatRepository", "firstFrame was null.");
      }
    }
    return duration;
  }

  /**
   * Adds the thread id to the archive list in preferences, the same list markThread writes.
   */
  private Boolean setArchived(long threadId) {
    SharedPreferenceManagerBase.getInstance(context).addArchive(String.valueOf(threadId));
    return true;
  }

  private MessageModel loadMessageWithParts(long messageId, int mmsId) {
    MessageModel messageModel = new MessageModel(messageId);
    Cursor cursor = null;

    try {
      Uri.Builder builder = Telephony.Mms.CONTENT_URI.buildUpon();
      builder.appendPath("part");
      String selection = Telephony.Mms.Part.MSG_ID + "=?";
      String[] selectionArgs = {"" + mmsId};
      cursor = context.getContentResolver().query(builder.build(), null, selection, selectionArgs, null);

      if (cursor == null || !cursor.moveToFirst()) {
        return messageModel;
      }

      // A continue inside this do-while still evaluates moveToNext, so skipped rows cannot loop
      // forever.
      do {
        String cid = cursor.getString(cursor.getColumnIndexOrThrow(Telephony.Mms.Part._ID));
        String ct = cursor.getString(cursor.getColumnIndexOrThrow(Telephony.Mms.Part.CONTENT_TYPE));
        String contentId = cursor.getString(cursor.getColumnIndexOrThrow(Telephony.Mms.Part.CONTENT_ID));
        // Rows without an id or content type cannot be addressed and are ignored.
        if (cid == null || ct == null) {
          continue;
        }
        MmsModel mmsModel = new MmsModel();
        mmsModel.setContentId(contentId);
        mmsModel.setContentUri("content://mms/part/" + cid);
        mmsModel.setMimeType(ct);
        // Text with a _data file is read through setContentText(context); when that gives nothing,
        // the inline text column is used.
        if (ct.equals("text/plain")) {
          String data = cursor.getString(cursor.getColumnIndexOrThrow(Telephony.Mms.Part._DATA));
          if (data != null) {
            mmsModel.setContentText(context);
          }
          if (mmsModel.getContentText() == null || mmsModel.getContentText().isEmpty()) {
            mmsModel.setContentText(cursor.getString(cursor.getColumnIndexOrThrow(Telephony.Mms.Part.TEXT)));
          }
        }
        // Shown parts are inserted at the front, so the list ends up in reverse cursor order. The
        // "text" match covers every text type, vCards included.
        if (ct.contains("image") || ct.contains("video") || ct.contains("text") || ct.contains("audio")) {
          messageModel.getMmsParts().add(0, mmsModel);
          continue;
        }

        // SMIL layout parts are neither shown nor reported as skipped
        if (ct.contains("smil")) {
          continue;
        }

        // Types that are neither shown nor SMIL are kept by name, so MessageLoader can list them
        // when it reports a load failure.
        messageModel.getSkippedMms().add(ct);
      } while (cursor.moveToNext());
    } finally {
      if (cursor != null)
        cursor.close();
    }

    return messageModel;
  }

  /**
   * Copies preference values into the fields the getters read. It runs once from the constructor
   * on an io thread and again for every subscription to loadSettingsAsync; each run replaces
   * pendingMessages with a new copy.
   */
  private Boolean loadSettings() {
    SharedPreferenceManagerBase sharedPreferenceManager = SharedPreferenceManagerBase.getInstance(context);
    tutorialShown = sharedPreferenceManager.isTutorialShown();
    busy = sharedPreferenceManager.isInstabugShown();
    batchSize = sharedPreferenceManager.getTutorialPosition();
    cancelled = sharedPreferenceManager.isGroupMessagesEnabled();
    delivered = sharedPreferenceManager.isSendingSoundEnabled();
    pageSize = sharedPreferenceManager.getNotificationMode();
    pageCount = sharedPreferenceManager.getFontSize();
    sendDelay = sharedPreferenceManager.getSendDelay();
    autoDownloadMms = sharedPreferenceManager.isMSEnabled();
    lastAddress = sharedPreferenceManager.getSelectedDefaultMessage();
    pendingMessages = new ArrayList<>(sharedPreferenceManager.getDeletedMessageStrings());
    return true;
  }

  /**
   * Removes the chat template stored under the given key; saveSignatureAsync runs it on
   * subscription.
   */
  private void saveSignature(String signatureUuid) {
    SharedPreferenceManagerBase.getInstance(context).removeChatTemplate(signatureUuid);
  }

  /**
   * Creates a ThreadModel for the contacts' numbers. Duplicate numbers collapse in the set before
   * the provider lookup, while the contacts list keeps every entry.
   */
  private ThreadModel createThreadForContacts(ArrayList contacts) {
    Set<String> phoneNumbers = new HashSet<>();
    for (int i = 0; i < contacts.size(); i++) {
      phoneNumbers.add(((ContactModel) contacts.get(i)).getPhoneNumber());
    }
    long threadId = BaseThreadRepository.getThreadId(context, phoneNumbers);
    ThreadModel thread = new ThreadModel(threadId);
    thread.getContacts().addAll(contacts);
    return thread;
  }

  /**
   * Stores the group status flag for the thread; toggleAsync and setThreadFlag call it.
   */
  private void setThreadMuted(long threadId, boolean isGroup) {
    SharedPreferenceManagerBase.getInstance(context).setGroupStatus(threadId, isGroup);
  }

  /**
   * Persists the notification mode; setPage stores its index here.
   */
  private void setSubscription(int notificationMode) {
    SharedPreferenceManagerBase.getInstance(context).setNotificationMode(notificationMode);
  }

  /**
   * Serializes a scheduled message, saves it keyed by thread and message id, and sets the alarm
   * that will fire it. On multi-SIM devices the default subscription is recorded first, so the
   * later send uses it. includeParts is the first getJsonObject flag, the one savePendingMessage
   * uses as the group flag.
   */
  private void saveScheduledMessage(MessageModel message, boolean includeParts, SharedPreferenceManager store, ScheduleModel schedule) {
    if (findDefaultSubscription() != null) {
      message.setSubscriptionId(findDefaultSubscription().getSubscriptionId());
    }
    JsonObject jsonObject = message.getJsonObject(includeParts, null);
    store.saveScheduledAsync(message.getThreadId(), message.getMessageId(), jsonObject);
    scheduleAlarm(message.getThreadId(), message.getMessageId(), schedule.getScheduledDate());
  }

    /**
     * Single-thread worker that runs queued MMS parts one at a time in submission order;
     * getDisposable recreates it after disposal.
     */
    private static Scheduler.Worker sSyncState;
    private boolean flagA;

    /**
     * Result of buildMmsParts. It holds the composer with every part added, complete when every
     * media was encoded within its share, and custom when at least one encoded media was still
     * larger than its share.
     */
    public static class ItemState {
        private final boolean custom;
        private final MessageBody composer;
        private final boolean complete;

        ItemState(MessageBody composer, boolean complete, boolean custom) {
            this.composer = composer;
            this.complete = complete;
            this.custom = custom;
        }

        // ScheduledService reads the same state under these names.
        public MessageBody getMessageBody() {
            return getComposer();
        }

        public boolean canProceed() {
            return isComplete();
        }

        /**
         * True exactly when buildMmsParts set the custom flag, meaning some media stayed above its
         * share after compression.
         */
        public boolean isFileTooLarge() {
            return isCustom();
        }

        public boolean isCustom() {
            return custom;
        }

        public MessageBody getComposer() {
            return this.composer;
        }

        public boolean isComplete() {
            return this.complete;
        }
    }
    /**
     * Sets an exact alarm-clock alarm at the scheduled time that broadcasts to AlarmReceiver with
     * the thread and message ids as extras. The message id is also the PendingIntent request code,
     * so scheduling the same message id again targets the same PendingIntent.
     */
    private void scheduleAlarm(long threadId, int messageId, Date date) {
        AlarmManager alarmManager = (AlarmManager) this.context.getSystemService("alarm");
        Intent intent = new Intent(this.context.getApplicationContext(), AlarmReceiver.class);
        intent.putExtra("th_id", threadId);
        intent.putExtra("msg_id", messageId);
        // The flag value goes through ColorUtils.pendingIntentFlags before it is used.
        PendingIntent broadcast = PendingIntent.getBroadcast(this.context.getApplicationContext(), messageId, intent, ColorUtils.pendingIntentFlags(134217728));
        alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(date.getTime(), null), broadcast);
    }

     static void saveDraftOf(ChatRepository chatRepository, ThreadModel draftThread) {
        chatRepository.saveDraft3(draftThread);
    }

    private Boolean sendBatch(int[] sentCount, boolean isFinal, ArrayList contentGroups, MessageModel[] messages, String subject, double firstPayloadBytes, double subsequentPayloadBytes, Observer observer, String targetType, ArrayList contentGroup, int[] payloadBytes, int totalBytes, SenderInfo senderInfo, long attemptId, ThreadModel threadStub, ScheduleModel[] scheduleModels, int priority, boolean allowRetry, ContactModel[] recipientContacts) {
        int index;
        synchronized (sentCount) {
            index = sentCount[0];
            sentCount[0] = index + 1;
        }
        boolean isInitial = index == 0;
        int nextCount = index + 1;
        boolean isLastOfBatch = isFinal && nextCount == contentGroups.size();
        if (isLastOfBatch) {
            messages[index].setIsLastOfBatch();
        }
        sendMms(observer, targetType, isInitial ? subject : "", messages[index], contentGroup, payloadBytes, index, totalBytes, senderInfo, attemptId, threadStub, scheduleModels[index], (int) (isInitial ? firstPayloadBytes : subsequentPayloadBytes), priority, allowRetry, recipientContacts);
        return isLastOfBatch;
    }

    private void scheduleMessage(MessageModel messageModel, ScheduleModel scheduleModel, SharedPreferenceManager uIPreferences, boolean addFakeError) {
        messageModel.setScheduled(true);
        messageModel.setDate(scheduleModel.getScheduledDate().getTime());
        messageModel.setSetupTime(new Date().getTime());
        Completable.fromAction(() -> saveScheduledMessage(messageModel, addFakeError, uIPreferences, scheduleModel)).subscribeOn(Schedulers.io()).subscribe();
    }

     static void reportError(ChatRepository chatRepository, Exception exception) {
        chatRepository.logException(exception);
    }

    private ObservableSource createSendTask(ThreadModel threadModel, int maxSize, ScheduleModel scheduleModel, String text, MessageContent[] contents) {
        return new SendMediaGroupObservableSource(threadModel, maxSize, scheduleModel, text, contents);
    }
    /**
     * Starts one task per content group. The observer completes only through the part that
     * sendBatch reports as last, and the first task error is passed to the observer.
     */
    private void sendMedias(Observer observer, String className, ArrayList contentGroups, MessageModel[] baseMessages, SenderInfo senderInfo, ThreadModel threadModel, ScheduleModel[] scheduleModels, boolean addFakeError, int priorityScore, int priority, String subject, boolean scheduleRest, ContactModel[] recipientContacts) {
        if (contentGroups.isEmpty()) {
            observer.onError(new Throwable("empty_attached_medias"));
            return;
        }
        long threadId = senderInfo.threadId;
        int[] sentCount = {0};
        int[] payloadBytes = new int[]{0};
        AtomicBoolean errorSent = new AtomicBoolean();
        double firstPayloadBytes = ((double) priorityScore) * 0.95d;
        double subsequentPayloadBytes = ((double) ColorUtils.getMaxMmsSize(this.context)) * 0.95d;
        Iterator iterator = contentGroups.iterator();
        while (iterator.hasNext()) {
            ArrayList contentGroup = (ArrayList) iterator.next();
            int totalBytes = computeMediaSize(contentGroup);
            Single.fromCallable(
                    () -> sendBatch(sentCount, addFakeError, contentGroups, baseMessages, subject, firstPayloadBytes, subsequentPayloadBytes, observer, className, contentGroup, payloadBytes, totalBytes, senderInfo, threadId, threadModel, scheduleModels, priority, scheduleRest, recipientContacts)
            ).subscribeOn(Schedulers.computation()).observeOn(Schedulers.io()).subscribe(new SingleObserver<Boolean>() {
                public void onSubscribe(Disposable d) {
                }

                public void onSuccess(Boolean sentFullBatch) {
                    if (sentFullBatch) {
                        observer.onComplete();
                    }
                }

                public void onError(Throwable th) {
                    if (errorSent.compareAndSet(false, true)) {
                        observer.onError(th);
                    }
                }
            });
        }
    }

     static long resolveThreadId(ChatRepository chatRepository, long threadId, MessageModel messageModel, boolean addFakeError, ContactModel[] contacts) {
        return chatRepository.savePendingMessage(threadId, messageModel, addFakeError, contacts);
    }

    private void notifyThreadSent(long threadId, long pendingId) {
        deletePendingMessage(threadId, pendingId);
    }

    private void logSendFailure(ThreadModel threadModel, Uri uri, Exception cause, Observer observer) {
        String details = "";
        try {
            String title = threadModel.getTitle();
            if (title != null) {
                details = details + " title: " + StringUtils.maskCode(title);
            }
            String phoneNumber = threadModel.getPhoneNumber();
            if (phoneNumber != null) {
                details = details + " phone: " + StringUtils.maskCode(phoneNumber);
            }
            details = details + " contacts: " + (threadModel.getContacts() == null ? 0 : threadModel.getContacts().size());
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringUtils.logError("ChatRepository", cause);
        observer.onError(new IllegalStateException("Not crash, For logs: " + uri.toString() + details, cause));
    }

     static void appendLog(StringBuilder sb, String line) {
        appendLogLine(sb, line);
    }

    private static Scheduler.Worker getDisposable() {
        Disposable disposable = sSyncState;
        if (disposable == null || disposable.isDisposed()) {
            sSyncState = Schedulers.single().createWorker();
        }
        return sSyncState;
    }
    private void sendMessagePart(int[] sentCount, MessageModel baseMessage, boolean addError, String text, ArrayList contentGroup, long threadId, SenderInfo senderInfo, ScheduleModel scheduleModel, SharedPreferenceManager uIPreferences, boolean addFakeError, ArrayList contentGroups, ContactModel[] recipientContacts, MessageBody composer, ArrayList failedPayloads, int totalBytes, int priority, Observer observer, StringBuilder logBuilder, int fileIndex, ThreadModel threadModel) {
        MessageModel targetModel = baseMessage;
        try {
            if (sentCount[0] > 1) {
                Thread.sleep(500L);
            }
        } catch (Exception ignored) {
        }
        try {
            if (!addError) {
                targetModel = buildGroupMessage(baseMessage, text, contentGroup, threadId, senderInfo);
                scheduleMessage(targetModel, scheduleModel, uIPreferences, addFakeError);
            } else {
                boolean includeTextFirst = ((MessageModel) contentGroups.get(0)).getMimeType().equals("text/plain");
                long pendingId = savePendingMessage(threadId, baseMessage, addFakeError, recipientContacts);
                ItemState state = buildMmsParts(context, requestManager, composer, contentGroup, contentGroups, failedPayloads, includeTextFirst, totalBytes, priority, observer, logBuilder);
                boolean persistSent = state.isComplete();
                int messageId = new core.broadcast.MessageSender(context.getApplicationContext(), uIPreferences != null ? uIPreferences.isCbdrEnabled() : true, StringUtils.getPhoneNumber2(context), addFakeError).send(persistSent, state.getComposer(), fileIndex, threadId, logBuilder, () -> notifyThreadSent(threadId, pendingId));
                Iterator it = contentGroups.iterator();
                while (it.hasNext()) {
                    ((MessageModel) it.next()).setMessageId(messageId);
                }
                if (!persistSent) {
                    if (state.isCustom()) {
                        observer.onError(new FileTooLargeException(contentGroup));
                    }
                    Iterator it2 = failedPayloads.iterator();
                    while (it2.hasNext()) {
                        markMmsLimitExceeded((MessageModel) it2.next());
                    }
                }
                baseMessage.setMessageId(messageId);
                baseMessage.setId(null);
                updateThreadTime(composer, baseMessage, threadModel);
            }
            updateSnippet(threadModel, targetModel);
            if (baseMessage.isLastOfBatch()) {
                saveSnippetAsync(threadModel, targetModel);
            }
            Iterator it3 = contentGroups.iterator();
            while (it3.hasNext()) {
                MessageModel attachedModel = (MessageModel) it3.next();
                attachedModel.setScheduled(targetModel.getScheduled());
                attachedModel.setSetupTime(targetModel.getSetupTime());
                attachedModel.setDate(targetModel.getDate());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The observer has usually completed by now (sendMedias completes it once the last part
            // is queued), so the failure is kept on this part's messages.
            Iterator it4 = contentGroups.iterator();
            while (it4.hasNext()) {
                ((MessageModel) it4.next()).setMessageType(5);
            }
        }
    }

    private static void appendLogLine(StringBuilder sb, String line) {
        if (sb != null) {
            sb.append(line);
            sb.append("\n");
        }
    }

    public static int totalMediaSize(Context context, ArrayList items) {
        int total = 0;
        Iterator it = items.iterator();
        while (it.hasNext()) {
            total = (int) (((long) total) + getContentSize(context, (MessageContent) it.next()));
        }
        return total;
    }

    private ObservableSource createRetryTask(ThreadModel threadModel, boolean addFakeError, boolean sendAsGroup, ScheduleModel scheduleModel, ContactModel[] contacts, String text, MessageContent[] contents) {
        return new SendMediaToContactsObservableSource(threadModel, addFakeError, sendAsGroup, scheduleModel, contacts, text, contents);
    }
    private void sendMms(Observer observer, String messageType, String text, MessageModel baseMessage, ArrayList contentGroup, int[] sentCount, int totalSent, int totalBytes, SenderInfo senderInfo, long threadId, ThreadModel threadModel, ScheduleModel scheduleModel, int priority, int fileIndex, boolean addError, ContactModel[] recipientContacts) {
        StringBuilder sb = new StringBuilder();
        String suffix;
        StringBuilder append = new StringBuilder().append("Send MMS");
        if (contentGroup.size() > 1) {
            suffix = " with group of multiple medias";
        } else {
            suffix = "";
        }
        appendLogLine(sb, append.append(suffix).append(" at ").append(System.currentTimeMillis()).toString());
        if (threadId != -1L) {
            SharedPreferenceManager prefs = SharedPreferenceManager.getInstance(context);
            baseMessage.setThreadId(threadId);
            baseMessage.setLinkPreviewEnabled(threadModel.isLinkPreviewEnabled());
            // Only a schedule in the future keeps the message from being sent now
            boolean canSendNow = scheduleModel == null || scheduleModel.getScheduledDate().compareTo(new Date()) <= 0;
            if (canSendNow) {
                baseMessage.setMessageId(AppServices.getInstance().nextRequestId());
            } else if (scheduleModel.getMessageId() < -1) {
                baseMessage.setMessageId(scheduleModel.getMessageId());
            } else {
                baseMessage.setMessageId(prefs.nextNegativeId());
            }
            MessageBody composer = createRequest(text, senderInfo.phoneNumber);
            ArrayList contentGroups = buildMessageBatch(context, contentGroup, text, baseMessage);
            ArrayList failedPayloads = new ArrayList();
            try {
                // Keep the media groups in order: wait until the earlier ones have been queued
                while (sentCount[0] < totalSent) {
                    Thread.sleep(50);
                }
            } catch (Exception ignored) {
            }
            switch (messageType) {
                case "MessageModel":
                    Iterator it = contentGroups.iterator();
                    while (it.hasNext()) {
                        observer.onNext((MessageModel) it.next());
                    }
                    break;
                case "ThreadModel":
                    Iterator it2 = contentGroups.iterator();
                    while (it2.hasNext()) {
                        MessageModel message = (MessageModel) it2.next();
                        threadModel.getMessages().add(message);
                        threadModel.incrementNewMessagesCount();
                    }
                    observer.onNext(threadModel);
                    break;
            }
            sentCount[0] = sentCount[0] + 1;
            getDisposable().schedule(() -> sendMessagePart(sentCount, baseMessage, canSendNow, text, contentGroup, threadId, senderInfo, scheduleModel, prefs, addError, contentGroups, recipientContacts, composer, failedPayloads, totalBytes, priority, observer, sb, fileIndex, threadModel));
        }
    }

    private static void logMessage(StringBuilder logBuilder, String message) {
        appendLogLine(logBuilder, "[" + System.currentTimeMillis() + "]" + message);
        ErrorReporter.logNonCrashWithTag("ChatRepository", message);
    }

    private int computeMediaSize(ArrayList items) {
        Iterator it = items.iterator();
        int total = 0;
        while (it.hasNext()) {
            total = (int) (((long) total) + getContentSize((MessageContent) it.next()));
        }
        return total;
    }

    private ObservableSource createSaveTask(ThreadModel threadModel, boolean addFakeError, boolean sendAsGroup, ScheduleModel scheduleModel, ContactModel[] contacts, String text) {
        return new SendTextToContactsObservableSource(threadModel, addFakeError, sendAsGroup, scheduleModel, contacts, text);
    }

    private ObservableSource createDeliveryTask(ThreadModel threadModel, String text, int simSlot, ScheduleModel scheduleModel) {
        return new SendSmsObservableSource(threadModel, text, simSlot, scheduleModel);
    }
    private void sendToContacts(boolean sendAsGroup, boolean groupContacts, ContactModel[] contactModelArr, boolean isLastContact, long existingThreadId, Observer observer, ArrayList parts, ScheduleModel scheduleModel, int bodyMaxSize, int maxParts, String subject) {
        if (!groupContacts) {
            // One thread per contact
            for (ContactModel contact : contactModelArr) {
                long id = getThreadId(this.context, contact.getPhoneNumber());
                ThreadModel threadModel = new ThreadModel(id);
                if (contact.getDisplayName() != null) {
                    threadModel.setAddress(contact.getDisplayName());
                } else {
                    threadModel.setAddress(contact.getPhoneNumber());
                }
                threadModel.setPhoneNumber(contact.getPhoneNumber());
                threadModel.setContactId(contact.getId());
                threadModel.setContactUri(contact.getContactUri());
                threadModel.getContacts().clear();
                threadModel.getContacts().add(contact);
                SenderInfo senderInfo = resolveThreadInfo(threadModel);
                if (senderInfo == null) {
                    observer.onError(new Throwable("senderInfo is empty"));
                    return;
                }
                if (senderInfo.phoneNumber == null || senderInfo.phoneNumber.isEmpty()) {
                    observer.onError(new Throwable("Phone number is empty"));
                    return;
                }
                if (senderInfo.threadId == -1L) {
                    observer.onError(new Throwable("Thread is -1"));
                    return;
                }
                MessageModel msg = createMessageModel(existingThreadId, threadModel, false);
                int size = parts.size();
                MessageModel[] messageArray = new MessageModel[size];
                ScheduleModel[] schedules = new ScheduleModel[parts.size()];
                for (int i = 0; i < size; i++) {
                    messageArray[i] = msg;
                    schedules[i] = scheduleModel != null ? new ScheduleModel(scheduleModel, i) : null;
                }
                threadModel.setDate(msg.getDate());
                sendMedias(observer, "ThreadModel", parts, messageArray, senderInfo, threadModel, schedules, isLastContact, bodyMaxSize, maxParts, subject, false, null);
            }
            return;
        }
        appendLogLine(new StringBuilder(), "send button click at " + System.currentTimeMillis());
        String myPhoneNumber = StringUtils.getPhoneNumber2(this.context);
        ArrayList contacts = new ArrayList();
        HashSet<String> phoneNumbers = new HashSet<>();
        String title = "";
        for (int i = 0; i < contactModelArr.length; i++) {
            if (myPhoneNumber == null || !myPhoneNumber.equals(contactModelArr[i].getPhoneNumber())) {
                if (i == 0) {
                    title = title + contactModelArr[i].getDisplayName() + " + " + (contactModelArr.length - 1);
                }
                contacts.add(contactModelArr[i]);
                phoneNumbers.add(contactModelArr[i].getPhoneNumber());
            }
        }
        long threadId = existingThreadId;
        if (threadId == -1L) {
            threadId = getThreadId(this.context, phoneNumbers);
        }
        ThreadModel threadModel = new ThreadModel(threadId);
        threadModel.getContacts().addAll(contacts);
        threadModel.setAddress(title);
        ContactModel firstContact = contactModelArr[0];
        threadModel.setPhoneNumber(StringUtils.stripToDigits(firstContact.getPhoneNumber()));
        threadModel.setContactId(firstContact.getId());
        threadModel.setContactUri(firstContact.getContactUri());
        SenderInfo primaryPart = resolveThreadInfo(threadModel);
        if (primaryPart == null) {
            observer.onError(new Throwable("senderInfo is empty"));
            return;
        }
        if (primaryPart.phoneNumber == null || primaryPart.phoneNumber.isEmpty()) {
            observer.onError(new Throwable("Phone number is empty"));
            return;
        }
        if (primaryPart.threadId == -1L) {
            observer.onError(new Throwable("Thread is -1"));
            return;
        }
        MessageModel msg = createMessageModel(threadId, threadModel, sendAsGroup);
        int size = parts.size();
        MessageModel[] messageArray = new MessageModel[size];
        ScheduleModel[] schedules = new ScheduleModel[parts.size()];
        for (int i = 0; i < size; i++) {
            messageArray[i] = msg;
            schedules[i] = scheduleModel != null ? new ScheduleModel(scheduleModel, i) : null;
        }
        threadModel.setDate(msg.getDate());
        sendMedias(observer, "ThreadModel", parts, messageArray, primaryPart, threadModel, schedules, isLastContact, bodyMaxSize, maxParts, subject, sendAsGroup, contactModelArr);
    }

    public static ItemState buildMmsParts(Context context, RequestManager requestManager, MessageBody composer, ArrayList payload, ArrayList contentGroups, ArrayList failedPayloads, boolean includeTextFirst, int totalBytes, int priority, Observer observer, StringBuilder logBuilder) {
        if (includeTextFirst) {
            composer.setText(((MessageModel) contentGroups.get(0)).getText());
        }
        Iterator iterator = payload.iterator();
        int messageIndex = includeTextFirst ? 1 : 0;
        boolean tooLarge = false;
        boolean complete = true;
        while (iterator.hasNext()) {
            MessageContent item = (MessageContent) iterator.next();
            if (item.getMimeType() != null && !item.getMimeType().equals("text/plain")) {
                // Each media gets a share of the size budget in proportion to its own size
                int priorityShare = (int) (priority * getContentSize(context, item) / totalBytes);
                String path = ColorUtils.cleanUri(item.getContent(), "ts");
                String mimeType = (String) StringUtils.getMediaInfo(context, path).getMimeType();
                byte[] mediaBytes;
                try {
                    mediaBytes = compressAttachment(context, requestManager, logBuilder, observer, priorityShare, mimeType, path);
                } catch (Exception e) {
                    Logger.logError("SEND - ChatRepository", "ERROR : " + e.getMessage());
                    mediaBytes = null;
                }
                if (mediaBytes == null || mediaBytes.length == 0 || mediaBytes.length > priorityShare) {
                    Logger.logInfo("SEND - ChatRepository", "MMS Encoding has not been conclusive");
                    failedPayloads.add((MessageModel) contentGroups.get(messageIndex));
                    if (mediaBytes != null && mediaBytes.length > priorityShare) {
                        tooLarge = true;
                    }
                    complete = false;
                }
                composer.addPart(mediaBytes, mimeType, item.getContentId());
                String mediaSize;
                if (mediaBytes != null) {
                    mediaSize = "" + mediaBytes.length;
                } else {
                    mediaSize = "null";
                }
                Logger.logInfo("ChatRepository", "MMS Maximum Size per Media: " + priorityShare);
                Logger.logInfo("ChatRepository", "MMS Media Size: " + mediaSize);
                if (mimeType != null) {
                    Logger.logInfo("ChatRepository", "MMS Mime Type: " + mimeType);
                }
                appendLogLine(logBuilder, mimeType + " sending data size: " + mediaSize);
                messageIndex++;
            }
        }
        return new ItemState(composer, complete, tooLarge);
    }
    private boolean hasUnsyncedMedia(List models) {
        Iterator it = models.iterator();
        while (it.hasNext()) {
            MessageModel message = (MessageModel) it.next();
            if (message.hasMediaPart() && !message.getId().startsWith("content://")) {
                Timber.d("[hasAtLeastOneMediaUriNotUpdated] item found %s", message.getId());
                return true;
            }
        }
        return false;
    }

    private void notifyThreadReady(long threadId, long pendingId) {
        deletePendingMessage(threadId, pendingId);
    }

    private void updateRecipientState(String key, String template) {
        SharedPreferenceManager.getInstance(this.context).putChatTemplate(key, template);
    }

    private void applySetting(int templateId, String message, Runnable observer) {
        SharedPreferenceManager.getInstance(this.context).putTemplateMessage(templateId, message);
        if (observer != null) {
            observer.run();
        }
    }
    private void sendMmsReceipt(MessageModel msgSaved, MessageBody composer, int index, long threadId, long pendingId, boolean shouldRetry) {
        String phoneNumber = StringUtils.getPhoneNumber2(this.context);
        SharedPreferenceManager instance = SharedPreferenceManager.getInstance(this.context);
        // Sent with the persist flag always true, and a missing SharedPreferenceManager counts as enabled. The
        // callback drops the pending entry.
        msgSaved.setMessageId(new core.broadcast.MessageSender(this.context.getApplicationContext(), instance != null ? instance.isCbdrEnabled() : true, phoneNumber, shouldRetry).send(true, composer, index, threadId, null, () -> notifyThreadReady(threadId, pendingId)));
    }

    private void assignThreadId(ThreadModel threadModel) {
        try {
            if (threadModel.getContacts() != null && threadModel.getContacts().size() > 0) {
                HashSet<String> hashSet = new HashSet<>();
                for (int i = 0; i < threadModel.getContacts().size(); i++) {
                    hashSet.add(((ContactModel) threadModel.getContacts().get(i)).getPhoneNumber());
                }
                threadModel.setThreadId(BaseThreadRepository.getThreadId(this.context, hashSet));
            } else if (threadModel.getPhoneNumber() != null) {
                threadModel.setThreadId(BaseThreadRepository.getThreadId(this.context, threadModel.getPhoneNumber()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private MessageModel createMessageModel(long threadId, ThreadModel threadModel, boolean sendAsGroup) {
        MessageModel model = new MessageModel(threadId);
        model.setMms(true);
        model.setIsSentAsGroup(sendAsGroup);
        if (threadModel.getTitle() != null && !threadModel.getTitle().equals(threadModel.getPhoneNumber())) {
            model.setPersonName(threadModel.getTitle());
        }
        model.setSenderNumber(threadModel.getPhoneNumber());
        model.setMessageType(4);
        model.setThreadId(threadModel.getThreadId());
        if (findDefaultSubscription() != null) {
            model.setSubscriptionId(findDefaultSubscription().getSubscriptionId());
        }
        if (!threadModel.getTitle().equals(threadModel.getPhoneNumber())) {
            model.setPersonName(threadModel.getTitle());
        }
        model.setDate(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) * 1000);
        return model;
    }

    private void setSimSlot(int simSlot) {
        SharedPreferenceManager.getInstance(this.context).setSendSlot(simSlot);
    }

    private void saveDraft3(ThreadModel draft) {
        SharedPreferenceManager instance = SharedPreferenceManager.getInstance(getContext());
        if (!StringUtils.isNullOrBlank(draft.getRawDraft())) {
            instance.clearDrafts(draft.getRecipientsAsStringList());
            draft.setDraft("");
        }
        if (draft.getMessageCount() <= 1 || draft.getMessageCount() == Integer.MAX_VALUE) {
            SavedThreadsDatabase.getInstance(getContext()).insertThreads(new SavedThread(getContext(), draft));
        }
    }
	private static final String[] MMS_APN_KEYS = {"mmsc", "mmsproxy", "mmsport"};
	static final String[] PROJECTION_WITH_SUBID = {"_id", "thread_id", "address", "address", "body", "date", "date_sent", "type", "read", "seen", "status", "reply_path_present", "sub_id", "transport_type", "ct_cls", "msg_box", "d_tm"};
	private boolean closing;
	private boolean initialized;
	private int retryCount;

	public static ArrayList buildMessageBatch(Context context, ArrayList imagesToSend, String message, MessageModel key) {
		ArrayList mmsMessageListAsModel = new ArrayList<>();
		int mmsMessageSize = imagesToSend.size();
		key.getMmsParts().clear();
		if (message != null && !message.isEmpty()) {
			MmsModel textPart = new MmsModel();
			textPart.setMimeType("text/plain");
			textPart.setContentText(message);
			textPart.setContentUri("text://" + System.currentTimeMillis());
			key.addMmsPart(textPart);
			MessageModel partAsModel = new MessageModel(key, textPart);
			partAsModel.hideDate(false);
			partAsModel.setIndex(0);
			mmsMessageListAsModel.add(partAsModel.cast());
		}
		int index = 0;
		for (MessageContent uriToSend : (ArrayList<MessageContent>) imagesToSend) {
			mmsMessageListAsModel.add(createMmsPartMessage(context, uriToSend, key, message, mmsMessageSize, index));
			index++;
		}

		return mmsMessageListAsModel;
	}

	private void filterFittingMedia(int mms_parts_per_message, ArrayList mms_split_list, ArrayList unfitMediasList) {
		int messageIndex = 1;
		double mmsMessageFactor = (((double) mms_parts_per_message) * 0.95d);
		double smsContentMessageFactor = (ColorUtils.getMediaSizeLimit(context) * 0.95d);
		for (ArrayList<MessageContent> mmsMessages : (ArrayList<ArrayList<MessageContent>>) mms_split_list) {
			int accumulatedSize = computeMediaSize(mmsMessages);
			for (MessageContent mmsSegment : (ArrayList<MessageContent>) mmsMessages) {
				Single<Boolean> singleFitMediaAsync = fitMediaAsync(context, mmsSegment, messageIndex != 0 ? mmsMessageFactor : smsContentMessageFactor, accumulatedSize);
				if (!singleFitMediaAsync.blockingGet()) {
					unfitMediasList.add(mmsSegment);
					accumulatedSize = (int) (accumulatedSize - getContentSize(mmsSegment));
				}
			}
			for (MessageContent mmsSegment: (ArrayList<MessageContent>) unfitMediasList) {
				mmsMessages.remove(mmsSegment);
			}
			messageIndex = 0;
		}

	}

	private MessageModel buildGroupMessage(MessageModel original, String text, ArrayList mediaList, long threadId, SenderInfo sender) {
		MessageModel groupMessage = new MessageModel(original, null);
		groupMessage.setMessageType(4);
		groupMessage.setThreadId(threadId);
		groupMessage.setSenderNumber(sender.phoneNumber.replace(" ", ","));
		if (!StringUtils.isNullOrEmpty(text)) {
			MmsModel textPart = new MmsModel();
			textPart.setMimeType("text/plain");
			textPart.setContentText(text);
			textPart.setContentUri("text://" + System.currentTimeMillis());
			groupMessage.addMmsPart(textPart);
		}
		for (MessageContent media : (ArrayList<MessageContent>) mediaList) {
			MmsModel mediaPart = new MmsModel();
			String content = media.getContent();
			String mimeType = (String) StringUtils.getMimeTypeAsync(context, content).blockingGet();
			// Prefer the full URI of an already attached part that matches this content
			for (MmsModel part : original.getMmsParts()) {
				if (part.getContentUri().contains(content)) {
					content = part.getContentUri();
					break;
				}
			}
			mediaPart.setContentUri(content);
			mediaPart.setMimeType(mimeType);
			mediaPart.setContentId(media.getContentId());
			groupMessage.addMmsPart(mediaPart);
		}
		return groupMessage;
	}

	private void updateCounter(int value) {
		SharedPreferenceManagerBase.getInstance(context).updateCounter(value);
	}

	private void emitMessages(ArrayList messages, ThreadModel thread, Observer emitter, long since) {
		if (messages == null) {
			return;
		}
		while (messages.size() > 0) {
			MessageModel message = (MessageModel) messages.get(0);
			if (message != null) {
				if (message.getSetupTime() < since) {
					return;
				}
				ArrayList<MmsModel> mmsParts = message.getMmsParts();
				if (mmsParts != null && mmsParts.size() > 0) {
					message.setMms(true);
					message.setDate(TimeUnit.MILLISECONDS.toSeconds(message.getDate()) * 1000L);
					// The text part is emitted after all media parts
					MessageModel textMessage = null;
					int mediaIndex = 0;
					for (MmsModel part : mmsParts) {
						MessageModel partMessage = new MessageModel(message, part);
						if (partMessage.getMimeType().equals("text/plain")) {
							textMessage = partMessage;
							continue;
						}
						partMessage.hideDate(mediaIndex != 0);
						thread.getMessages().add(partMessage);
						emitter.onNext(partMessage);
						mediaIndex++;
					}
					if (textMessage != null) {
						thread.getMessages().add(textMessage);
						emitter.onNext(textMessage);
					}
				} else {
					thread.getMessages().add(message);
					emitter.onNext(message);
				}
			}
			messages.remove(0);
		}
	}

	private void resetCounter() {
		SharedPreferenceManagerBase.getInstance(context).resetCounter();
	}

	private Boolean checkSimReady() {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int simState = telephonyManager.getSimState();
		if (simState == TelephonyManager.SIM_STATE_READY) {
			// SIM is ready
			return Boolean.valueOf(StringUtils.getPhoneNumber2(context) == null);
		} else {
			// SIM state is not ready
			return false;
		}
	}

	private Boolean getSettingFlag() {
		return SharedPreferenceManagerBase.getInstance(context).isRrEnabled();
	}

	private Boolean refreshAndCheckSetting() {
		SharedPreferenceManager preferences = SharedPreferenceManagerBase.getInstance(context);
		preferences.refreshSettings();
		return preferences.isSettingActive();
	}

	private boolean rowExists(Uri uri) {
		try {
			Cursor cursor = context.getContentResolver().query(uri, new String[]{"_id"}, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				cursor.close();
				return true;
			}
			if (cursor != null) {
				cursor.close();
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private Integer getSettingValue(boolean flag) {
		return SharedPreferenceManagerBase.getInstance(context).getSmsSendSlot(flag);
	}

	private void logSendFailure(long threadId, Exception e) {
		try {
			MChatPreferences.getInstance(context).recordThreadException(threadId, e);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private Single fitMediaAsync(Context context, MessageContent media, double sizeLimit, int accumulatedSize) {
		return Single.fromCallable(() -> canConvertVideo(media, context, accumulatedSize, sizeLimit));
	}

	private Boolean unmarkThread(long threadId, int markType) {
		SharedPreferenceManagerBase.getInstance(getContext()).removeArchive("" + threadId);
		if (markType == 1) {
			try {
				contactStore.deleteByThreadId(threadId).blockingGet();
			} catch (Exception ignored) {
			}
		}
		return Boolean.TRUE;
	}

	private void logThreadException(long threadId, Exception e) {
		try {
			MChatPreferences.getInstance(context).recordThreadException(threadId, e);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private String blockThreadContact(boolean singleContact, ThreadModel thread) {
		String blockedNumber = "";
		if (!singleContact) {
			return "";
		}
		try {
			ContactModel contact = (ContactModel) thread.getContacts().get(0);
			if (contact != null && !TextUtils.isEmpty(contact.getPhoneNumber())) {
				String number = StringUtils.normalizePhoneNumber(context, contact.getPhoneNumber());
				if (number == null) {
					number = contact.getPhoneNumber();
				}
				if (number != null) {
					SharedPreferenceManagerBase.getInstance(context).addBlockedContact(number);
					contact.setBlocked(true);
					blockedNumber = number;
				}
			}
		} catch (Exception ignored) {
		}
		return blockedNumber;
	}

	private Boolean enableMessageThread(long threadId) {
		SharedPreferenceManagerBase.getInstance(context).setMessageThread(threadId, true);
		return Boolean.TRUE;
	}

	/**
	 * Splits the media into groups that each fit into one MMS. When the given group count
	 * turns out to be too small, the split is repeated with the number of groups found.
	 */
	private ArrayList splitMediaGroups(MessageContent[] mediaToSend, int groupCount, int maxMessageSize) {
		ArrayList mediaGroups = new ArrayList<>();
		double totalMediasSize = 0.0;
		for (MessageContent media : mediaToSend) {
			totalMediasSize += estimateCompressedSize(media, 200);
		}
		String debugLog = "";
		if (totalMediasSize > 0.0) {
			float sizeLimit = ColorUtils.getMaxMessageSize(context);
			double firstGroupLimit = maxMessageSize / 1024.0F * 0.95;
			double otherGroupLimit = sizeLimit * 0.95;
			if (groupCount == 0) {
				double remaining = totalMediasSize;
				while (remaining > 0.0) {
					remaining -= groupCount == 0 ? firstGroupLimit : otherGroupLimit;
					groupCount++;
				}
			}
			double targetGroupSize = totalMediasSize / groupCount;
			ArrayList currentGroup = new ArrayList<>();
			List reversedList = Arrays.asList((MessageContent[]) mediaToSend.clone());
			Collections.reverse(reversedList);
			MessageContent[] reverseUrisToSend = (MessageContent[]) reversedList.toArray(new MessageContent[0]);
			if (reverseUrisToSend.length == 0) {
				debugLog = "\nOops! reverseUrisToSend is empty \u00af\\_(\u30c4)_/\u00af";
			}
			double currentGroupSize = 0.0;
			boolean groupClosed = false;
			int groupsLeft = groupCount;
			for (MessageContent media : reverseUrisToSend) {
				groupsLeft--;
				double mediaSize = estimateCompressedSize(media, 200);
				double newGroupSize = currentGroupSize + mediaSize;
				boolean added;
				if (newGroupSize > targetGroupSize) {
					if (groupClosed && newGroupSize < (groupsLeft == 0 ? firstGroupLimit : otherGroupLimit)) {
						debugLog = debugLog + "\nNot closing the group but adding this one more media";
						added = false;
						groupClosed = false;
					} else {
						boolean empty = currentGroup.isEmpty();
						groupClosed = true;
						if (empty) {
							currentGroup.add(media);
							added = true;
						} else {
							added = false;
						}
						Collections.reverse(currentGroup);
						mediaGroups.add(new ArrayList(currentGroup));
						currentGroup.clear();
						currentGroupSize = 0.0;
					}
				} else {
					added = false;
				}
				if (!added) {
					currentGroup.add(media);
					currentGroupSize += mediaSize;
				}
			}
			if (!currentGroup.isEmpty()) {
				Collections.reverse(currentGroup);
				mediaGroups.add(new ArrayList(currentGroup));
			} else {
				debugLog = debugLog + "\nCurrent medias group is empty";
			}
		} else {
			debugLog = "\nOops! totalMediasSize == " + totalMediasSize + " \u00af\\_(\u30c4)_/\u00af";
		}
		if (mediaGroups.size() > groupCount) {
			return splitMediaGroups(mediaToSend, mediaGroups.size(), maxMessageSize);
		}
		if (mediaGroups.size() == 0) {
			Logger.logError("ChatRepository", "mediaGroupsList is empty after this happened:" + debugLog);
		}
		Collections.reverse(mediaGroups);
		return mediaGroups;
	}

	private String blockAddress(String address) {
		String blockedAddress = "";
		try {
			if (TextUtils.isEmpty(address)) {
				return "";
			}
			String normalized = StringUtils.normalizePhoneNumber(context, address);
			if (normalized != null) {
				address = normalized;
			}
			if (address != null) {
				SharedPreferenceManagerBase.getInstance(context).addBlockedContact(address);
				blockedAddress = address;
			}
		} catch (Exception ignored) {
		}
		return blockedAddress;
	}

	private Boolean disableMessageThread(long threadId) {
		SharedPreferenceManagerBase.getInstance(context).setMessageThread(threadId, false);
		return Boolean.TRUE;
	}

	// 2: thread is in the marked list, 1: thread has a spam entry, 0: neither
	private Integer getThreadMarkType(long threadId) {
		SharedPreferenceManagerBase preferences = SharedPreferenceManagerBase.getInstance(context);
		if (preferences != null) {
			String[] markedThreadIds = preferences.getArchives();
			if (markedThreadIds != null && Arrays.asList(markedThreadIds).contains(String.valueOf(threadId))) {
				return 2;
			}
			List spamEntries = (List) contactStore.getAll().blockingGet();
			if (spamEntries != null) {
				for (SpamEntry entry : (List<SpamEntry>) spamEntries) {
					if (threadId == entry.threadId) {
						return 1;
					}
				}
			}
		}
		return 0;
	}

	private Boolean markThread(long threadId) {
		SharedPreferenceManagerBase.getInstance(getContext()).addArchive("" + threadId);
		return Boolean.TRUE;
	}

	public Observable loadContactMessages(ContactModel[] contactModel, List map) {

		return Observable.defer(() -> createContactLoader(contactModel, map));
	}

	public Observable loadThreadMessages(long threadId, String[] addresses) {
		return Observable.defer(() -> createDeleteMessagesTask(threadId, addresses));
	}

	public void markBusy() {
		busy = true;
	}

	private static void notifyChecked(Reference messagingPresenter) {
		((ChatPresenterBase) messagingPresenter.get()).checkMessageStatuses(true);
	}

	public void connectTyping(ThreadModel thread, final WeakReference messagingPresenter) {
		closeSocket();
		closing = false;
		String err = null;
		boolean typeEnabled = SharedPreferenceManagerBase.getInstance(context).isTi();
		if (!typeEnabled) {
			err = "Typing indicator is disabled";
		}
		if (thread == null) {
			err = "Thread is null";
		}
		String threadPhoneNumber = thread == null ? null : thread.getThreadIdentifier(context, thread.getInternationalPhone(context));
		if (thread != null && threadPhoneNumber == null) {
			err = "Thread phone number is not valid";
		}
		String userPhone = StringUtils.getPhoneNumber2(context);
		if (userPhone != null && userPhone.equals(threadPhoneNumber)) {
			err = "Texting to self";
		}
		if (err != null) {
			if (messageCallback != null) {
				messageCallback.close(1000, err);
			}
			return;
		}
		String pkgName = null;
		try {
			pkgName = context.getPackageName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (pkgName == null) {
			return;
		}

		Request request = new Request.Builder()
				.url("wss://typing.chatservice.example")
				.addHeader("origin", pkgName)
				.build();

		try {
			messageCallback = httpClient.newWebSocket(request, new WebSocketListener() {
				private void sendAuthPayload(final ThreadModel thread, final WebSocket callback) {
					if (context == null) {
						return;
					}

					String userPhone = StringUtils.getPhoneNumber2(context);
					if (userPhone == null) {
						return;
					}

					String orefAuth = RcsDatabaseHelper.getInstance(context).getAuthByPhone(userPhone);

					JsonObject jsonData = new JsonObject();
					JsonArray auth = new JsonArray();
					auth.add(userPhone);
					auth.add(orefAuth);

					String tPayload = "";
					String[] tContacts;
					if (thread.getContacts() != null && thread.getContacts().size() > 0) {
						tContacts = new String[thread.getContacts().size() + 1];
						for (int i = 0; i < thread.getContacts().size(); i++) {
							ContactModel contact = thread.getContacts().get(i);
							tContacts[i] = StringUtils.normalizePhoneNumber(context, contact.getPhoneNumber());
						}
						tContacts[tContacts.length - 1] = userPhone;
					} else {
						tContacts = new String[2];
						tContacts[0] = userPhone;
						tContacts[1] = StringUtils.normalizePhoneNumber(context, thread.getPhoneNumber());
					}

					Arrays.sort(tContacts);
					for (String pn : tContacts) {
						tPayload += pn;
					}

					jsonData.addProperty("t", tPayload);
					jsonData.add("a", auth);
					callback.send(jsonData.toString());
				}

				@Override
				public void onOpen(WebSocket webSocket, Response response) {
					setInBatch(ChatRepository.this, false);
					super.onOpen(webSocket, response);

				}

				@Override
				public void onMessage(WebSocket webSocket, String text) {
					super.onMessage(webSocket, text);
					setInBatch(ChatRepository.this, false);

					String message = text;
					if ("0".equals(message)) {
						StringUtils.runAsync(() -> sendAuthPayload(thread, webSocket));
					} else if ("1".equals(message)) {
						if (messagingPresenter == null || messagingPresenter.get() == null) {
							closeSocket();
							releaseScheduler();
							return;
						} else if (messagingPresenter != null && messagingPresenter.get() != null && !((ChatPresenterBase) messagingPresenter.get()).isPaused()) {
							long oTime = SharedPreferenceManagerBase.getInstance(context).getOTime();
							if (oTime == -1) {
								oTime = 0;
							}
							RcsDatabaseHelper rDb = RcsDatabaseHelper.getInstance(context);
							long curTime = System.currentTimeMillis();
							if (thread == null || thread.getPhoneNumber() == null || thread.getContacts().size() <= 0) {
								return;
							}

							String tPayload = thread.getThreadIdentifier(context, thread.getInternationalPhone(context));
							if (thread.getMessages().size() > 0) {
								MessageModel message1 = thread.getMessages().get(0);
								if (message1.getDate() > 0) {
									curTime = message1.getDate() + 100;
								}
								rDb.updateSentStatus(tPayload, curTime + oTime);

							}

							Logger.logDebug("ChatRepository", "Typing Indicator: message == 1");
							thread.setLastDelivered(curTime);
							thread.setLastRead(curTime);
							thread.setLastThreadOpen(curTime);

							try {
								if (messagingPresenter == null || messagingPresenter.get() == null) {
									return;
								} else if (messagingPresenter == null || messagingPresenter.get() == null || ((ChatPresenterBase) messagingPresenter.get()).isPaused()) {
									return;
								} else {
									((ChatPresenterBase) messagingPresenter.get()).sendTypingIndicator();
									Completable.fromAction(() -> notifyChecked(messagingPresenter)).subscribeOn(Schedulers.computation()).subscribe();
								}
							} catch (Exception ignored) {

							}
						} else {
							closeSocket();
							if (message != null) {
								message.isEmpty();
							}
							Logger.logDebug("ChatRepository", "Typing Indicator: message");
						}
					}
				}

				@Override
				public void onMessage(WebSocket webSocket, ByteString bytes) {
					setInBatch(ChatRepository.this, false);
					super.onMessage(webSocket, bytes);

				}

				@Override
				public void onFailure(WebSocket webSocket, Throwable t, Response response) {
					String msgErr = t.getMessage();
					setInBatch(ChatRepository.this, !"Socket closed".equals(msgErr));
					super.onFailure(webSocket, t, response);
				}

				@Override
				public void onClosing(WebSocket webSocket, int code, String reason) {
					setInBatch(ChatRepository.this, false);
					super.onClosing(webSocket, code, reason);
				}

				@Override
				public void onClosed(WebSocket webSocket, int code, String reason) {
					setInBatch(ChatRepository.this, false);
					super.onClosed(webSocket, code, reason);
				}


			});

		} catch (Throwable bugFix) {
			ErrorReporter.logError("ChatRepository", bugFix, "Socket failed");
		}
	}

	public Single<Boolean> enableMessageThreadAsync(long threadId) {
		return Single.fromCallable(() -> enableMessageThread(threadId));
	}

	public Observable loadThreads(List list) {
		return Observable.defer(() -> createMessageSender(list));
	}

	public void reconnectTyping(ThreadModel thread, ChatPresenterBase presenter) {
		if (closing) {
			connectTyping(thread, new WeakReference<>(presenter));
		}
	}

	public Single<Boolean> disableMessageThreadAsync(long threadId) {
		return Single.fromCallable(() -> disableMessageThread(threadId));
	}

	public void refreshAsync(int value) {
		StringUtils.executeAsync(() -> updateCounter(value));
	}

	public Single<Boolean> markThreadAsync(long threadId) {
		return Single.fromCallable(() -> markThread(threadId));
	}

	public Observable loadThread(long threadId) {
		return Observable.defer(() -> createThreadLoader(threadId));
	}

	public Single logInfo() {
		return logAdditionalInfo(context);
	}

	public Single loadMessageList(List list, long id) {
		return Single.defer(() -> deleteMessagesByUri(list, id));
	}

	public boolean isReady() {
		return SharedPreferenceManagerBase.getInstance(context).isTmsShown();
	}

	public Single<String> unblockContactAsync(ThreadModel threadModel) {
		final boolean singleContact = threadModel != null && threadModel.getContacts().size() == 1;
		return Single.fromCallable(() -> unblockContactNumber(singleContact, threadModel));
	}

	/**
	 * Looks up the subscription of an SMS without one through the IMSI stored with it,
	 * when more than one SIM is present.
	 *
	 * @return true when a subscription was found
	 */
	public boolean resolveSubscriptionId(MessageModel message) {
		if (message.getSubscriptionId() == -1 && getContext() != null && !ColorUtils.getUnmatchedSimMessageIds(getContext()).contains(message.getId())
				&& SimManager.getInstance().getSimCards() != null && SimManager.getInstance().getSimCards().length > 1) {
			ThreadGuard.assertBackgroundThread();
			Cursor cursor = null;
			try {
				Uri uri = Uri.withAppendedPath(Uri.parse("content://sms/"), String.valueOf(message.getId()));
				cursor = context.getContentResolver().query(uri, null, null, null, null);
			} catch (SQLiteException | NullPointerException | IllegalStateException ignored) {
			}
			if (cursor != null && cursor.moveToFirst()) {
				try {
					String imsi = cursor.getString(cursor.getColumnIndexOrThrow("sim_imsi"));
					for (SimInfo sim : SimManager.getInstance().getSimCards()) {
						if (sim.getImsi().equals(imsi)) {
							message.setSubscriptionId(sim.getSubscriptionId());
						}
					}
					if (message.getSubscriptionId() != -1) {
						cursor.close();
						return true;
					}
					ColorUtils.addUnmatchedSimMessageId(getContext(), message.getId());
				} catch (Exception ignored) {
				}
				cursor.close();
			} else if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

	public void toggleAsync(int value, boolean enabled) {
		StringUtils.executeAsync(() -> setThreadMuted(value, enabled));
	}

	public Single<String> unblockNumberAsync(String str) {
		return Single.fromCallable(() -> normalizeAndSaveAddress(str));
	}

	public Observable loadRecipients(String[] addresses) {
		return Observable.defer(() -> createAddressesSource(addresses));
	}
    private boolean inBatch;
    private boolean reloadRequested;
    private boolean threadLocked;
    private boolean offline;
    private int scrollPosition;
    private int page;
    private int totalCount;

    public static class RecipientGroup {
        private String numbers = "";
        private String title = "";
        private final ArrayList contacts = new ArrayList<>();
        private final HashSet phoneNumbers = new HashSet<>();

        public RecipientGroup(ContactModel[] models, String excludedNumber) {
            for (int index = 0; index < models.length; index++) {
                // contacts with the excluded number are skipped
                if (excludedNumber == null || !excludedNumber.equals(models[index].getPhoneNumber())) {
                    if (index != 0) {
                        numbers = numbers + " ";
                    } else {
                        title = title + models[index].getDisplayName() + " + " + (models.length - 1);
                    }
                    numbers = numbers + Utils.formatPhoneNumber(models[index].getPhoneNumber());
                    contacts.add(models[index]);
                    phoneNumbers.add(models[index].getPhoneNumber());
                }
            }
        }

        public String getTitle() {
            return title;
        }

        public ArrayList getContacts() {
            return contacts;
        }

        public String getNumbers() {
            return numbers;
        }

        public HashSet getPhoneNumbers() {
            return phoneNumbers;
        }
    }

    @Override
    protected Context getContext() {
        return context;
    }

    protected PreviewEntryDao getPreviewDao() {
        return conversationStore;
    }

    @Override
    protected SpamEntryDao getSpamDao() {
        return contactStore;
    }

    @Override
    protected List getSpamEntriesSynchronously() {
        try {
            return (List) contactStore.getAll().blockingGet();
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public Single<Boolean> observeMuteState(long threadId) {
        return Single.fromCallable(() -> updateThreadState(threadId));
    }

    public SimInfo findDefaultSubscription() {
        SimInfo[] sims = SimManager.getInstance().getSimCards();
        if (sims != null && sims.length > 1) {
            SimInfo sim = findSimInfo(sims, SubscriptionManager.getDefaultSmsSubscriptionId());
            return sim == null ? findSimInfo(sims, SubscriptionManager.getDefaultSubscriptionId()) : sim;
        }
        return null;
    }

    public Completable markThreadAsReadAsync(long threadId) {
        return Completable.fromAction(() -> markThreadAsRead(threadId));
    }

    public int getPageCount() {
        return pageCount;
    }

    public Single<Boolean> markThreadAsSpamAsync(ThreadModel thread) {
        return Single.fromCallable(() -> markThreadAsSpam(thread));
    }

    public void resetAppCache() {
        SharedPreferenceManager.getInstance(context).clearOSetTime();
    }

    public Single<Boolean> updateMessageAsync(MessageModel message, ArrayList list) {
        return Single.fromCallable(() -> updateMessageStatus(message, list));
    }

    public Single<Boolean> setThreadArchivedAsync(long threadId) {
        return Single.fromCallable(() -> setArchived(threadId));
    }

    public String[] getPendingKeys() {
        return (String[]) pendingMessages.toArray(new String[0]);
    }

    public Observable loadSettingsAsync() {
        return Observable.fromCallable(() -> loadSettings());
    }

    public Observable observePage(int pageIndex) {
        return Observable.defer(() -> createThreadsLoader(pageIndex));
    }

    public JsonObject processReadReceipts(final String userId, long receiptTimeout) {
        final RcsDatabaseHelper dbHelper = RcsDatabaseHelper.getInstance(context);
        if (userId != null && !userId.isEmpty()) {

            // build doc
            JsonObject doc = dbHelper.readStatusWithRetry(userId);

            // calculate new timeouts
            long readPtr = context == null ? 0L : SharedPreferenceManager.getInstance(context.getApplicationContext()).getOTime();
            if (readPtr == -1L) {
                readPtr = 0L;
            }
            long latestReadReceiptTs = 0;
            for (String key : doc.keySet()) {
                if (!doc.has(key) || !doc.get(key).isJsonObject()) {
                    continue;
                }
                JsonObject status = doc.get(key).getAsJsonObject();
                if (status.has("2")) {
                    long timestamp = status.get("2").getAsLong() - readPtr;
                    if (latestReadReceiptTs < timestamp) {
                        Logger.logDebug("Read Receipt", "doc: " + doc.toString() + "\nreceipt: " + status.toString());
                        latestReadReceiptTs = timestamp;
                    }
                }
            }

            long updatedReceiptTimeout = receiptTimeout + readPtr;
            // store the new receipt timeout unless a later receipt is already known
            if (latestReadReceiptTs < receiptTimeout || latestReadReceiptTs == 0) {
                dbHelper.insertAwaitingStatus(userId, updatedReceiptTimeout);
            }

            return doc;
        }
        return new JsonObject();
    }

    public void maybeSendReadReceipt(ThreadModel subscribable, ChatPresenterBase currentTyping) {
        if (inBatch && !closing) {
            connectTyping(subscribable, new WeakReference<>(currentTyping));
        }
    }

    public void releaseScheduler() {
        try {
            this.httpClient.dispatcher().executorService().shutdownNow();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        this.httpClient = null;
    }

    public void closeSocket() {
        closing = true;
        try {
            if (messageCallback != null) {
                messageCallback.close(1000, "Chat closed");

                try {
                    httpClient.connectionPool().evictAll();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }

                if (messageCallback != null) messageCallback.cancel();
                this.messageCallback = null;
            }
        } catch (Throwable e) {
        }
    }

    public Completable saveSignatureAsync(String signature) {
        return Completable.fromAction(() -> saveSignature(signature));
    }

    public Maybe observeLabel(int id) {
        return Maybe.fromCallable(() -> getSimLabel(id));
    }

    public Single getSpamEntry(long id) {
        return contactStore.getById(id);
    }

    public void markAsRead(long userId) {
        SharedPreferenceManager.getInstance(context).clearGroupStatus(userId);
    }

    public int getPage() {
        return page;
    }

    public void refreshThread(ThreadModel thread) {
        Utils.refreshThread(context, thread);
    }

    public String getQuery() {
        return this.lastAddress;
    }

    public Observable observeThreadFromList(ArrayList l) {
        return Observable.fromCallable(() -> createThreadForContacts(l));
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setThreadFlag(long threadId, boolean value) {
        Utils.runOnMainOrSelf(() -> setThreadMuted(threadId, value));
    }

    public SimInfo getSimInfo(int subscriptionId) {
        SimInfo[] sims = SimManager.getInstance().getSimCards();
        if (sims != null && sims.length > 1) {
            return findSimInfo(sims, subscriptionId);
        }
        return null;
    }

    public void setPage(int index) {
        this.page = index;
        Utils.runOnMainOrSelf(() -> setSubscription(index));
    }

    public Observable observeThreadSource(ThreadModel thread) {
        return Observable.defer(() -> createThreadSource(thread));
    }

    public Observable observeThreadForAddress(String address) {
        return Observable.fromCallable(() -> createThreadForNumber(address));
    }

    public Observable getThreadMessages(long threadId) {
        Timber.d("[getThreadMessage - start] %d ", threadId);
        ThreadModel thread = messagesDataSource.getThread(threadId, 0);
        List messages = thread.getMessages();
        Timber.d("[getThreadMessage - current loading status] %d - preloaded messages %d", thread.getLoadingStatus(),
                messages.size());
        if (thread.getLoadingStatus() == 1) {
            Timber.d("[getThreadMessage - loading in progress other item will be pulled]");
            return Observable.create(emitter -> emitThreadMessages(thread, emitter));
        }
        if (thread.getLoadingStatus() == 2) {
            if (messages.isEmpty()) {
                Timber.d("[getThreadMessage] thread loaded return loaded but have no items");
                return Observable.fromIterable(messages);
            }
            if (!hasUnsyncedMedia(messages)) {
                Timber.d("[getThreadMessage] thread loaded return loaded items");
                return Observable.fromIterable(messages);
            }
            messages.clear();
        }
        Timber.d("[getThreadMessage] thread not loaded -> load it");
        return Observable.create(emitter -> subscribeThreadMessages(thread, emitter));
    }

    public Observable observeThreadWithoutUpdates(ThreadModel thread) {
        return Observable.defer(() -> createPassiveThreadSource(thread));
    }

    public Observable sendAttachments(ThreadModel thread, int subscriptionId, ScheduleModel schedule, String text,
            MessageContent... attachments) {
        return Observable.defer(() -> createSendTask(thread, subscriptionId, schedule, text, attachments));
    }

    public Observable sendMessageWithAttachments(ThreadModel thread, boolean first, boolean second, ScheduleModel schedule,
            ContactModel[] contacts, String text, MessageContent... attachments) {
        return Observable.defer(() -> createRetryTask(thread, first, second, schedule, contacts, text, attachments));
    }

    public Single<Boolean> observeThreadState(long threadId, int state) {
        return Single.fromCallable(() -> unmarkThread(threadId, state));
    }

    public int getScrollPosition() {
        return this.scrollPosition;
    }

    public Observable sendMessage(ThreadModel thread, boolean first, boolean second, ScheduleModel schedule,
            ContactModel[] contacts, String text) {
        return Observable.defer(() -> createSaveTask(thread, first, second, schedule, contacts, text));
    }

    public Single<String> observeThreadAction(ThreadModel thread) {
        SharingShortcutsManager.removeThread(getContext(), thread);
        boolean singleContact = thread != null && thread.getContacts().size() == 1;
        return Single.fromCallable(() -> blockThreadContact(singleContact, thread));
    }

    public boolean isThreadMarked(long threadId) {
        return SharedPreferenceManager.getInstance(context).isThreadMarked(threadId);
    }

    public Observable sendText(ThreadModel thread, String text, int subscriptionId, ScheduleModel schedule) {
        return Observable.defer(() -> createDeliveryTask(thread, text, subscriptionId, schedule));
    }

    public Single<String> observeAddressAction(String address) {
        SharingShortcutsManager.removeContact(getContext(), address);
        return Single.fromCallable(() -> blockAddress(address));
    }

    public boolean hasVisibleTiles(MessageModel message) {
        Message2.MagicCardState magicCardStatus = message.getMagicCardStatus(context);
        if (magicCardStatus == Message2.MagicCardState.DEFAULT) {
            return true;
        }
        DataListBeanBase beanBase = SharedPreferenceManager.getInstance(context).getDataList(gson, message.getId());
        if (beanBase != null) {
            // cached results only count when they were stored for this very message
            if (Math.abs(message.getDate() - beanBase.getDate()) < 100L) {
                beanBase.setOffline(true);
                beanBase.setMessageId(message.getId());
            } else {
                SharedPreferenceManager.getInstance(context).removeDataList(message.getId());
                beanBase = null;
            }
        }
        if (beanBase != null) {
            try {
                return TileModelBase.getFilteredTiles("", false, false, location, beanBase.getResults()).size() > 0;
            } catch (Exception e) {
                return beanBase.getResults().size() > 0;
            }
        }
        return false;
    }

    public Completable updateEntryAsync(String key, String value) {
        return Completable.fromAction(() -> updateRecipientState(key, value));
    }

    public Single<Integer> observeThreadCount(long threadId) {
        return Single.fromCallable(() -> getThreadMarkType(threadId));
    }

    public void runDeferred(int mode, String packageName, Runnable doOnSuccess) {
        Utils.runOnMainOrSelf(() -> applySetting(mode, packageName, doOnSuccess));
    }

    public Single<Integer> countMmsMessageIdsAsync(ThreadModel thread, boolean refresh) {
        return Single.fromCallable(() -> countMmsMessageIds(thread));
    }

    public boolean isSyncEnabled() {
        return SharedPreferenceManager.getInstance(context).isSyncActive();
    }

    public Completable deleteThreadAsync(int updateCount) {
        return Completable.fromAction(() -> saveDefaultSim(updateCount));
    }

    public Single<boolean[]> observeThreadOptions(ThreadModel thread) {
        boolean singleContact = thread != null && thread.getContacts().size() == 1;
        return Single.fromCallable(() -> getBlockState(singleContact, thread));
    }

    public boolean isThreadLocked() {
        return this.threadLocked;
    }

    public void setScrollPosition(int scrollPosition) {
        this.scrollPosition = scrollPosition;
        Utils.runOnMainOrSelf(() -> setSimSlot(scrollPosition));
    }

    public Single<Boolean> observeAddressFlag(String address) {
        return Single.fromCallable(() -> isContactBlocked(address));
    }

    public boolean isDelivered() {
        return this.delivered;
    }

    public void requestReload() {
        this.reloadRequested = true;
        Utils.runOnMainOrSelf(() -> resetCounter());
    }

    public boolean isOffline() {
        return this.offline;
    }

    public void sendTypingIndicator(final ChatPresenterBase typingPresenter) {
        if (!SharedPreferenceManager.getInstance(context).isTi()) {
            if (messageCallback != null) {
                messageCallback.close(1000, "Typing indicator is disabled");
            }
            return;
        }
        if (closing || typingPresenter == null || typingPresenter.isPaused()) {
            return;
        }
        if (messageCallback != null) {
            try {
                messageCallback.send("1");
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
    }

    public Single<Boolean> observeAddressStatus(String address) {
        return Single.fromCallable(() -> isUnknownNumber(address));
    }

    public boolean isReloadRequested() {
        return reloadRequested;
    }

    public Single<Boolean> observeDeletePending() {
        return Single.fromCallable(() -> checkSimReady());
    }

    public Single<Boolean> observeSyncState() {
        return Single.fromCallable(() -> getSettingFlag());
    }

    public void clearAppCacheState() {
        SharedPreferenceManager.getInstance(context).clearNotifyTargets();
    }

    public Single<Boolean> observeDeliveryState() {
        return Single.fromCallable(() -> refreshAndCheckSetting());
    }

    public Single<Integer> observeUnreadCount(boolean all) {
        return Single.fromCallable(() -> getSettingValue(all));
    }

    public void appendTryMoreHint(ThreadModel thread) {
        // only the thread -200 whose first message has id -125 gets the hint
        if (thread.getThreadId() == -200L && thread.getMessages().size() > 0
                && ((MessageModel) thread.getMessages().get(0)).getMessageId() == -125) {
            MessageModel hint = new MessageModel(thread.getThreadId());
            hint.setSmsBody("Try more sentences here \u2b07");
            if (thread.getTitle() != null && !thread.getTitle().equals(thread.getPhoneNumber())) {
                hint.setPersonName(thread.getTitle());
            }
            hint.setSenderNumber(thread.getPhoneNumber());
            hint.setMessageType(1);
            if (hint.isScheduled()) {
                hint.setDate(hint.getScheduledAt().getTime());
            } else {
                hint.setDate(new Date().getTime());
            }
            thread.setDate(hint.getDate());
            hint.setThreadId(thread.getThreadId());
            SharedPreferenceManager cache = SharedPreferenceManager.getInstance(context);
            hint.setMessageId(cache.addTutorialMessage(hint.getMessageId(), hint.getSmsBody(), hint.getMessageType(),
                    hint.getDate()));
            cache.setTutorialLoaded();
            Utils.postEvent(new AppEvent(hint, AppEvent.AppEventType.INCOMING_MESSAGE));
        }
    }
    private boolean loading;
    private boolean refreshing;
    private boolean paused;
    private int pageOffset;
    private boolean sending;

    class SendSmsObservableSource implements ObservableSource {
        ScheduleModel schedule;
        ThreadModel thread;
        String body;
        int sendMode;

        public SendSmsObservableSource(ThreadModel thread, String body, int sendMode, ScheduleModel schedule) {
            this.thread = thread;
            this.body = body;
            this.sendMode = sendMode;
            this.schedule = schedule;
            saveDraftOf(ChatRepository.this, thread);
        }

        private static void markMessageSent(MessageModel messageModel) {
            messageModel.setMessageType(2);
            StringUtils.postEvent(new AppEvent(messageModel, AppEvent.AppEventType.UPDATE_MESSAGE));
        }

        @Override
        public void subscribe(Observer observer) {

            try {

                Logger.markTimer("SendSmsObservableSource start");

                if (ContextCompat.checkSelfPermission(contextOf(ChatRepository.this), "android.permission.SEND_SMS") != 0) {
                    //can't send
                    observer.onError(new Throwable("ChatRepository - SEND_SMS permission not granted"));
                    Logger.stopTimer();
                    return;
                }

                long threadId = thread.getThreadId();


                String phoneNumber = null;

                if (threadId != -200) {//if not tutorial message

                    SenderInfo senderInfo = fetchThreadInfo(ChatRepository.this, thread);

                    if (senderInfo != null) {
                        threadId = senderInfo.threadId;
                        phoneNumber = senderInfo.phoneNumber;
                    } else {
                        phoneNumber = null;
                    }

                    if (phoneNumber == null || phoneNumber.isEmpty()) {
                        //can't send
                        observer.onError(new Throwable("Phone number is empty"));
                        Logger.stopTimer();
                        return;
                    }
                }

                Logger.markTimer("getMessageSenderInfo");

                MessageModel messageBase = new MessageModel(threadId);
                messageBase.setSmsBody(body);
                MessageModel messageModel = messageBase.cast();

                if (!(thread.getTitle() == null || thread.getTitle().equals(thread.getPhoneNumber()))) {
                    messageModel.setPersonName(thread.getTitle());
                }
                Logger.markTimer("thread.getTitle");

                messageModel.setSenderNumber(thread.getPhoneNumber());
                messageModel.setMessageType(4);
                messageModel.setThreadId(thread.getThreadId());
                messageModel.setLinkPreviewEnabled(thread.isLinkPreviewEnabled());

                if (messageModel.isScheduled()) {
                    messageModel.setDate(messageModel.getScheduledAt().getTime());
                } else {
                    messageModel.setDate(new Date().getTime());
                }

                if (findDefaultSubscription() != null)
                    messageModel.setSubscriptionId(findDefaultSubscription().getSubscriptionId());

                thread.setDate(messageModel.getDate());
                if (threadId != -1L) {

                    messageModel.setThreadId(threadId);
                    SharedPreferenceManager appCache = SharedPreferenceManager.getInstance(contextOf(ChatRepository.this));

                    Logger.markTimer("SharedPreferenceManager.getInstance");

                    if (thread.getThreadId() == -200) {
                        int tutorialMessageId = appCache.addTutorialMessage(-1, messageModel.getSmsBody(), 2, messageModel.getDate());
                        if (tutorialMessageId == -1) {
                            observer.onError(new Throwable("Could not add message"));

                        } else {
                            messageModel.setMessageId(tutorialMessageId);
                            //message marked as sent after 200 ms
                            new Handler(Looper.getMainLooper()).postDelayed(() -> markMessageSent(messageModel), 200);
                            observer.onNext(messageModel);
                            observer.onComplete();
                        }
                        Logger.stopTimer();
                        return;
                    }


                    MessageBody messageObj = lookupPair(ChatRepository.this, body, phoneNumber);

                    Logger.markTimer("messageObj");
                    messageObj.setDelay(getTotalCount() * 1000 + 300);

                    if (schedule == null || schedule.getScheduledDate().compareTo(new Date()) <= 0) {//if not scheduled for the future

                        int tempMessageId = AppServices.getInstance().nextRequestId();
                        messageModel.setMessageId(tempMessageId);

                        Logger.markTimer("getTempMessageId");

                        //send event
                        observer.onNext(messageModel);
                        long tid = -1;

                        if (this.sendMode < 0)
                            tid = resolveThreadId(ChatRepository.this, threadId, messageModel, false, null);

                        if (schedule != null) {//if this message is scheduled removed it from scheduled database
                            if (schedule.getMessageId() < -1) {
                                if (appCache != null)
                                    appCache.removeScheduledMessage(threadId, "" + schedule.getMessageId());
                            }
                        }

                        updateMessageStatus(ChatRepository.this, messageModel, messageObj, this.sendMode, threadId, tid, false);

                        int snippetType = messageModel.getMessageType();
                        long date = messageModel.getDate();
                        String tempSnippet = thread.getSnippetMessageText(getContext(), true);

                        thread.setSnippetMessageModel(messageModel)
                                .setSnippetType(messageModel.getMessageType())
                                .setDate(messageModel.getDate())
                                .setSnippet(tempSnippet);

                        SavedThreadsDatabase.updateSavedThreadsInBackground(getContext(), thread, tempSnippet, snippetType, date);

                        messageModel.setId(null);
                        removeMessage(ChatRepository.this, messageModel);

                        RcsDatabaseHelper rcsDatabaseHelper = RcsDatabaseHelper.getInstance(contextOf(ChatRepository.this));
                        String normalizePhoneNmber = StringUtils.normalizePhoneNumber(contextOf(ChatRepository.this), thread.getPhoneNumber());
                        String pair = thread.getThreadIdentifier(contextOf(ChatRepository.this), normalizePhoneNmber);

                        long sentTtl = messageObj.getTimestamp();

                        if (sentTtl <= 0) {//no sent time provided, use the message date
                            sentTtl = messageModel.getDate();
                        }

                        if (pair != null && appCache != null) {
                            long offset = appCache.getOTime();
                            rcsDatabaseHelper.insertAwaitingStatus(pair, sentTtl + (offset == -1 ? 0 : offset));
                        }

                    } else {

                        if (schedule.getMessageId() < -1) {
                            messageModel.setMessageId(schedule.getMessageId());
                        } else if (appCache != null) {
                            messageModel.setMessageId(appCache.nextNegativeId());
                        }

                        messageModel.setScheduled(true);
                        messageModel.setDate(schedule.getScheduledDate().getTime());
                        thread.setDate(messageModel.getDate());
                        messageModel.setSetupTime(new Date().getTime());
                        //fire event
                        observer.onNext(messageModel);
                        JsonObject json = messageModel.getJsonObject(false, null);
                        if (appCache != null)
                            appCache.saveScheduledAsync(messageModel.getThreadId(), messageModel.getMessageId(), json);
                        scheduleMessage(ChatRepository.this, messageModel.getThreadId(), messageModel.getMessageId(), schedule.getScheduledDate());

                        int snippetType = messageModel.getMessageType();
                        long date = messageModel.getDate();
                        String tempSnippet = thread.getSnippetMessageText(getContext(), true);

                        thread.setSnippetMessageModel(messageModel)
                                .setSnippetType(messageModel.getMessageType())
                                .setDate(messageModel.getDate())
                                .setSnippet(tempSnippet);
                        SavedThreadsDatabase.updateSavedThreadsInBackground(getContext(), thread, tempSnippet, snippetType, date);
                    }

                    messageModel.setIsSentAsGroup(false);
                }

                observer.onComplete();

            } catch (Exception e) {
                observer.onError(e);
            }
        }
    }

    public static class MediaGroupEmptyException extends RuntimeException {
    }

    /**
     * Exception to be used when a file is too large to send
     */
    public static class FileTooLargeException extends RuntimeException {

        private final MessageContent[] attachments;

        public FileTooLargeException(MessageContent[] attachments) {
            this.attachments = attachments;

        }

        public MessageContent[] getAttachments() {
            return attachments;
        }

        public FileTooLargeException(ArrayList list) {
            attachments = (MessageContent[]) list.toArray(new MessageContent[0]);
        }
    }

    class SendMediaGroupObservableSource implements ObservableSource {
        ThreadModel thread;

        ScheduleModel schedule;

        private final String body;
        private final MessageContent[] mediaUris;
        int limit;
        private final int subscriptionId;

        public SendMediaGroupObservableSource(ThreadModel thread, int subscriptionId, ScheduleModel schedule, String body, MessageContent... mediaUris) {
            this.subscriptionId = subscriptionId;
            this.body = body;
            this.mediaUris = mediaUris;
            this.schedule = schedule;
            this.thread = thread;
            //set mms message limit
            limit = MmsConfig.getSizeLimit(contextOf(ChatRepository.this), body);
            saveDraftOf(ChatRepository.this, thread);
        }

        @Override
        public void subscribe(Observer observer) {

            SenderInfo senderInfo = fetchThreadInfo(ChatRepository.this, thread);

            if (senderInfo == null) {//means error
                observer.onError(new Throwable("senderInfo is empty"));
                return;
            }

            String phoneNumber = senderInfo.phoneNumber;

            if (phoneNumber == null || phoneNumber.isEmpty()) {
                //can't send
                observer.onError(new Throwable("Phone number is empty"));
                return;
            } else if (senderInfo.threadId == -1L) {
                observer.onError(new Throwable("Thread is -1"));
                return;
            }

            //check for large files
            ArrayList medias = filterAttachments(ChatRepository.this, mediaUris, 0, limit);

            ArrayList largeFiles = new ArrayList();

            handleBatch(ChatRepository.this, limit, medias, largeFiles);

            if (!largeFiles.isEmpty()) {
                observer.onError(new FileTooLargeException(mediaUris));
                return;
            }

            if (medias.isEmpty()) {
                //media group is empty
                observer.onError(new MediaGroupEmptyException());
                if (mediaUris.length > 0) {
                    ErrorReporter.logNonCrashWithTag("ChatRepository",
                            "Media group is empty but there are " + mediaUris.length + " medias in URIs");
                } else {
                    ErrorReporter.logNonCrashWithTag("ChatRepository",
                            "Media group is empty and there are no medias in URIs");
                }
                return;
            }

            long threadId = senderInfo.threadId;


            MessageModel[] messages = new MessageModel[medias.size()];
            ScheduleModel[] schedules = new ScheduleModel[medias.size()];


            for (int i = 0; i < messages.length; i++) {
                messages[i] = buildMessage(ChatRepository.this, threadId, thread, false);
                schedules[i] = (schedule == null ? null : new ScheduleModel(schedule, i));
            }

            thread.setDate(messages[0].getDate());
            //send
            sendMessage(ChatRepository.this, observer, "MessageModel", medias, messages, senderInfo, thread, schedules, true, limit, subscriptionId, body, false, null);
        }
    }

    class SendMediaToContactsObservableSource implements ObservableSource {

        private long threadId = -1;

        ThreadModel thread;
        ScheduleModel schedule;
        private final MessageContent[] mediaUris;
        private final boolean groupMode;
        private final boolean mmsMode;
        private final String body;
        private final int subscriptionId;
        private ContactModel[] contacts;
        int limit;

        public SendMediaToContactsObservableSource(ThreadModel thread, boolean groupMode, boolean mmsMode, ScheduleModel schedule, ContactModel[] contactModels, String body, MessageContent... mediaUris) {
            this.subscriptionId = -1;
            this.body = body;
            this.mediaUris = mediaUris;
            this.schedule = schedule;
            this.thread = thread;
            this.contacts = contactModels;
            threadId = thread.getThreadId();
            this.groupMode = groupMode;
            this.mmsMode = mmsMode;

            limit = MmsConfig.getSizeLimit(contextOf(ChatRepository.this), body);
            saveDraftOf(ChatRepository.this, thread);
        }

        @Override
        public void subscribe(Observer observer) {
            if (contacts != null && contacts.length != 0) {
                //check for large files
                ArrayList medias = filterAttachments(ChatRepository.this, mediaUris, 0, limit);
                ArrayList largeFiles = new ArrayList();

                handleBatch(ChatRepository.this, limit, medias, largeFiles);

                if (!largeFiles.isEmpty()) {
                    //convert the large files list to an array
                    observer.onError(new FileTooLargeException(largeFiles));
                } else {
                    sendQueuedMessage(ChatRepository.this, groupMode, mmsMode, contacts, true, threadId, observer, medias, schedule, limit, subscriptionId, body);
                }
            } else {
                observer.onError(new Exception("Contacts are empty"));
            }


        }
    }

    class SendTextToContactsObservableSource implements ObservableSource {
        private ContactModel[] contacts;
        private String body;
        private ScheduleModel schedule;
        private boolean groupMode;
        private boolean mmsMode;
        private long threadId;

        public SendTextToContactsObservableSource(ThreadModel thread, boolean groupMode, boolean mmsMode, ScheduleModel schedule, ContactModel[] contacts, String body) {
            this.contacts = contacts;
            this.schedule = schedule;
            this.groupMode = groupMode;
            this.mmsMode = mmsMode;
            this.body = body;
            this.threadId = thread.getThreadId();
            saveDraftOf(ChatRepository.this, thread);
        }

        @Override
        public void subscribe(Observer observer) {
            if (ContextCompat.checkSelfPermission(contextOf(ChatRepository.this), "android.permission.SEND_SMS") != 0) {
                //can't send
                observer.onError(new SecurityException("Send Sms permissions not granted"));
                return;
            }
            SharedPreferenceManager appCache = SharedPreferenceManager.getInstance(contextOf(ChatRepository.this));

            boolean sendAsGroup = groupMode;

            if (sendAsGroup || mmsMode) {
                if (contacts != null && contacts.length > 0) {

                    StringBuilder builder = new StringBuilder();
                    appendLog(builder, "send button clicked at " + System.currentTimeMillis());

                    String ownNumber = StringUtils.getPhoneNumber2(contextOf(ChatRepository.this));
                    RecipientSummary result = new RecipientSummary(contacts, ownNumber);

                    String addressStripped = result.getAddresses();
                    String title = result.getTitle();
                    ArrayList contacts = result.getContacts();
                    HashSet numbers = result.getPhoneNumbers();

                    long threadId = this.threadId;

                    if (threadId == -1) {
                        threadId = getThreadId(contextOf(ChatRepository.this), numbers);
                    }

                    ThreadModel thread1 = new ThreadModel(threadId);


                    thread1.getContacts().addAll(contacts);
                    thread1.setAddress(title);
                    ContactModel master = this.contacts[0];
                    thread1.setPhoneNumber(StringUtils.stripToDigits(master.getPhoneNumber()));
                    thread1.setContactId(master.getId());
                    thread1.setContactUri(master.getContactUri());


                    MessageModel message = new MessageModel(threadId);
                    message.setSmsBody(body);

                    if (!thread1.getTitle().equals(thread1.getPhoneNumber())) {
                        message.setPersonName(thread1.getTitle());
                    }

                    message.setSenderNumber(thread1.getPhoneNumber());

                    message.setIsSentAsGroup(sendAsGroup);

                    message.setMessageType(4);
                    message.setThreadId(thread1.getThreadId());
                    message.setDate(new Date().getTime());


                    if (findDefaultSubscription() != null)
                        message.setSubscriptionId(findDefaultSubscription().getSubscriptionId());

                    thread1.setDate(message.getDate());

                    MessageBody bb = lookupPair(ChatRepository.this, body, addressStripped);

                    if (sendAsGroup) {
                        message.setMms(true);
                        long ts = TimeUnit.MILLISECONDS.toSeconds(message.getDate());
                        long newTs = ts * 1000;
                        message.setDate(newTs);
                        MmsModel dummyModel = new MmsModel();
                        dummyModel.setMimeType("text/plain");
                        dummyModel.setContentText(body);
                        dummyModel.setContentUri("text://" + System.currentTimeMillis());
                        MessageModel groupMessage = new MessageModel(message, dummyModel);
                        groupMessage.hideDate(false);
                        groupMessage.setIndex(0);
                        message = new MessageModel(message, dummyModel);
                    }

                    if (schedule == null || schedule.getScheduledDate().compareTo(new Date()) <= 0) {//if schedule is null or time has passed still send now

                        if (sendAsGroup) {
                            appendLog(builder, "group text message");
                        }
                        int tempMessageId = AppServices.getInstance().nextRequestId();
                        message.setMessageId(tempMessageId);

                        long tid = resolveThreadId(ChatRepository.this, threadId, message, sendAsGroup, this.contacts);

                        thread1.getMessages().add(message);
                        //send this thread to be shown in UI
                        observer.onNext(thread1);

                        try {
                            updateMessageStatus(ChatRepository.this, message, bb, -1, threadId, tid, sendAsGroup);

                            message.setId(null);
                            removeMessage(ChatRepository.this, message);

                            int snippetType = message.getMessageType();
                            long date = message.getDate();
                            String tempSnippet = thread1.getSnippetMessageText(getContext(), true);

                            thread1.setSnippetMessageModel(message)
                                    .setSnippetType(message.getMessageType())
                                    .setDate(message.getDate())
                                    .setSnippet(tempSnippet);

                            SavedThreadsDatabase.updateSavedThreadsInBackground(getContext(), thread1, tempSnippet, snippetType, date);
                        } catch (Exception e) {
                            observer.onError(e);
                            return;
                        }

                        RcsDatabaseHelper rcsDatabaseHelper = RcsDatabaseHelper.getInstance(contextOf(ChatRepository.this));
                        if (sendAsGroup) {
                            String normalizePhoneNmber = StringUtils.normalizePhoneNumber(contextOf(ChatRepository.this), thread1.getPhoneNumber());
                            String threadIdentifier = thread1.getThreadIdentifier(contextOf(ChatRepository.this), normalizePhoneNmber);

                            if (threadIdentifier != null) {
                                rcsDatabaseHelper.insertAwaitingStatus(threadIdentifier, message.getDate());
                            }
                        } else {
                            for (ContactModel ct : thread1.getContacts()) {
                                String normalizePhoneNmber = StringUtils.normalizePhoneNumber(contextOf(ChatRepository.this), ct.getPhoneNumber());

                                if (normalizePhoneNmber != null) {
                                    rcsDatabaseHelper.insertAwaitingStatus(normalizePhoneNmber, message.getDate());
                                }
                            }
                        }
                    } else {

                        message.setMessageId(appCache.nextNegativeId());
                        message.setDate(schedule.getScheduledDate().getTime());
                        message.setScheduled(true);
                        message.setSetupTime(new Date().getTime());

                        JsonObject ob = message.getJsonObject(sendAsGroup, this.contacts);
                        appCache.saveScheduledAsync(message.getThreadId(), message.getMessageId(), ob);

                        scheduleMessage(ChatRepository.this, message.getThreadId(), message.getMessageId(), schedule.getScheduledDate());
                        thread1.getMessages().add(message);
                        observer.onNext(thread1);//send this thread to be shown in UI
                    }
                    observer.onComplete();
                    return;
                }
            }

            for (ContactModel contModel : contacts) {

                long tid = getThreadId(contextOf(ChatRepository.this), contModel.getPhoneNumber());

                ThreadModel thread1 = new ThreadModel(tid);


                if (contModel.getDisplayName() != null) {
                    thread1.setAddress(contModel.getDisplayName());
                } else {
                    thread1.setAddress(contModel.getPhoneNumber());
                }

                thread1.setPhoneNumber(StringUtils.stripToDigits(contModel.getPhoneNumber()));

                thread1.setContactId(contModel.getId());
                thread1.setContactUri(contModel.getContactUri());
                thread1.getContacts().clear();
                thread1.getContacts().add(contModel);

                MessageModel messageBase = new MessageModel(tid);
                messageBase.setSmsBody(body);

                if (!thread1.getTitle().equals(thread1.getPhoneNumber())) {
                    messageBase.setPersonName(thread1.getTitle());
                }

                messageBase.setSenderNumber(thread1.getPhoneNumber());
                messageBase.setMessageType(4);
                messageBase.setThreadId(thread1.getThreadId());

                if (messageBase.isScheduled()) {
                    messageBase.setDate(messageBase.getScheduledAt().getTime());
                } else {
                    messageBase.setDate(new Date().getTime());
                }

                if (findDefaultSubscription() != null)
                    messageBase.setSubscriptionId(findDefaultSubscription().getSubscriptionId());

                thread1.setDate(messageBase.getDate());

                if (tid != -1L) {
                    messageBase.setThreadId(tid);

                    if (schedule == null || schedule.getScheduledDate().compareTo(new Date()) <= 0) {//if schedule is null or time has pass still send

                        MessageBody bb = new MessageBody(body, thread1.getPhoneNumber());

                        boolean cbdr = appCache != null ? appCache.isCbdrEnabled() : true;
                        String ownNumber = StringUtils.getPhoneNumber2(contextOf(ChatRepository.this));

                        core.broadcast.MessageSender sender = new core.broadcast.MessageSender(contextOf(ChatRepository.this).getApplicationContext(), cbdr, ownNumber, false);
                        messageBase.setMessageId(sender.send(true, bb, -1, tid, null, null));
                        messageBase.setId(null);

                        int snippetType = messageBase.getMessageType();
                        long date = messageBase.getDate();
                        String tempSnippet = thread1.getSnippetMessageText(getContext(), true);

                        thread1.setSnippetMessageModel(messageBase)
                                .setSnippetType(messageBase.getMessageType())
                                .setDate(messageBase.getDate())
                                .setSnippet(tempSnippet);

                        SavedThreadsDatabase.updateSavedThreadsInBackground(getContext(), thread1, tempSnippet, snippetType, date);

                        RcsDatabaseHelper rcsDatabaseHelper = RcsDatabaseHelper.getInstance(contextOf(ChatRepository.this));
                        String normalizePhoneNmber = StringUtils.normalizePhoneNumber(contextOf(ChatRepository.this), thread1.getPhoneNumber());
                        String pair = thread1.getThreadIdentifier(contextOf(ChatRepository.this), normalizePhoneNmber);
                        long sentTtl = bb.getTimestamp();

                        if (sentTtl <= 0) {//no sent time provided, use the message date
                            sentTtl = messageBase.getDate();
                        }

                        if (pair != null) {
                            long offset = appCache.getOTime();
                            rcsDatabaseHelper.insertAwaitingStatus(pair, sentTtl + (offset == -1 ? 0 : offset));
                        }
                    } else {

                        messageBase.setMessageId(appCache.nextNegativeId());

                        messageBase.setDate(schedule.getScheduledDate().getTime());
                        messageBase.setScheduled(true);
                        messageBase.setSetupTime(new Date().getTime());

                        JsonObject ob = messageBase.getJsonObject(groupMode, this.contacts);
                        appCache.saveScheduledAsync(messageBase.getThreadId(), messageBase.getMessageId(), ob);
                        scheduleMessage(ChatRepository.this, messageBase.getThreadId(), messageBase.getMessageId(), schedule.getScheduledDate());
                    }
                }

                thread1.addMessage(messageBase);
                thread1.setMultiple(!(contacts.length == 1));
                //fire event
                observer.onNext(thread1);
            }

            observer.onComplete();
        }
    }

    public static class RecipientSummary {

        private String addresses = "";
        private String title = "";
        private final ArrayList contacts = new ArrayList();
        private final HashSet phoneNumbers = new HashSet();

        /**
         * Removes own recipient so that own phone does not send message to itself
         *
         * @param recipients - the selected recipients
         * @param ownNumber  - the own number that should be removed
         */
        public RecipientSummary(ContactModel[] recipients, String ownNumber) {
            for (int i = 0; i < recipients.length; i++) {
                if (ownNumber != null && ownNumber.equals(recipients[i].getPhoneNumber()))
                    continue;
                if (i != 0) addresses += " ";
                else title = title + recipients[i].getDisplayName() + " + " + (recipients.length - 1);

                addresses += StringUtils.stripToDigits(recipients[i].getPhoneNumber());
                contacts.add((recipients[i]));

                phoneNumbers.add(recipients[i].getPhoneNumber());
            }
        }

        public String getTitle() {
            return title;
        }

        public ArrayList getContacts() {
            return contacts;
        }

        public String getAddresses() {
            return addresses;
        }

        public HashSet getPhoneNumbers() {
            return phoneNumbers;
        }
    }

    static final String[] smsProjection = {
            "_id",
            "thread_id",
            "address",
            "address",
            "body",
            "date",
            "date_sent",
            "type",
            "read",
            "seen",
            "status",
            "reply_path_present",
            "sim_id",
            "transport_type",
            "ct_cls",
            "msg_box",
            "d_tm"
    };

    static final String[] smsProjectionStatus = {
            "_id",
            "thread_id",
            "address",
            "body",
            "date",
            "date_sent",
            "type",
            "read",
            "seen",
            "status",
            "reply_path_present",
            "transport_type",
            "ct_cls",
            "msg_box",
            "d_tm",
            "status"
    };
    private int state;
    private int mode;
    private int counter;
    private String currentText;


    class MessageSender implements ObservableSource {
        int segmentCount;
        MessageContent[] attachments;
        int splitIndex = -1;
        String text;
        private final ContactModel[] recipients;

        public MessageSender(ContactModel[] contacts, List<MessageContent> messageContents) {
            this.recipients = contacts;
            ArrayList<MessageContent> attachments = new ArrayList<>();
            for (MessageContent content : messageContents) {
                if (content.getMimeType() != null && !content.getMimeType().contains("text"))
                    attachments.add(content);
            }

            this.attachments =  attachments.toArray(new MessageContent[0]);
            StringBuilder sb = new StringBuilder();
            for (MessageContent content : messageContents) {
                if ("text/plain".equals(content.getMimeType())) {
                    if (sb.length() != 0)
                        sb.append('\n').append('\n');
                    sb.append(content.getContent());

                }
            }
            text = sb.toString();

            // The segment count is computed once from the joined body. Sending budgets against the
            // MMS size limit instead.
            this.segmentCount = MessageUtils.getSegmentCount(ChatRepository.contextOf(ChatRepository.this), text);
        }

        @Override
        public void subscribe(Observer observer) {
            if (recipients == null || recipients.length == 0) {
                observer.onError(new Exception("Contacts are empty"));
                return;
            }

            int sizeLimit = MmsConfig.getSizeLimit(ChatRepository.contextOf(ChatRepository.this), text);
            ArrayList<MessageContent> removedAttachments = ChatRepository.filterAttachments(ChatRepository.this, attachments, 0, sizeLimit);

            ArrayList<MessageContent> attachmentsToSend = new ArrayList<>();
            ChatRepository.handleBatch(ChatRepository.this, sizeLimit, removedAttachments, attachmentsToSend);

            if (!attachmentsToSend.isEmpty()) {
                observer.onError(new FileTooLargeException(attachmentsToSend));
                return;
            }
            HashMap<String, ThreadModel> threadsCache = AppServices.getInstance().getCache();
            int count = 0;

            for (ContactModel contact : recipients) {
                count++;

                long threadId = -1;

                ThreadModel model = threadsCache.get(contact.getPhoneNumber());
                if (model != null) {
                    threadId = model.getThreadId();
                    ThreadModel threadModel = ChatRepository.dataSourceOf(ChatRepository.this).getThread(threadId, model.getInboxType());
                    if (threadModel != null) {
                        model = threadModel;
                    }
                    SharingShortcutsManager.moveThreadToTop(
                            getContext(),
                            model
                    );
                }

                ContactModel[] recipientsContacts;
                if (model != null) {
                    if (model.getContacts() != null && model.getContacts().size() != 0) {
                        recipientsContacts = ChatRepository.convertContacts(ChatRepository.this, model.getContacts());
                    } else {
                        recipientsContacts = new ContactModel[]{contact};
                    }
                } else recipientsContacts = new ContactModel[]{contact};
                if (recipientsContacts != null) {
                    boolean isSendMMS;
                    if (model != null) {
                        isSendMMS = !(model.getOneToOneMessagesCount() > 0 && model.getGroupMessagesCount() < 1);
                        if (model.getContacts().size() <= 1) {
                            isSendMMS = false;
                        }
                    } else {
                        isSendMMS = (true);
                    }
                    boolean isLastRecipient = count == recipients.length ? true : false;
                    ChatRepository.sendQueuedMessage(ChatRepository.this, isSendMMS, false, recipientsContacts, isLastRecipient, threadId, observer, removedAttachments, null, sizeLimit, splitIndex, text);


                }
            }

        }

    }

    class ContactLoader implements ObservableSource {
        int limit;

        public ContactLoader(int limit) {
            this.limit = limit;
        }

        private void queryContacts(boolean onlyStarred, Observer observer) {
            String filter = "last_time_contacted DESC," +
                    "times_contacted DESC LIMIT " + limit;
            Cursor cursor = null;
            try {
                ContentResolver resolver = ChatRepository.contextOf(ChatRepository.this).getContentResolver();
                cursor = resolver.query(
                        ContactsContract.Contacts.CONTENT_URI,
                        ChatRepository.CONTACT_PROJECTION,
                        ContactsContract.Contacts.HAS_PHONE_NUMBER + " = ? AND " +
                                ContactsContract.Contacts.STARRED + " = ?",
                        new String[]{"1", onlyStarred ? "1" : "0"},
                        filter);
                if (cursor != null && cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        String id = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                        String name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                        if (cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {
                            Cursor phoneCursor = resolver.query(
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                    null,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                    new String[]{id},
                                    null);

                            if (phoneCursor != null && phoneCursor.moveToFirst()) {
                                String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                if (phoneNumber != null) {
                                    ContactModel contact = new ContactModel();
                                    contact.setId(id);
                                    contact.setDisplayName(name);
                                    contact.setPhoneNumber(phoneNumber);
                                    contact.setStarred(onlyStarred);

                                    observer.onNext(contact);
                                    limit--;
                                }
                            }

                            if (phoneCursor != null) {
                                phoneCursor.close();
                            }
                        }
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        @Override
        public void subscribe(Observer observer) {
            queryContacts(true, observer);
            if (limit > 0) queryContacts(false, observer);
            observer.onComplete();

        }
    }

    class MarkMessagesAsRead implements ObservableSource {
        private String[] uris;

        public MarkMessagesAsRead(String[] uris) {
            this.uris = uris;
        }

        @Override
        public void subscribe(Observer observer) {
            try {
                if (!ChatRepository.contextOf(ChatRepository.this).getPackageName()
                        .equals(Utils.getDefaultSmsPackage(ChatRepository.contextOf(ChatRepository.this)))) {
                    observer.onError(new Throwable("Not default sms handler"));
                    return;
                }
                for (String uriString : uris) {
                    try {
                        if (uriString != null && uriString.startsWith("-"))
                            observer.onNext(uriString);
                        Uri uri = Uri.parse("content://" + uriString);
                        ContentValues values = new ContentValues();
                        values.put(Telephony.Sms.READ, true);
                        int updated = ChatRepository.contextOf(ChatRepository.this).getContentResolver().update(uri, values, null, null);
                        if (updated > 0) {
                            observer.onNext(uriString.replace("sms/", "").replace("mms/", ""));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                BadgeManager.refreshBadges(ChatRepository.contextOf(ChatRepository.this).getApplicationContext());
                observer.onComplete();
            } catch (Exception e) {
                observer.onError(e);
            }
        }
    }

    class DeleteMessages implements ObservableSource {
        private final String[] mMessageIds;
        private final long threadId;

        public DeleteMessages(long threadId, String[] ids) {
            this.threadId = threadId;
            this.mMessageIds = ids;

        }


        @Override
        public void subscribe(Observer observer) {

            SharedPreferenceManager cache = SharedPreferenceManager.getInstance(ChatRepository.contextOf(ChatRepository.this));
            int deletedScheduledCount = 0;
            ArrayList<String> smsIds = new ArrayList<>();
            ArrayList<String> mmsIds = new ArrayList<>();
            List<String> itemIds = ChatRepository.sendStoreOf(ChatRepository.this).getIdsByThreadId(threadId).blockingGet();

            int size1 = mMessageIds.length;


            for (String id : mMessageIds) {
                String itemUriString = id.replace("sms/", "").replace("mms/", "");
                // Ids starting with "-" are scheduled messages held in SharedPreferenceManager, not provider
                // rows. They count as deleted only when the cache exists.
                if (!id.startsWith("-")) {
                    if (id.contains("mms/")) {
                        mmsIds.add(itemUriString);
                        ChatRepository.updateThreadAddress(ChatRepository.this, threadId, itemUriString);
                    } else {
                        smsIds.add(itemUriString);
                    }
                } else if (cache != null) {
                    cache.removeScheduledMessage(threadId, itemUriString);
                    deletedScheduledCount++;
                }

                String dbMessageId = threadId + "_" + itemUriString;
                if (itemIds.contains(dbMessageId)) {
                    getPreviewDao().deleteById(dbMessageId).subscribe();
                }
                observer.onNext(id);
            }


            // Scheduled messages removed above already count as deleted
            int deletedCount = deletedScheduledCount;

            try {
                Uri messageUri = Uri.parse("content://sms");
                ArrayList<String> batchList = new ArrayList<>();
                int size = smsIds.size();
                if (size > 0) {

                    // Delete in batches of up to 30 ids per query
                    for (String smsId : smsIds) {
                        batchList.add(smsId);

                        int batchSize = batchList.size();
                        if (batchSize == 30 || batchSize == size) {
                            size -= batchSize;
                            String where = "";

                            for (int i1 = 0; i1 < batchSize; i1++) {
                                where += Telephony.Sms._ID;
                                where += i1 == batchSize - 1 ? " = ?" : " = ? OR ";
                            }

                            int deleted = ChatRepository.contextOf(ChatRepository.this).getContentResolver().delete(messageUri,

                                    where, batchList.toArray(new String[0]));
                            deletedCount += deleted;
                            batchList.clear();


                        }


                    }
                }


                messageUri = Uri.parse("content://mms");
                batchList = new ArrayList<>();
                size = mmsIds.size();
                if (size > 0) {

                    for (String mmsId : mmsIds) {
                        batchList.add(mmsId);

                        int batchSize = batchList.size();
                        if (batchSize == 30 || batchSize == size) {
                            size -= batchSize;
                            String where = "";

                            for (int i1 = 0; i1 < batchSize; i1++) {
                                where += Telephony.Mms._ID;
                                where += i1 == batchSize - 1 ? " = ?" : " = ? OR ";
                            }

                            int deleted = ChatRepository.contextOf(ChatRepository.this).getContentResolver().delete(messageUri,

                                    where, batchList.toArray(new String[0]));
                            deletedCount += deleted;
                            batchList.clear();

                        }
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
                Logger.logError("ChatRepository", "Delete error 1");

                try {


                    ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                    ArrayList<ContentProviderOperation> operations1 = new ArrayList<>();
                    for (String id : smsIds) {

                        String[] uriString = {id};

                        ContentProviderOperation operation = ContentProviderOperation.newDelete(Telephony.Sms.CONTENT_URI)
                                .withSelection(Telephony.Sms._ID + " =? ", uriString)
                                .build();
                        operations.add(operation);
                    }
                    for (String id : mmsIds) {

                        String[] uriString = {id};

                        ContentProviderOperation operation = ContentProviderOperation.newDelete(Telephony.Mms.CONTENT_URI)
                                .withSelection(Telephony.Mms._ID + " =? ", uriString)
                                .build();
                        operations1.add(operation);
                    }
                    if (!operations.isEmpty()) {
                        ChatRepository.contextOf(ChatRepository.this).getContentResolver().applyBatch("sms", operations);
                    }
                    if (!operations1.isEmpty()) {
                        ChatRepository.contextOf(ChatRepository.this).getContentResolver().applyBatch("mms", operations1);
                    }
                    deletedCount = this.mMessageIds.length;
                } catch (Exception e1) {
                    e1.printStackTrace();
                    Logger.logError("ChatRepository", "Delete error 2");

                    // Recount from scratch while deleting one message at a time
                    deletedCount = deletedScheduledCount;
                    for (String id : mMessageIds) {
                        if (!id.startsWith("-")) {
                            Uri uri = Uri.parse("content://" + id);


                            try {
                                int deleted = ChatRepository.contextOf(ChatRepository.this).getContentResolver().delete(uri, null, null);

                                String itemUriString = id.replace("sms/", "");
                                if (itemUriString.contains("mms/")) {
                                    itemUriString = itemUriString.replace("mms/", "");

                                }
                                if (deleted > 0) {
                                    deletedCount++;
                                } else {
                                    Logger.logInfo("ChatRepository", "Delete error 3: " + uri.toString() + " exist: " + ChatRepository.isPendingUri(ChatRepository.this, uri));

                                }
                            } catch (Exception e2) {
                                e2.printStackTrace();
                                Logger.logError("ChatRepository", "Delete error 3: " + id);

                                if (id.contains("sms/")) {
                                    String itemUriString = id.replace("sms/", "");
                                    try {
                                        int deleted = ChatRepository.contextOf(ChatRepository.this).getContentResolver().delete(Telephony.Sms.CONTENT_URI, "_id=?", new String[]{itemUriString});

                                        if (deleted > 0) {
                                            deletedCount++;
                                        } else {
                                            Logger.logInfo("ChatRepository", "Delete error 4: " + " no exc: " + itemUriString);

                                        }
                                    } catch (Exception e4) {
                                        Logger.logError("ChatRepository", "Delete error 4: " + itemUriString);
                                        e4.printStackTrace();
                                    }
                                }

                                if (id.contains("mms/")) {
                                    String itemUriString = id.replace("mms/", "");
                                    try {
                                        int deleted = ChatRepository.contextOf(ChatRepository.this).getContentResolver().delete(Telephony.Mms.CONTENT_URI, "_id=?", new String[]{itemUriString});

                                        if (deleted > 0) {
                                            deletedCount++;
                                        } else {
                                            Logger.logInfo("ChatRepository", "Delete error 5: no exc: " + itemUriString);

                                        }
                                    } catch (Exception e5) {
                                        Logger.logError("ChatRepository", "Delete error 5: " + itemUriString);
                                        e5.printStackTrace();
                                    }
                                }

                            }
                        }

                    }


                }
            }

            if (deletedCount < mMessageIds.length)
                observer.onError(new Throwable(mMessageIds.length - deletedCount + ""));
            else
                observer.onComplete();

            if (deletedCount < this.mMessageIds.length) {
                Logger.logError("ChatRepository", "Delete Error: undeleted: " + (mMessageIds.length - deletedCount));
                Logger.logInfo("ChatRepository", "Before > mMessageIds.length: " + size1);
                Logger.logInfo("ChatRepository", "Now > deletedCount: " + deletedCount + ", deletedScheduledCount: " + deletedScheduledCount + ", mMessageIds.length: " + this.mMessageIds.length);

                ErrorReporter.logException("ChatRepository", new Throwable("Message deletion error"));
            }

        }
    }

    class DeleteThreads implements ObservableSource {

        private List<ThreadModel> threadIds;

        public DeleteThreads(List<ThreadModel> threadIds) {
            this.threadIds = threadIds;
        }


        @Override
        public void subscribe(Observer observer) {
            SharedPreferenceManager cache = SharedPreferenceManager.getInstance(ChatRepository.contextOf(ChatRepository.this));
            Set<Long> itemIds = new HashSet<>();
            for (int i = 0; i < threadIds.size(); i++) {
                ThreadModel threadModel = threadIds.get(i);

                long threadId = threadModel.getThreadId();
                Logger.logInfo(ChatRepository.class.getSimpleName(), "Thread id: " + threadId);
                int[] failedIds = threadModel.getFailedIds(getContext());

                if (failedIds.length > 0) {
                    for (int messageId : failedIds) {
                        BadgeManager.updateBadgeAsync(getContext().getApplicationContext(), messageId);
                    }
                    threadModel.clearFailedIds(getContext());
                }
                getPreviewDao().deleteByThreadId(threadId).subscribe();
                if (!Utils.isNullOrBlank(threadModel.getRawDraft()) && cache != null)
                    cache.clearDrafts(threadModel.getRecipientsAsStringList());

                try {

                    Uri uri = Uri.parse("content://mms-sms/conversations/" + threadId);
                    Logger.logInfo("ChatRepository", "\n\nAttempt 1 <==============================\n\n ");
                    int deleted = ChatRepository.contextOf(ChatRepository.this).getContentResolver().delete(uri, null, null);
                    if (deleted <= 0) {
                        if (threadId > 0)
                            throw new UnsupportedOperationException("Could not delete using thread database deleted count <= 0");
                        else {
                            itemIds.add(threadId);
                        }
                    }

                    if (cache != null)
                        cache.removeScheduled(threadId + "");


                    ChatRepository.refreshThread(ChatRepository.this, threadModel);
                    observer.onNext(threadModel);
                } catch (Exception e) {

                    try {
                        Logger.logInfo("ChatRepository", "Attempt 2 because: " + e.getLocalizedMessage());
                        int deleted = ChatRepository.contextOf(ChatRepository.this).getContentResolver().delete(
                                Telephony.MmsSms.CONTENT_CONVERSATIONS_URI, "thread_id=?",
                                new String[]{threadId + ""});
                        if (deleted <= 0) {
                            itemIds.add(threadId);
                        }
                    } catch (Exception ex) {
                        itemIds.add(threadId);
                        ex.printStackTrace();
                        Logger.logError(ChatRepository.class.getSimpleName(), "Delete Error: Thread id: " + threadId);
                        ErrorReporter.logError(ChatRepository.class.getSimpleName(), new Throwable("Thread is not deleted"), "Delete Error: Thread id: " + threadId + " because: " + e.getLocalizedMessage() + ", first, and then: " + ex.getLocalizedMessage());
                    }
                    ChatRepository.refreshThread(ChatRepository.this, threadModel);
                    observer.onNext(threadModel);
                    e.printStackTrace();

                } finally {

                    if (cache != null)
                        cache.removeChatTemplate(String.valueOf(threadId));
                }


            }
            Utils.dismissReadThreads(getContext().getApplicationContext(), threadIds);
            BadgeManager.refreshBadges(getContext().getApplicationContext());
            observer.onComplete();

            if (itemIds.size() > 0) {
                ErrorReporter.logException(ChatRepository.class.getSimpleName(), new Throwable("Threads are not deleted"));

                try {
                    MChatPreferences.getInstance(ChatRepository.contextOf(ChatRepository.this)).saveDeleteThreadIds(itemIds);

                } catch (Exception e) {
                    Utils.logError("ChatRepository", e);


                }
            }

        }
    }
    private static final String[] MMS_APN_PROJECTION = {"mmsc", "mmsproxy", "mmsport"};
    static final String[] PROJECTION_WITH_SIMID = {"_id", "thread_id", "address", "address", "body", "date",
            "date_sent", "type", "read", "seen", "status", "reply_path_present", "sim_id", "transport_type", "ct_cls",
            "msg_box", "d_tm"};
    static final String[] CONVERSATIONS_PROJECTION_WITHOUT_SUBID = {"_id", "thread_id", "address", "body", "date",
            "date_sent", "type", "read", "seen", "status", "reply_path_present", "transport_type", "ct_cls", "msg_box",
            "d_tm"};
    static final String[] ADJUSTED_CONVERSATION_PROJECTION = {"_id", "thread_id", "address", "body", "date",
            "date, CASE WHEN length(cast(date as text)) > length(strftime('%s', 'now')) THEN date/1000 ELSE date END AS custom_adjusted_date",
            "date_sent", "type", "read", "seen", "status", "reply_path_present", "transport_type", "ct_cls", "msg_box",
            "d_tm"};
    static final String[] ALL_PROJECTION_WITH_SUBID = {"_id", "thread_id", "address", "body", "date", "date_sent",
            "type", "read", "seen", "status", "reply_path_present", "sub_id", "transport_type", "ct_cls", "msg_box",
            "d_tm", "status"};
    static final String[] ALL_PROJECTION_WITH_SIMID = {"_id", "thread_id", "address", "body", "date", "date_sent",
            "type", "read", "seen", "status", "reply_path_present", "sim_id", "transport_type", "ct_cls", "msg_box",
            "d_tm", "status"};
    private boolean enabled;
    private int count;
    private int offset;
    private int limit;
    private int position;

    class MessageLoader implements ObservableSource {

        private final ThreadModel thread;
        private final boolean notifyOnly;

        public MessageLoader(ThreadModel model) {
           this(model, true);
        }

        public MessageLoader(ThreadModel thread, boolean notifyOnly) {
            this.thread = thread;
            this.notifyOnly = notifyOnly;
        }

        @Override
        public void subscribe(Observer observer) {
            thread.setLoading();
            if (ContextCompat.checkSelfPermission(contextOf(ChatRepository.this), "android.permission.READ_SMS") != 0) {
                observer.onError(new UnsupportedOperationException("SMS permission is not granted"));
                return;
            }
            SharedPreferenceManager appCache = SharedPreferenceManager.getInstance(contextOf(ChatRepository.this));
            if (thread.getThreadId() == -1L)
                applyThreadModel(ChatRepository.this, thread);
            thread.setCustomTitle(appCache.getChatTemplate(String.valueOf(thread.getThreadId())));
            List<RetryEntry> conversationEntries = null;

            try {
                conversationEntries = (List<RetryEntry>) conversationStoreOf(ChatRepository.this)
                        .getByThreadId(thread.getThreadId()).blockingGet();
            } catch (Exception ignored) {
            }

            ArrayList scheduledMessages = new ArrayList<>();
            if (!thread.hasReadingStarted()) {
                thread.getMessages().clear();
                scheduledMessages = appCache.getScheduledMessages(thread.getThreadId());
            }
            List contactEntries = new ArrayList<>();

            for (ContactModel contact : thread.getContacts()) {
                String formattedAddress = Utils.normalizePhoneNumber(contextOf(ChatRepository.this), contact.getPhoneNumber());
                contactEntries.addAll((List) contactStoreOf(ChatRepository.this)
                        .getByThreadIdOrPhone(thread.getThreadId(), formattedAddress).blockingGet());
            }
            HashMap<String, PreviewEntry> entryMap = new HashMap<>();

            for (PreviewEntry entry : (List<PreviewEntry>) sendStoreOf(ChatRepository.this)
                    .getByThreadId(thread.getThreadId()).blockingGet()) {
                entryMap.put(entry.previewId, entry);
            }
            boolean enableLinks = appCache.isLinkPreviewEnabled();
            thread.setLinkPreviewEnabled(enableLinks);
            setGroupSending(ChatRepository.this, false);
            if (thread.getMessagesSize() != thread.getMessageCount() || thread.getMessageCount() == 0) {
                boolean supportsSim = false;
                Cursor messageCursor = null;
                int position = thread.getMessagesSize();
                Uri signalPathUri = null;

                try {
                    signalPathUri = Uri.withAppendedPath(Uri.parse("content://mms-sms/conversations/"),
                            String.valueOf(thread.getThreadId()));
                } catch (SQLiteException | NullPointerException | IllegalStateException e) {
                    reportError(ChatRepository.this, e);
                    handleSendError(ChatRepository.this, thread, signalPathUri, e, observer);
                    return;
                }

                try {
                    Cursor simCheckCursor = contextOf(ChatRepository.this).getContentResolver()
                            .query(signalPathUri, new String[]{"sim_id"}, "sim_id IS NOT NULL", null, null);
                    supportsSim = (simCheckCursor.getCount() > 0);
                    simCheckCursor.close();
                } catch (Exception ignored) {
                }

                // Try the projections from the richest to the plainest until one yields rows
                resolveCursor:
                {
                    try {
                        if (supportsSim) {
                            Logger.logInfo("ChatRepository", "SQLite request ALL_PROJECTION_WITH_SIMID_INSTEAD");
                            try {
                                messageCursor = contextOf(ChatRepository.this).getContentResolver()
                                        .query(signalPathUri, MESSAGE_PROJECTION_SIM_ID_ADJUSTED,
                                                null, null, "custom_adjusted_date DESC");
                            } catch (Exception e) {
                                Logger.logInfo("ChatRepository", "Adjusted projection attempt failed");
                                messageCursor = contextOf(ChatRepository.this).getContentResolver().query(signalPathUri,
                                        ALL_PROJECTION_WITH_SIMID, null, null, "normalized_date DESC");
                            }
                            if (messageCursor != null && messageCursor.moveToFirst() && !messageCursor.isAfterLast())
                                break resolveCursor;
                            if (messageCursor != null) messageCursor.close();
                            messageCursor = contextOf(ChatRepository.this).getContentResolver().query(signalPathUri,
                                    ALL_PROJECTION_WITH_SIMID, null, null, "date DESC");
                            break resolveCursor;
                        }
                        Logger.logInfo("ChatRepository", "SQLite request ALL_PROJECTION");
                        try {
                            messageCursor = contextOf(ChatRepository.this).getContentResolver()
                                    .query(signalPathUri, MESSAGE_PROJECTION_SUB_ID_ADJUSTED,
                                            null, null, "custom_adjusted_date DESC");
                        } catch (Exception e) {
                            Logger.logInfo("ChatRepository", "Adjusted projection attempt failed");
                            messageCursor = contextOf(ChatRepository.this).getContentResolver().query(signalPathUri,
                                    ALL_PROJECTION_WITH_SUBID, null, null, "normalized_date DESC");
                        }
                        if (messageCursor != null && messageCursor.moveToFirst() && !messageCursor.isAfterLast())
                            break resolveCursor;
                        if (messageCursor != null) messageCursor.close();
                        messageCursor = contextOf(ChatRepository.this).getContentResolver().query(signalPathUri,
                                ALL_PROJECTION_WITH_SUBID, null, null, "date DESC");
                        break resolveCursor;
                    } catch (Exception ignored) {
                    }

                    try {
                        if (supportsSim) {
                            Logger.logInfo("ChatRepository", "SQLite request PROJECTION_WITH_SIMID_INSTEAD");
                            try {
                                messageCursor = contextOf(ChatRepository.this).getContentResolver()
                                        .query(signalPathUri, SMS_PROJECTION_SIM_ID_ADJUSTED,
                                                null, null, "custom_adjusted_date DESC");
                            } catch (Exception e) {
                                Logger.logInfo("ChatRepository", "Adjusted projection attempt failed");
                                messageCursor = contextOf(ChatRepository.this).getContentResolver().query(signalPathUri,
                                        PROJECTION_WITH_SIMID, null, null, "normalized_date DESC");
                            }
                            if (messageCursor != null && messageCursor.moveToFirst() && !messageCursor.isAfterLast())
                                break resolveCursor;
                            if (messageCursor != null) messageCursor.close();
                            messageCursor = contextOf(ChatRepository.this).getContentResolver().query(signalPathUri,
                                    PROJECTION_WITH_SIMID, null, null, "date DESC");
                            break resolveCursor;
                        }
                        Logger.logInfo("ChatRepository", "SQLite request PROJECTION");
                        try {
                            messageCursor = contextOf(ChatRepository.this).getContentResolver()
                                    .query(signalPathUri, SMS_PROJECTION_SUB_ID_ADJUSTED,
                                            null, null, "custom_adjusted_date DESC");
                        } catch (Exception e) {
                            Logger.logInfo("ChatRepository", "Adjusted projection attempt failed");
                            messageCursor = contextOf(ChatRepository.this).getContentResolver().query(signalPathUri,
                                    PROJECTION_WITH_SUBID, null, null, "normalized_date DESC");
                        }
                        if (messageCursor != null && messageCursor.moveToFirst() && !messageCursor.isAfterLast())
                            break resolveCursor;
                        if (messageCursor != null) messageCursor.close();
                        messageCursor = contextOf(ChatRepository.this).getContentResolver().query(signalPathUri,
                                PROJECTION_WITH_SUBID, null, null, "date DESC");
                        break resolveCursor;
                    } catch (Exception ignored) {
                    }

                    try {
                        signalPathUri = Uri.withAppendedPath(Telephony.MmsSms.CONTENT_CONVERSATIONS_URI,
                                String.valueOf(thread.getThreadId()));
                        Logger.logInfo("ChatRepository", "SQLite request CONTENT_CONVERSATIONS_URI");
                        try {
                            messageCursor = contextOf(ChatRepository.this).getContentResolver()
                                    .query(signalPathUri, ADJUSTED_CONVERSATION_PROJECTION,
                                            null, null, "custom_adjusted_date DESC");
                        } catch (Exception e) {
                            Logger.logInfo("ChatRepository", "Adjusted projection attempt failed");
                            messageCursor = contextOf(ChatRepository.this).getContentResolver().query(signalPathUri,
                                    CONVERSATIONS_PROJECTION_WITHOUT_SUBID, null, null, "normalized_date DESC");
                        }
                        if (messageCursor != null && messageCursor.moveToFirst() && !messageCursor.isAfterLast())
                            break resolveCursor;
                        if (messageCursor != null) messageCursor.close();
                        messageCursor = contextOf(ChatRepository.this).getContentResolver().query(signalPathUri,
                                CONVERSATIONS_PROJECTION_WITHOUT_SUBID, null, null, "date DESC");
                    } catch (Exception e) {
                        try {
                            Logger.logDebug("ChatRepository", "Could not resolve SQLite request");
                            e.printStackTrace();
                        } catch (SQLiteException | NullPointerException | IllegalStateException failure) {
                            reportError(ChatRepository.this, failure);
                            handleSendError(ChatRepository.this, thread, signalPathUri, failure, observer);
                            return;
                        }
                    }
                }

                String error = "";

                Exception ex = new Exception();
                List<String> skippedMms = new ArrayList<>();

                try {
                    if (messageCursor != null && messageCursor.moveToFirst()) {
                        if (messageCursor.isAfterLast()) error = "no items in the thread";
                        messageCursor.move(position);
                        int contentWeight = 0;
                        int attachmentWeight = 0;

                        while (!messageCursor.isAfterLast()) {
                            if (groupSendingOf(ChatRepository.this)) {
                                messageCursor.close();
                                messageCursor = null;
                                break;
                            }
                            MessageModel message = new MessageModel(thread.getThreadId());
                            message.setMessageId(messageCursor.getInt(messageCursor
                                    .getColumnIndexOrThrow("_id")));
                            message.setMms(messageCursor.getString(messageCursor.getColumnIndexOrThrow
                                    ("transport_type")).equals("mms"));

                            if (!message.isMms()) {
                                try {
                                    String status = messageCursor.getString(messageCursor
                                            .getColumnIndexOrThrow("status"));
                                    if (!Utils.isNullOrBlank(status))
                                        if (status.equals("0")) message.setDelivered(true);
                                } catch (Exception ignored) {
                                }
                            }
                            message.setSmsBody(messageCursor.getString(messageCursor.getColumnIndexOrThrow
                                    ("body")));
                            long sortDate = messageCursor.getLong(messageCursor.getColumnIndexOrThrow
                                    ("date"));
                            message.setDate(Utils.toMillis(sortDate));
                            // This runs before the row itself is emitted and receives the date
                            // converted to milliseconds.
                            loadThreadMessages(ChatRepository.this, scheduledMessages, thread, observer, message.getDate());
                            message.setDateSent(Utils.toMillis(messageCursor.getLong(messageCursor
                                    .getColumnIndexOrThrow("date_sent"))));

                            if (!message.isMms()) {
                                contentWeight++;
                                int statusIndex = messageCursor.getColumnIndex("status");
                                if (statusIndex != -1) {
                                    if (messageCursor.getInt(statusIndex) == 0) {
                                        message.setLastDelivered(message.getDate());
                                    }
                                }
                                message.setSenderNumber(messageCursor.getString(messageCursor.getColumnIndexOrThrow("address")));

                                message.setMessageType(messageCursor.getInt(messageCursor
                                        .getColumnIndexOrThrow("type")));
                                message.setContactImage(thread.getContactUri());
                                message.setContactId(thread.getContactId());

                                if (message.isInbound()) {
                                    message.setIsSentAsGroup(thread.getContacts().size() > 1);
                                }
                            } else {

                                message.setMessageType(messageCursor.getInt(
                                        messageCursor.getColumnIndexOrThrow("msg_box")));
                                RetryEntry tempEntry = new RetryEntry();
                                tempEntry.mMessageId = message.getMessageId();
                                long timeThreshold = System.currentTimeMillis() - 86400000L;
                                if (message.getMessageType() == 2 && message.getDate() > timeThreshold &&
                                        conversationEntries != null && conversationEntries.contains(tempEntry)) {
                                    message.setMessageType(3);
                                    conversationEntries.remove(tempEntry);
                                }

                                try {
                                    Uri messageUri = Uri.parse("content://mms/" + message.getMessageId());
                                    Cursor deliveryCursor = contextOf(ChatRepository.this).getContentResolver()
                                            .query(messageUri, new String[]{"d_tm"}, null, null, null);
                                    deliveryCursor.moveToFirst();
                                    long deliveryTimestamp = deliveryCursor.getLong(0);
                                    deliveryCursor.close();

                                    if (deliveryTimestamp > 0L) {
                                        message.setLastDelivered(deliveryTimestamp);
                                        message.setDelivered(true);
                                    }
                                } catch (Exception ignored) {
                                }
                                MessageModel mmsMessage = loadMessageParts
                                        (ChatRepository.this, thread.getThreadId(), message.getMessageId());
                                skippedMms.addAll(mmsMessage.getSkippedMms());
                                message.setMmsParts(mmsMessage.getMmsParts());
                                message.setSenderNumber(thread.getPhoneNumber());
                                notifyMessageChanged(ChatRepository.this, message, thread);
                                if (message.isInbound() && !message.isSentAsGroup())
                                    message.setIsSentAsGroup(thread.getContacts().size() > 1);
                            }

                            try {
                                message.setThreadId(messageCursor.getLong
                                        (messageCursor.getColumnIndexOrThrow("thread_id")));
                            } catch (Exception e) {
                                message.setThreadId(messageCursor.getInt
                                        (messageCursor.getColumnIndexOrThrow("thread_id")));
                            }
                            message.setUnread(messageCursor.getInt(messageCursor.getColumnIndexOrThrow("read")) == 0);
                            if (message.isDelivered()) message.setLastRead(thread.getLastRead());
                            message.setLastThreadOpen(thread.getLastThreadOpen());
                            message.setGroup(thread.getContacts().size() > 1);

                            try {
                                message.setSubscriptionId(supportsSim ? messageCursor.getInt
                                        (messageCursor.getColumnIndexOrThrow("sim_id"))
                                        : messageCursor.getInt
                                        (messageCursor.getColumnIndexOrThrow("sub_id")));
                            } catch (Throwable e) {
                                Utils.logError("ChatRepository", e);
                            }
                            boolean containsSpam = contactEntries.size() > 0;
                            if (!containsSpam) {
                                String filteredText = Utils.anonymizeText(message.getText());
                                containsSpam = !Utils.isNullOrBlank(filteredText) &&
                                        messageStoreOf(ChatRepository.this).getByHash(filteredText).blockingGet() != null;
                            }

                            message.setSpam(containsSpam);
                            message.setLinkPreviewEnabled(enableLinks);
                            String senderNumber = message.getSenderNumber();
                            if (senderNumber == null || senderNumber.isEmpty())
                                senderNumber = thread.getPhoneNumber();

                            if (message.isMms() && message.getMmsParts().size() <= 0) {
                                thread.setMessageCount(thread.getMessageCount() - 1);
                            } else {
                                MessageModel previewModel = null;

                                if (message.isMms()) {
                                    for (MmsModel mmsEntry : message.getMmsParts()) {
                                        MessageModel mmsMsg = new MessageModel(message, mmsEntry);
                                        String textContent = mmsEntry.getContentText();

                                        if (textContent != null && !textContent.isEmpty()) {
                                            if (message.getDetectedNumbers() == null) {
                                                mmsMsg.setDetectedNumbers(Utils.extractDetectedNumbers(mmsEntry.getContentText(), senderNumber));
                                                boolean hasDetectedContent = Utils.containsEmail(textContent) ||
                                                        mmsMsg.getDetectedNumbers().size() > 0 ||
                                                        Utils.hasFromNumber(textContent);
                                                if (hasVisibleTiles(message)) {
                                                    mmsMsg.setMagicCardStatus(Message2.MagicCardState.DEFAULT);
                                                } else {
                                                    if (hasDetectedContent) {
                                                        mmsMsg.setMagicCardStatus(Message2.MagicCardState.MC_LOCAL);
                                                    } else {
                                                        mmsMsg.setMagicCardStatus(Message2.MagicCardState.NO_MC);
                                                    }
                                                }
                                            }
                                            if (entryMap.containsKey(mmsMsg.getPreviewId())) {
                                                mmsMsg = mmsMsg.toPreview().from(entryMap.get(message.getPreviewId()));
                                            } else {
                                                mmsMsg = mmsMsg.cast();
                                            }
                                        } else {
                                            mmsMsg = mmsMsg.cast();
                                        }

                                        String mediaMimeType = mmsMsg.getMimeType();
                                        if (mediaMimeType != null && (mediaMimeType.contains("image") || mediaMimeType.contains("video"))) {
                                            attachmentWeight++;
                                        } else {
                                            contentWeight++;
                                        }
                                        mmsMsg.setGroup(thread.getContacts().size() > 1);

                                        if (mmsMsg.getMimeType().equals("text/plain")) {
                                            previewModel = mmsMsg;
                                        } else {
                                            mmsMsg.hideDate(message.getMmsParts().indexOf(mmsEntry) != (previewModel == null ? 0 : 1));
                                            thread.getMessages().add(mmsMsg);
                                            observer.onNext(mmsMsg);
                                        }
                                        error = "";
                                    }

                                    if (previewModel != null) {
                                        thread.getMessages().add(previewModel);
                                        observer.onNext(previewModel);
                                    }
                                } else {
                                    MessageModel smsMsg;
                                    if (entryMap.containsKey(message.getPreviewId())) {
                                        smsMsg = message.toPreview().from(entryMap.get(message.getPreviewId()));
                                    } else {
                                        smsMsg = message.cast();
                                    }
                                    boolean hasTiles = hasVisibleTiles(smsMsg);

                                    boolean hasDetectedContent = false;
                                    if (smsMsg instanceof MediaMessage) {
                                        String textContent = smsMsg.getText();
                                        if (smsMsg.getDetectedNumbers() == null) {
                                            smsMsg.setDetectedNumbers(Utils.extractDetectedNumbers(textContent, senderNumber));
                                        }
                                        hasDetectedContent = Utils.containsEmail(textContent) ||
                                                smsMsg.getDetectedNumbers().size() > 0;
                                    }
                                    if (hasTiles) {
                                        smsMsg.setMagicCardStatus(Message2.MagicCardState.DEFAULT);
                                    } else if (hasDetectedContent) {
                                        smsMsg.setMagicCardStatus(Message2.MagicCardState.MC_LOCAL);
                                    } else {
                                        smsMsg.setMagicCardStatus(Message2.MagicCardState.NO_MC);
                                    }
                                    thread.getMessages().add(smsMsg);
                                    observer.onNext(smsMsg);
                                    error = "";
                                }
                                // Media parts weigh nine times as much as text in the thread's stack
                                thread.setStackWeight((contentWeight + (attachmentWeight * 9)));
                                thread.setReadingStarted(true);
                            }
                            messageCursor.moveToNext();
                            position++;
                        }

                        if (!groupSendingOf(ChatRepository.this)) {
                            thread.setMessageCount(position);
                        }
                        if (messageCursor != null && messageCursor.isAfterLast() && scheduledMessages.size() > 0)
                            loadThreadMessages(ChatRepository.this, scheduledMessages, thread, observer, 0L);
                    } else {
                        loadThreadMessages(ChatRepository.this, scheduledMessages, thread, observer, 0L);
                        error = "";
                    }
                } catch (Exception exc) {
                    reportError(ChatRepository.this, exc);
                    error = exc.getLocalizedMessage();
                    ex = exc;
                    exc.printStackTrace();
                } finally {
                    if (messageCursor != null)
                        messageCursor.close();
                }

                try {
                    if (!TextUtils.isEmpty(error)) {
                        long threadId = thread.getThreadId();
                        String sendingThreadId = "threadId: " + threadId +
                                ", savedThread: " + AppServices.getInstance().pendingSends.contains("" + threadId) +
                                ", databaseThread: " + AppServices.getInstance().failedIds.contains("" + threadId);
                        String details = sendingThreadId + ", skippedMms: " + skippedMms.size();
                        for (String info : skippedMms)
                            Logger.logInfo("ChatRepository", "skippedMms: " + info);
                        ErrorReporter.logError("ChatRepository", ex, details);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (thread.getMessages().size() > 0)
                thread.setLastDelivered(thread.getMessages().get(0).getLastDelivered());
            if (notifyOnly)
                archiveThread(thread);

            if (!groupSendingOf(ChatRepository.this)) {
                observer.onComplete();
                Logger.logInfo("ChatRepository", "threadMessagesObserver.onComplete");
                thread.setLoaded();
            }
        }
    }

    private final static String LOG_TAG = "ChatRepository";

    static final String[] plainProjection =
            new String[]{BaseColumns._ID, Telephony.TextBasedSmsColumns.THREAD_ID, Telephony.TextBasedSmsColumns.ADDRESS, Telephony.TextBasedSmsColumns.ADDRESS, Telephony.TextBasedSmsColumns.BODY, Telephony.TextBasedSmsColumns.DATE, Telephony.TextBasedSmsColumns.DATE_SENT, Telephony.TextBasedSmsColumns.TYPE, Telephony.TextBasedSmsColumns.READ, Telephony.TextBasedSmsColumns.SEEN, Telephony.TextBasedSmsColumns.STATUS, Telephony.TextBasedSmsColumns.REPLY_PATH_PRESENT, "sub_id", "transport_type", Telephony.BaseMmsColumns.CONTENT_CLASS,
                    Telephony.Mms.MESSAGE_BOX, Telephony.BaseMmsColumns.DELIVERY_TIME};
    static final String[] plainProjection_SIMID =
            new String[]{BaseColumns._ID, Telephony.TextBasedSmsColumns.THREAD_ID, Telephony.TextBasedSmsColumns.ADDRESS, Telephony.TextBasedSmsColumns.ADDRESS, Telephony.TextBasedSmsColumns.BODY, Telephony.TextBasedSmsColumns.DATE, Telephony.TextBasedSmsColumns.DATE_SENT, Telephony.TextBasedSmsColumns.TYPE, Telephony.TextBasedSmsColumns.READ, Telephony.TextBasedSmsColumns.SEEN, Telephony.TextBasedSmsColumns.STATUS, Telephony.TextBasedSmsColumns.REPLY_PATH_PRESENT, "sim_id", "transport_type", Telephony.BaseMmsColumns.CONTENT_CLASS,
                    Telephony.Mms.MESSAGE_BOX, Telephony.BaseMmsColumns.DELIVERY_TIME};
    static final String[] plainProjection_without_subID =
                    new String[]{BaseColumns._ID, Telephony.TextBasedSmsColumns.THREAD_ID, Telephony.TextBasedSmsColumns.ADDRESS, Telephony.TextBasedSmsColumns.BODY, Telephony.TextBasedSmsColumns.DATE, Telephony.TextBasedSmsColumns.DATE_SENT, Telephony.TextBasedSmsColumns.TYPE, Telephony.TextBasedSmsColumns.READ, Telephony.TextBasedSmsColumns.SEEN, Telephony.TextBasedSmsColumns.STATUS, Telephony.TextBasedSmsColumns.REPLY_PATH_PRESENT, "transport_type", Telephony.BaseMmsColumns.CONTENT_CLASS,
                            Telephony.Mms.MESSAGE_BOX, Telephony.BaseMmsColumns.DELIVERY_TIME};
    /**
     * adds a date column converted from milliseconds to seconds where needed
     */
    static final String[] adjustedProjectionWithoutSubId =
            new String[]{BaseColumns._ID, Telephony.TextBasedSmsColumns.THREAD_ID, Telephony.TextBasedSmsColumns.ADDRESS, Telephony.TextBasedSmsColumns.BODY, Telephony.TextBasedSmsColumns.DATE, "date, CASE WHEN length(cast(date as text)) > length(strftime('%s', 'now')) THEN date/1000 ELSE date END AS custom_adjusted_date", Telephony.TextBasedSmsColumns.DATE_SENT, Telephony.TextBasedSmsColumns.TYPE, Telephony.TextBasedSmsColumns.READ, Telephony.TextBasedSmsColumns.SEEN, Telephony.TextBasedSmsColumns.STATUS, Telephony.TextBasedSmsColumns.REPLY_PATH_PRESENT, "transport_type", Telephony.BaseMmsColumns.CONTENT_CLASS,
                            Telephony.Mms.MESSAGE_BOX, Telephony.BaseMmsColumns.DELIVERY_TIME};

    static final String[] finalProjectionForSubId =
            new String[]{BaseColumns._ID, Telephony.TextBasedSmsColumns.THREAD_ID, Telephony.TextBasedSmsColumns.ADDRESS, Telephony.TextBasedSmsColumns.BODY, Telephony.TextBasedSmsColumns.DATE, Telephony.TextBasedSmsColumns.DATE_SENT, Telephony.TextBasedSmsColumns.TYPE, Telephony.TextBasedSmsColumns.READ, Telephony.TextBasedSmsColumns.SEEN, Telephony.TextBasedSmsColumns.STATUS,
                    Telephony.TextBasedSmsColumns.REPLY_PATH_PRESENT, "sub_id", "transport_type", Telephony.BaseMmsColumns.CONTENT_CLASS,
                    Telephony.Mms.MESSAGE_BOX, Telephony.BaseMmsColumns.DELIVERY_TIME, Telephony.TextBasedSmsColumns.STATUS};

    static final String[] finalProjectionForSimId =
            new String[]{BaseColumns._ID, Telephony.TextBasedSmsColumns.THREAD_ID, Telephony.TextBasedSmsColumns.ADDRESS, Telephony.TextBasedSmsColumns.BODY, Telephony.TextBasedSmsColumns.DATE, Telephony.TextBasedSmsColumns.DATE_SENT, Telephony.TextBasedSmsColumns.TYPE, Telephony.TextBasedSmsColumns.READ, Telephony.TextBasedSmsColumns.SEEN, Telephony.TextBasedSmsColumns.STATUS,
                    Telephony.TextBasedSmsColumns.REPLY_PATH_PRESENT, "sim_id", "transport_type", Telephony.BaseMmsColumns.CONTENT_CLASS,
                    Telephony.Mms.MESSAGE_BOX, Telephony.BaseMmsColumns.DELIVERY_TIME, Telephony.TextBasedSmsColumns.STATUS};

    class ThreadByIdOnSubscribe implements ObservableSource {

        final private long threadId;

        public ThreadByIdOnSubscribe(final long threadId) {
            this.threadId = threadId;
        }

        @Override
        public void subscribe(Observer sub) {
            Cursor cursor = null;
            try {
                fetch:
                {
                    // --------------------------------------------------------------------
                    // determine if messages in this chat are sim linked
                    // --------------------------------------------------------------------
                    Uri threadCheckUri = Uri
                            .parse("content://mms-sms/conversations/");
                    threadCheckUri = Uri.withAppendedPath(threadCheckUri,
                            String.valueOf(threadId));
                    Cursor threadCheckCursor = null;
                    boolean threadHasSim = false;
                    try {
                        threadCheckCursor = contextOf(ChatRepository.this)
                                .getContentResolver()
                                .query(threadCheckUri,
                                        new String[]{"sim_id"},
                                        "sim_id IS NOT NULL",
                                        null, null);
                        threadHasSim = threadCheckCursor.getCount() > 0;
                        threadCheckCursor.close();
                    } catch (Exception e) {
                        // treated as not sim linked
                    }
                    try {
                        if (threadHasSim) {
                            Logger.logInfo(LOG_TAG,
                                    "SQLite request ALL_PROJECTION_WITH_SIMID_INSTEAD");
                            // --------------------------------------------------------------------
                            // adjusted projection/sort to avoid seconds vs
                            // millisecond epoch ordering problems
                            // --------------------------------------------------------------------
                            try {
                                cursor = contextOf(ChatRepository.this)
                                        .getContentResolver()
                                        .query(threadCheckUri, MESSAGE_PROJECTION_SIM_ID_ADJUSTED,
                                                null, null,
                                                "custom_adjusted_date DESC");
                            } catch (Exception adjustedError) {
                                Logger.logInfo(LOG_TAG,
                                        "Adjusted projection attempt failed");
                                cursor = contextOf(ChatRepository.this)
                                        .getContentResolver()
                                        .query(threadCheckUri, finalProjectionForSimId, null,
                                                null, "normalized_date DESC");
                            }
                        } else {
                            Logger.logInfo(LOG_TAG, "SQLite request ALL_PROJECTION");
                            // --------------------------------------------------------------------
                            // adjusted projection/sort to avoid seconds vs
                            // millisecond epoch ordering problems
                            // --------------------------------------------------------------------
                            try {
                                cursor = contextOf(ChatRepository.this)
                                        .getContentResolver()
                                        .query(threadCheckUri, MESSAGE_PROJECTION_SUB_ID_ADJUSTED,
                                                null, null,
                                                "custom_adjusted_date DESC");
                            } catch (Exception adjustedError) {
                                Logger.logInfo(LOG_TAG,
                                        "Adjusted projection attempt failed");
                                cursor = contextOf(ChatRepository.this)
                                        .getContentResolver()
                                        .query(threadCheckUri,
                                                finalProjectionForSubId, null, null,
                                                "normalized_date DESC");
                            }
                        }
                        if ((cursor != null) && cursor.moveToFirst() && !cursor.isAfterLast())
                            break fetch;
                        if (cursor != null) {
                            cursor.close();
                        }
                        if (threadHasSim) {
                            cursor = getContext()
                                    .getContentResolver()
                                    .query(threadCheckUri,
                                            finalProjectionForSimId, null, null,
                                            "date DESC");
                        } else {
                            cursor = getContext()
                                    .getContentResolver()
                                    .query(threadCheckUri,
                                            finalProjectionForSubId, null, null,
                                            "date DESC");
                        }
                        break fetch;
                    } catch (Exception error) {
                        // retried below without the trailing status column
                    }
                    try {
                        if (threadHasSim) {
                            Logger.logInfo(LOG_TAG,
                                    "SQLite request PROJECTION_WITH_SIMID_INSTEAD");
                            try {
                                cursor = contextOf(ChatRepository.this)
                                        .getContentResolver()
                                        .query(threadCheckUri, SMS_PROJECTION_SIM_ID_ADJUSTED,
                                                null, null,
                                                "custom_adjusted_date DESC");
                            } catch (Exception adjustedError) {
                                Logger.logInfo(LOG_TAG,
                                        "Adjusted projection attempt failed");
                                cursor = contextOf(ChatRepository.this)
                                        .getContentResolver()
                                        .query(threadCheckUri, plainProjection_SIMID, null, null,
                                                "normalized_date DESC");
                            }
                            if ((cursor != null) && cursor.moveToFirst() && !cursor.isAfterLast())
                                break fetch;
                            if (cursor != null) {
                                cursor.close();
                            }
                            cursor = getContext()
                                    .getContentResolver()
                                    .query(threadCheckUri,
                                            plainProjection_SIMID, null, null,
                                            "date DESC");
                            break fetch;
                        }
                        Logger.logInfo(LOG_TAG,
                                "SQLite request PROJECTION");
                        // adjusted projection/sort to avoid seconds vs
                        // millisecond epoch ordering problems
                        try {
                            cursor = contextOf(ChatRepository.this)
                                    .getContentResolver()
                                    .query(threadCheckUri, SMS_PROJECTION_SUB_ID_ADJUSTED,
                                            null, null,
                                            "custom_adjusted_date DESC");
                        } catch (Exception adjustedError) {
                            Logger.logInfo(LOG_TAG,
                                    "Adjusted projection attempt failed");
                            cursor = contextOf(ChatRepository.this)
                                    .getContentResolver()
                                    .query(threadCheckUri, plainProjection,
                                            null, null, "normalized_date DESC");
                        }
                        if ((cursor != null) && cursor.moveToFirst() && !cursor.isAfterLast())
                            break fetch;
                        if (cursor != null) {
                            cursor.close();
                        }
                        cursor = getContext()
                                .getContentResolver()
                                .query(threadCheckUri,
                                        plainProjection, null, null,
                                        "date DESC");
                        break fetch;
                    } catch (Exception error) {
                        // retried below on the conversations URI
                    }
                    try {
                        // --------------------------------------------------------------------
                        // last resort: the conversations URI without sim or sub id
                        // --------------------------------------------------------------------
                        Uri conversationUri = Uri
                                .withAppendedPath(
                                        Telephony.MmsSms.CONTENT_CONVERSATIONS_URI,
                                        String.valueOf(threadId));
                        Logger.logInfo(LOG_TAG,
                                "SQLite request CONTENT_CONVERSATIONS_URI");
                        try {
                            cursor = contextOf(ChatRepository.this)
                                    .getContentResolver()
                                    .query(conversationUri,
                                            adjustedProjectionWithoutSubId, null, null,
                                            "custom_adjusted_date DESC");
                        } catch (Exception adjustedError) {
                            Logger.logInfo(LOG_TAG,
                                    "Adjusted projection attempt failed");
                            cursor = contextOf(ChatRepository.this)
                                    .getContentResolver()
                                    .query(conversationUri,
                                            plainProjection_without_subID, null, null,
                                            "normalized_date DESC");
                        }
                        if ((cursor != null) && cursor.moveToFirst()
                                && !cursor.isAfterLast())
                            break fetch;
                        if (cursor != null) {
                            cursor.close();
                        }
                        cursor = getContext()
                                .getContentResolver()
                                .query(conversationUri,
                                        plainProjection_without_subID, null, null,
                                        "date DESC");
                        break fetch;
                    } catch (Exception error) {
                        Logger.logDebug(LOG_TAG,
                                "Could not resolve SQLite request");
                        error.printStackTrace();
                    }
                }
            } catch (Exception throwable) {
                Logger.logInfo(LOG_TAG,
                        "Fetching thread didn't work");
                throwable.printStackTrace();
            }
            if (cursor != null && cursor.moveToFirst()) {

                final ThreadModel thread = new ThreadModel(threadId);

                AndroidThreadRepository.fillContacts(getContext(), ChatRepository.this, cursor,
                        thread, null);
                sub.onNext(thread);
                // Here the cursor is closed after the mapper has read it and the thread was
                // emitted. Anything taken from the cursor must be read before this
                // point.
                cursor.close();
            } else {
                if (cursor != null) cursor.close();
                sub.onError(new UnsupportedOperationException("Fetching thread didn't work"));
            }
        }
    }

    // Static accessors through which the nested sources and the queued tasks reach this
    // repository's state and helpers.

    static Context contextOf(ChatRepository repository) {
        return repository.context;
    }

    static MessagesDataSource dataSourceOf(ChatRepository repository) {
        return repository.messagesDataSource;
    }

    static PreviewEntryDao sendStoreOf(ChatRepository repository) {
        return repository.conversationStore;
    }

    static RetryEntryDao conversationStoreOf(ChatRepository repository) {
        return repository.threadStore;
    }

    static SpamEntryDao contactStoreOf(ChatRepository repository) {
        return repository.contactStore;
    }

    static SpamFilterDao messageStoreOf(ChatRepository repository) {
        return repository.spamFilterDao;
    }

    static void setInBatch(ChatRepository repository, boolean inBatch) {
        repository.inBatch = inBatch;
    }

    static boolean groupSendingOf(ChatRepository repository) {
        return repository.sending;
    }

    static void setGroupSending(ChatRepository repository, boolean sending) {
        repository.sending = sending;
    }

    static SenderInfo fetchThreadInfo(ChatRepository repository, ThreadModel thread) {
        return repository.resolveThreadInfo(thread);
    }

    static MessageBody lookupPair(ChatRepository repository, String body, String phoneNumber) {
        return repository.createRequest(body, phoneNumber);
    }

    static void updateMessageStatus(ChatRepository repository, MessageModel message, MessageBody body, int index,
                                    long threadId, long pendingId, boolean shouldRetry) {
        repository.sendMmsReceipt(message, body, index, threadId, pendingId, shouldRetry);
    }

    static void removeMessage(ChatRepository repository, MessageModel message) {
        repository.deleteMessage(message);
    }

    static void scheduleMessage(ChatRepository repository, long threadId, int messageId, Date date) {
        repository.scheduleAlarm(threadId, messageId, date);
    }

    static ArrayList filterAttachments(ChatRepository repository, MessageContent[] attachments, int groupCount,
                                       int maxMessageSize) {
        return repository.splitMediaGroups(attachments, groupCount, maxMessageSize);
    }

    static void handleBatch(ChatRepository repository, int partsPerMessage, ArrayList groups, ArrayList unfit) {
        repository.filterFittingMedia(partsPerMessage, groups, unfit);
    }

    static MessageModel buildMessage(ChatRepository repository, long threadId, ThreadModel thread, boolean sendAsGroup) {
        return repository.createMessageModel(threadId, thread, sendAsGroup);
    }

    static void sendMessage(ChatRepository repository, Observer observer, String className, ArrayList contentGroups,
                            MessageModel[] messages, SenderInfo senderInfo, ThreadModel thread,
                            ScheduleModel[] schedules, boolean addFakeError, int priorityScore, int priority,
                            String subject, boolean scheduleRest, ContactModel[] recipients) {
        repository.sendMedias(observer, className, contentGroups, messages, senderInfo, thread, schedules,
                addFakeError, priorityScore, priority, subject, scheduleRest, recipients);
    }

    static void sendQueuedMessage(ChatRepository repository, boolean sendAsGroup, boolean groupContacts,
                                  ContactModel[] contacts, boolean isLastContact, long threadId, Observer observer,
                                  ArrayList parts, ScheduleModel schedule, int bodyMaxSize, int maxParts,
                                  String subject) {
        repository.sendToContacts(sendAsGroup, groupContacts, contacts, isLastContact, threadId, observer, parts,
                schedule, bodyMaxSize, maxParts, subject);
    }

    static ContactModel[] convertContacts(ChatRepository repository, ArrayList contacts) {
        return repository.toContactArray(contacts);
    }

    static void updateThreadAddress(ChatRepository repository, long threadId, String messageId) {
        repository.setThreadReadState(threadId, messageId);
    }

    static boolean isPendingUri(ChatRepository repository, Uri uri) {
        return repository.rowExists(uri);
    }

    static void refreshThread(ChatRepository repository, ThreadModel thread) {
        repository.refreshThread(thread);
    }

    static void applyThreadModel(ChatRepository repository, ThreadModel thread) {
        repository.assignThreadId(thread);
    }

    static void handleSendError(ChatRepository repository, ThreadModel thread, Uri uri, Exception cause,
                                Observer observer) {
        repository.logSendFailure(thread, uri, cause, observer);
    }

    static void loadThreadMessages(ChatRepository repository, ArrayList messages, ThreadModel thread,
                                   Observer observer, long since) {
        repository.emitMessages(messages, thread, observer, since);
    }

    static MessageModel loadMessageParts(ChatRepository repository, long messageId, int mmsId) {
        return repository.loadMessageWithParts(messageId, mmsId);
    }

    static void notifyMessageChanged(ChatRepository repository, MessageModel message, ThreadModel thread) {
        repository.loadMmsAddresses(message, thread);
    }

    /**
     * Runs one queued MMS part; the arguments are those that sendMms hands to sendMessagePart.
     */
    static void dispatchMessageBuild(ChatRepository repository, int[] sentCount, MessageModel baseMessage,
                                     boolean canSendNow, String text, ArrayList contentGroup, long threadId,
                                     SenderInfo senderInfo, ScheduleModel scheduleModel,
                                     SharedPreferenceManager preferences, boolean addFakeError,
                                     ArrayList contentGroups, ContactModel[] recipientContacts, MessageBody composer,
                                     ArrayList failedPayloads, int totalBytes, int priority, Observer observer,
                                     StringBuilder logBuilder, int fileIndex, ThreadModel threadModel) {
        repository.sendMessagePart(sentCount, baseMessage, canSendNow, text, contentGroup, threadId, senderInfo,
                scheduleModel, preferences, addFakeError, contentGroups, recipientContacts, composer, failedPayloads,
                totalBytes, priority, observer, logBuilder, fileIndex, threadModel);
    }

    // ScheduledService calls the MMS helpers under these names.
    public static int getMaxSizeAllowed(Context context, ArrayList items) {
        return totalMediaSize(context, items);
    }

    public static ArrayList getSliceSizes(Context context, ArrayList items, String text, MessageModel message) {
        return buildMessageBatch(context, items, text, message);
    }

    public static ItemState prepareMmsItems(Context context, RequestManager requestManager, MessageBody composer,
                                            ArrayList payload, ArrayList contentGroups, ArrayList failedPayloads,
                                            boolean includeTextFirst, int totalBytes, int priority, Observer observer,
                                            StringBuilder logBuilder) {
        return buildMmsParts(context, requestManager, composer, payload, contentGroups, failedPayloads,
                includeTextFirst, totalBytes, priority, observer, logBuilder);
    }

    // ChatQueryTask asks whether a number belongs to a saved contact.
    public boolean hasContacts(String phoneNumber) {
        return !isUnknownNumber(phoneNumber);
    }

    // In notify-only mode a read thread is kept in the saved threads database.
    private void archiveThread(ThreadModel thread) {
        SavedThreadsDatabase.getInstance(getContext()).insertThreads(new SavedThread(getContext(), thread));
    }
}
