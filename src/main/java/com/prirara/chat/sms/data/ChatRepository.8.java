package com.prirara.chat.sms.data;

import Ch.s_2;
import Ch.u_2;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.Telephony;
import android.text.TextUtils;
import com.prirara.chat.sms.data.threadrepository.BaseThreadRepository;
import com.prirara.chat.sms.domain.entities.models.ContactModel;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.entities.models.MmsModel;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;
import com.prirara.chat.sms.domain.entities.persistance.mixeddb.PreviewEntry;
import com.prirara.chat.sms.domain.entities.persistance.mixeddb.RetryEntry;
import app.core.ErrorReporter;
import app.core.Utils;
import dao.MixedDbDao;
import app.dao.mixeddb.RetryEntryDao;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import messaging.AppCache;
import messaging.AppServices;
import messaging.model.MediaMessage;
import messaging.model.Message2;
import app.utils.Logger;

/**
 * Reads conversation messages from the mms-sms provider, trying several column sets because
 * providers differ in the columns they expose.
 */
public class ChatRepository extends BaseThreadRepository {
    private static final String[] MMS_APN_PROJECTION = {"mmsc", "mmsproxy", "mmsport"};
    static final String[] PROJECTION_WITH_SUBID = {"_id", "thread_id", "address", "address", "body", "date",
            "date_sent", "type", "read", "seen", "status", "reply_path_present", "sub_id", "transport_type", "ct_cls",
            "msg_box", "d_tm"};
    static final String[] PROJECTION_WITH_SIMID = {"_id", "thread_id", "address", "address", "body", "date",
            "date_sent", "type", "read", "seen", "status", "reply_path_present", "sim_id", "transport_type", "ct_cls",
            "msg_box", "d_tm"};
    static final String[] CONVERSATIONS_PROJECTION_WITHOUT_SUBID = {"_id", "thread_id", "address", "body", "date",
            "date_sent", "type", "read", "seen", "status", "reply_path_present", "transport_type", "ct_cls", "msg_box",
            "d_tm"};
    /**
     * The CASE column turns a date stored in milliseconds into seconds. It does this when the date
     * has more digits than the current epoch seconds from strftime('%s','now'). For example,
     * 1234567890123 has 13 digits against 10, so it becomes 1234567890. Sorting on
     * custom_adjusted_date then orders rows that mix both units.
     */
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
    private boolean initialized;
    private boolean loading;
    private boolean refreshing;
    private int count;
    private int offset;
    private int limit;
    private int position;
    private MixedDbDao mixedDbDao;
    private RetryEntryDao retryEntryDao;

    /**
     * Emits a thread's next page of messages to the observer one by one with onNext, then calls
     * onComplete.
     */
    class MessageLoader implements s_2 {

        private final ThreadModel thread;
        private final boolean notifyOnly;

        public MessageLoader(ThreadModel thread, boolean notifyOnly) {
            this.thread = thread;
            this.notifyOnly = notifyOnly;
        }

        @Override
        public void subscribe(u_2 observer) {
            thread.setLoading();
            // The loader signals an error without reading anything when READ_SMS is not granted.
            // The thread has already been set to loading at this point.
            if (androidx.core.content.a_2.a(contextOf(ChatRepository.this), "android.permission.READ_SMS") != 0) {
                observer.onError(new UnsupportedOperationException("SMS permission is not granted"));
                return;
            }
            AppCache appCache = AppCache.getInstance(contextOf(ChatRepository.this));
            // A thread id of -1 is resolved first, because every lookup below is keyed by the id.
            if (thread.getThreadId() == -1L)
                applyThreadModel(ChatRepository.this, thread);
            thread.setCustomTitle(appCache.getChatTemplate(String.valueOf(thread.getThreadId())));
            List<RetryEntry> conversationEntries = null;

            // A failure here leaves the retry entries null, and the re-typing check at 311 then
            // never matches.
            try {
                conversationEntries = (List<RetryEntry>) conversationStoreOf(ChatRepository.this)
                        .getRetryEntries(thread.getThreadId()).c();
            } catch (Exception ignored) {
            }

            ArrayList scheduledMessages = new ArrayList<>();
            // Only the first read of a thread clears its list and fetches scheduled messages. On
            // later pages scheduledMessages stays empty, so scheduled items are not injected
            // twice.
            if (!thread.hasReadingStarted()) {
                thread.getMessages().clear();
                scheduledMessages = appCache.getScheduledMessages(thread.getThreadId());
            }
            List contactEntries = new ArrayList<>();

            // Spam entries are gathered for every contact of the thread, using each contact's
            // normalized number.
            for (ContactModel contact : thread.getContacts()) {
                String formattedAddress = Utils.normalizePhoneNumber(contextOf(ChatRepository.this), contact.getPhoneNumber());
                contactEntries.addAll((List) contactStoreOf(ChatRepository.this)
                        .getSpamEntries(thread.getThreadId(), formattedAddress).c());
            }
            // Preview entries are keyed by preview id. A duplicate id keeps the later entry.
            HashMap<String, PreviewEntry> entryMap = new HashMap<>();

            for (PreviewEntry entry : (List<PreviewEntry>) sendStoreOf(ChatRepository.this)
                    .getPreviewEntries(thread.getThreadId()).c()) {
                entryMap.put(entry.previewId, entry);
            }
            boolean enableLinks = appCache.isLinkPreviewEnabled();
            thread.setLinkPreviewEnabled(enableLinks);
            // The group-sending flag is cleared before reading. If it becomes set while rows are
            // read, the loop closes the cursor and stops. The message count, the scheduled flush
            // and onComplete are then all skipped.
            setGroupSending(ChatRepository.this, false);
            // The provider is queried only when the held messages differ from the known count, or
            // when the count is still zero.
            if (thread.getMessagesSize() != thread.getMessageCount() || thread.getMessageCount() == 0) {
                boolean supportsSim = false;
                Cursor messageCursor = null;
                // Paging starts after the messages already held. With 20 loaded, the cursor goes
                // to row 0 and then moves 20 rows forward, so rows 0 to 19 are not emitted again.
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

                // Any failure here, including a null cursor, leaves supportsSim false, and the
                // sub_id projections are used. The same flag later decides whether sim_id or
                // sub_id is read into the subscription id.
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
                                        .query(signalPathUri, smsProjectionSimIdStatusAdjusted,
                                                null, null, "custom_adjusted_date DESC");
                            } catch (Exception e) {
                                Logger.logInfo("ChatRepository", "Adjusted projection attempt failed");
                                messageCursor = contextOf(ChatRepository.this).getContentResolver().query(signalPathUri,
                                        ALL_PROJECTION_WITH_SIMID, null, null, "normalized_date DESC");
                            }
                            if (messageCursor != null && messageCursor.moveToFirst() && !messageCursor.isAfterLast())
                                break resolveCursor;
                            messageCursor = contextOf(ChatRepository.this).getContentResolver().query(signalPathUri,
                                    ALL_PROJECTION_WITH_SIMID, null, null, "date DESC");
                            break resolveCursor;
                        }
                        Logger.logInfo("ChatRepository", "SQLite request ALL_PROJECTION");
                        try {
                            messageCursor = contextOf(ChatRepository.this).getContentResolver()
                                    .query(signalPathUri, smsProjectionSubIdStatusAdjusted,
                                            null, null, "custom_adjusted_date DESC");
                        } catch (Exception e) {
                            Logger.logInfo("ChatRepository", "Adjusted projection attempt failed");
                            messageCursor = contextOf(ChatRepository.this).getContentResolver().query(signalPathUri,
                                    ALL_PROJECTION_WITH_SUBID, null, null, "normalized_date DESC");
                        }
                        if (messageCursor != null && messageCursor.moveToFirst() && !messageCursor.isAfterLast())
                            break resolveCursor;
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
                                        .query(signalPathUri, smsProjectionSimIdAdjusted,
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
                                    .query(signalPathUri, smsProjectionSubIdAdjusted,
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

                    // The last tier switches to the platform conversations URI and a projection
                    // with neither sim_id nor sub_id. In that case the subscription read at 354
                    // throws and is only logged.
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

                // An empty error means success. Each emitted message resets it. It is set from the
                // exception when the read fails, and it is non-empty afterwards only in that case.
                String error = "";

                // This placeholder is reported when no exception was caught, so the report still
                // has a throwable to attach.
                Exception ex = new Exception();
                List<String> skippedMms = new ArrayList<>();

                try {
                    if (messageCursor != null && messageCursor.moveToFirst()) {
                        if (messageCursor.isAfterLast()) error = "no items in the thread";
                        // move is relative to the first row, so the cursor lands on row index
                        // position.
                        messageCursor.move(position);
                        // Both weights build up across every row of this page, and the stack
                        // weight is recomputed after each emitted row. For example, 4 text units
                        // and 1 image give 4 + 1*9 = 13.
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
                                    // For SMS, status "0" marks the message delivered. A missing
                                    // or unreadable status column is ignored.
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
                            // This runs before the row itself is emitted and receives the raw date
                            // column value, not the converted one.
                            loadThreadMessages(ChatRepository.this, scheduledMessages, thread, observer, sortDate);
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

                                // MMS rows take their type from msg_box rather than from type.
                                message.setMessageType(messageCursor.getInt(
                                        messageCursor.getColumnIndexOrThrow("msg_box")));
                                RetryEntry tempEntry = new RetryEntry();
                                tempEntry.mMessageId = message.getMessageId();
                                long timeThreshold = System.currentTimeMillis() - 86400000L;
                                // A sent MMS newer than 24 hours (86400000 ms) that has a retry
                                // entry is shown with type 3. The entry is removed so it can match
                                // only one row. The probe entry carries only the message id.
                                if (message.getMessageType() == 2 && message.getDate() > timeThreshold &&
                                        conversationEntries != null && conversationEntries.contains(tempEntry)) {
                                    message.setMessageType(3);
                                    conversationEntries.remove(tempEntry);
                                }

                                // This is one extra provider query per MMS row. A positive d_tm
                                // sets both the delivered flag and the delivered time. Any failure
                                // leaves both unchanged.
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
                                // thread_id is read as a long, with an int read as fallback if
                                // that throws.
                                message.setThreadId(messageCursor.getLong
                                        (messageCursor.getColumnIndexOrThrow("thread_id")));
                            } catch (Exception e) {
                                message.setThreadId(messageCursor.getInt
                                        (messageCursor.getColumnIndexOrThrow("thread_id")));
                            }
                            // A read value of 0 means unread.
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
                            // One spam entry for any contact marks every message in the thread as
                            // spam. Otherwise each message's anonymized text is checked against
                            // the spam filters.
                            boolean containsSpam = contactEntries.size() > 0;
                            if (!containsSpam) {
                                String filteredText = Utils.anonymizeText(message.getText());
                                containsSpam = !Utils.isNullOrBlank(filteredText) &&
                                        messageStoreOf(ChatRepository.this).findSpamFilter(filteredText).c() != null;
                            }

                            message.setSpam(containsSpam);
                            message.setLinkPreviewEnabled(enableLinks);
                            String senderNumber = message.getSenderNumber();
                            if (senderNumber == null || senderNumber.isEmpty())
                                senderNumber = thread.getPhoneNumber();

                            if (message.isMms() && message.getMmsParts().size() <= 0) {
                                // An MMS row with no parts emits nothing. The row still advances
                                // position, so at the end of the loop the count is reset from
                                // position anyway. The decrement only remains when the
                                // group-sending abort skips 469.
                                thread.setMessageCount(thread.getMessageCount() - 1);
                            } else {
                                MessageModel previewModel = null;

                                if (message.isMms()) {
                                    for (MmsModel mmsEntry : message.getMmsParts()) {
                                        MessageModel mmsMsg = new MessageModel(message, mmsEntry);
                                        String textContent = mmsEntry.getContentText();

                                        if (textContent != null && !textContent.isEmpty()) {
                                            if (message.getDetectedNumbers() == null) {
                                                // Detection runs only when the parent message has no
                                                // detected numbers yet. The result decides the card
                                                // state, and visible tiles take precedence over
                                                // detected content.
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
                                        if (mediaMimeType != null && (message.getMimeType().contains("image") || message.getMimeType().contains("video"))) {
                                            attachmentWeight++;
                                        } else {
                                            contentWeight++;
                                        }
                                        mmsMsg.setGroup(thread.getContacts().size() > 1);

                                        // A text/plain part is not emitted in part order. It is
                                        // held and emitted after the other parts of the same MMS,
                                        // at 427.
                                        if (mmsMsg.getMimeType().equals("text/plain")) {
                                            previewModel = mmsMsg;
                                        } else {
                                            // The date is shown only on the first non-text part:
                                            // index 0, or index 1 once a text/plain part has
                                            // already been held back. For [image, image], only the
                                            // first image keeps its date.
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
                                    // Number and email detection runs only when the cast result is
                                    // a MediaMessage. For other results the card state depends on
                                    // the tiles alone.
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
                            // The count ends up as the absolute row index reached, not the rows
                            // read in this call. Starting at 20 and reading 15 rows stores 35.
                            // This overwrites the decrement made for empty MMS rows at 375.
                            thread.setMessageCount(position);
                        }
                        // Once the cursor is exhausted, any remaining scheduled messages are
                        // passed on with a date of 0, just as when the thread has no rows.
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
                    // The cursor is closed on every path, including after an exception. After the
                    // group-sending abort it is already null.
                    if (messageCursor != null)
                        messageCursor.close();
                }

                try {
                    // The report carries whether the thread id is in the pending-send and
                    // failed-id sets, plus every skipped MMS part collected while reading.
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

            // The thread's last delivered time comes from the first message in its list.
            if (thread.getMessages().size() > 0)
                thread.setLastDelivered(thread.getMessages().get(0).getLastDelivered());
            // In notify-only mode the thread is archived after reading, whatever the read
            // produced.
            if (notifyOnly)
                archiveThread(thread);

            // The observer completes and the thread is marked loaded only when group sending did
            // not cut the read short. Otherwise this call ends without any terminal signal.
            if (!groupSendingOf(ChatRepository.this)) {
                observer.onComplete();
                Logger.logInfo("ChatRepository", "threadMessagesObserver.onComplete");
                thread.setLoaded();
            }
        }
    }


    /**
     * Builds a display title and a space-separated digit list from a thread's contacts, skipping
     * the pinned number.
     */
    public static class RecipientSummary {

        private String addresses = "";
        private String title = "";
        private final ArrayList<ContactModel> contacts = new ArrayList<>();
        private final HashSet<String> phoneNumbers = new HashSet<>();

        public RecipientSummary(ContactModel[] contacts, String pinnedPhoneNumber) {
            for (int i = 0; i < contacts.length; i++) {
                // A null pinned number keeps every contact. A null contacts array throws.
                if (pinnedPhoneNumber == null || !pinnedPhoneNumber.equals(contacts[i].getPhoneNumber())) {
                    if (i != 0)
                        this.addresses = this.addresses + " ";
                    else
                        this.title = this.title + contacts[i].getDisplayName() + " + " + (contacts.length - 1);

                    this.addresses = this.addresses + Utils.stripToDigits(contacts[i].getPhoneNumber());
                    this.contacts.add(contacts[i]);
                    // The set drops duplicate numbers, but the list keeps every kept contact.
                    this.phoneNumbers.add(contacts[i].getPhoneNumber());
                }
            }
        }


        public String getTitle() {
            return this.title;
        }


        /**
         * This returns the live list, so callers' changes show up here.
         */
        public ArrayList<ContactModel> getContacts() {
            return this.contacts;
        }


        public String getAddresses() {
            return this.addresses;
        }


        public HashSet<String> getPhoneNumbers() {
            return this.phoneNumbers;
        }
    }
}
