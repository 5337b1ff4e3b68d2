package com.prirara.chat.sms.data;

import app.messaging.SharedPreferenceManagerBase;

import Ch.A_2;
import Ch.s_2;
import Ch.v_2;
import Ch.w_2;

import dao.PendingMessageDao;
import app.dao.mixeddb.PreviewEntryDao;
import app.dao.mixeddb.RetryEntryDao;
import app.dao.mixeddb.SpamEntryDao;
import dao.SpamFilterDao;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.text.TextUtils;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.prirara.chat.sms.data.persistance.savedthreadsdb.SavedThreadsDatabase;
import com.prirara.chat.sms.data.threadrepository.BaseThreadRepository;
import com.prirara.chat.sms.domain.entities.MessagesDataSource;
import com.prirara.chat.sms.domain.entities.models.ContactModel;
import com.prirara.chat.sms.domain.entities.models.LocationModel;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;
import com.prirara.chat.sms.domain.entities.persistance.mixeddb.PendingMessage;
import com.prirara.chat.sms.domain.entities.persistance.mixeddb.RetryEntry;
import com.prirara.chat.sms.domain.services.MessageSendingService;
import core.broadcast.MessageBody;
import core.MmsConfig;
import core.ThreadTimeStore;
import app.core.Utils;
import dk.H_2;
import dk.z_2;
import app.analytics.GlideAccess;
import messaging.model.MessageContent;
import utils.FileUtils;
import app.utils.MChatPreferences;
import app.utils.SimInfo;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class ChatRepository extends BaseThreadRepository {
    private static v_2.c_2 sharedEmitter;
    private static final String[] APN_PROJECTION = {"mmsc", "mmsproxy", "mmsport"};
    // Column projections; the *_ADJUSTED variants also expose dates stored in milliseconds as seconds.
    static final String[] SMS_PROJECTION_SUB_ID = {"_id", "thread_id", "address", "address", "body", "date", "date_sent", "type", "read",
            "seen", "status", "reply_path_present", "sub_id", "transport_type", "ct_cls", "msg_box", "d_tm"};
    /**
     * The CASE term compares digit counts: a date longer than the current epoch seconds is taken
     * as milliseconds and divided by 1000. For example, 1700000000000 has 13 digits against 10, so
     * it becomes 1700000000. The leading "date, " adds one column, so every later column sits one
     * position further than in the plain projection.
     */
    static final String[] SMS_PROJECTION_SUB_ID_ADJUSTED = {"_id", "thread_id", "address", "address", "body", "date",
            "date, CASE WHEN length(cast(date as text)) > length(strftime('%s', 'now')) THEN date/1000 ELSE date END AS custom_adjusted_date",
            "date_sent", "type", "read", "seen", "status", "reply_path_present", "sub_id", "transport_type", "ct_cls",
            "msg_box", "d_tm"};
    static final String[] SMS_PROJECTION_SIM_ID = {"_id", "thread_id", "address", "address", "body", "date", "date_sent", "type", "read",
            "seen", "status", "reply_path_present", "sim_id", "transport_type", "ct_cls", "msg_box", "d_tm"};
    static final String[] SMS_PROJECTION_SIM_ID_ADJUSTED = {"_id", "thread_id", "address", "address", "body", "date",
            "date, CASE WHEN length(cast(date as text)) > length(strftime('%s', 'now')) THEN date/1000 ELSE date END AS custom_adjusted_date",
            "date_sent", "type", "read", "seen", "status", "reply_path_present", "sim_id", "transport_type", "ct_cls",
            "msg_box", "d_tm"};
    static final String[] SMS_PROJECTION = {"_id", "thread_id", "address", "body", "date", "date_sent", "type", "read", "seen",
            "status", "reply_path_present", "transport_type", "ct_cls", "msg_box", "d_tm"};
    static final String[] SMS_PROJECTION_ADJUSTED = {"_id", "thread_id", "address", "body", "date",
            "date, CASE WHEN length(cast(date as text)) > length(strftime('%s', 'now')) THEN date/1000 ELSE date END AS custom_adjusted_date",
            "date_sent", "type", "read", "seen", "status", "reply_path_present", "transport_type", "ct_cls", "msg_box",
            "d_tm"};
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
    public String deliveredAction = ".SMS_DELIVERED";
    public String sentAction = ".SMS_SENT";
    private Gson gson;
    private com.bumptech.glide.k_2 autoDownloadInstance;
    private int batchSize;
    private PreviewEntryDao conversationStore;
    private Context context;
    private PendingMessageDao contactStore;
    private SpamFilterDao spamFilterDao;
    private SpamEntryDao messageStore;
    private RetryEntryDao threadStore;
    private final MessagesDataSource messagesDataSource;
    private z_2 httpClient;
    private boolean disposed;
    private H_2 messageCallback;
    private List pendingMessages;
    private int pageCount;
    private int pageSize;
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
                        msg.setSenderNumber(recipientAddress);
                        final ContactModel senderWithFilteredPhoneNumber = new ContactModel();
                        senderWithFilteredPhoneNumber.setPhoneNumber(recipientAddress);
                        if (thread.getContacts() != null) {
                            // indexOf uses ContactModel.equals, so this probe, which carries only
                            // the phone number, finds a contact only when equality covers that
                            // number.
                            int indexOfSpeaker = thread.getContacts().indexOf(senderWithFilteredPhoneNumber);
                            if (indexOfSpeaker != -1) {
                                msg.setPersonName(thread.getContacts().get(indexOfSpeaker).getDisplayName());
                                msg.setContactId(thread.getContacts().get(indexOfSpeaker).getId());
                                msg.setContactImage(thread.getContacts().get(indexOfSpeaker).getContactUri());
                                msg.setColoResource(thread.getContacts().get(indexOfSpeaker).getColorResId());
                            }
                        }

                    } else if (type == 151) {
                        targetCount++;
                    }
                } while (c.moveToNext());
            } finally {
                c.close();
            }
        }
        // More than one recipient row marks a group send. A missing cursor or a single recipient
        // leaves it false.
        msg.setIsSentAsGroup(targetCount > 1);
    }

    /**
     * Failures while recording are only printed, so error reporting never throws to the caller.
     */
    private void logThreadError(long threadId, Exception ex) {
        try {
            MChatPreferences prefs = MChatPreferences.getInstance(context);
            prefs.recordThreadException(threadId, ex);
        } catch (Exception ex2) {
            ex2.printStackTrace();
        }
    }

    /**
     * Immutable holder for a composer body and its selection and drawer flags.
     */
    static public class ItemState {
        private final MessageBody messages;
        private final boolean selected;
        private final boolean isDrawer;

        ItemState(MessageBody mmessages, boolean mselected, boolean mIsDrawer) {
            messages = mmessages;
            selected = mselected;
            isDrawer = mIsDrawer;
        }

        public boolean isDrawer() {
            return isDrawer;
        }

        public MessageBody getComposer() {
            return messages;
        }

        public boolean isSelected() {
            return selected;
        }
    }

    public static class RecipientSummary {
        private String addresses = "";
        private String title = "";
        private final ArrayList recipients = new ArrayList();
        private final HashSet phones = new HashSet();

        /**
         * Entries equal to this phone's number are skipped.
         */
        public RecipientSummary(ContactModel[] newRecipients, String thisPhoneNumber) {
            for (int i = 0; i < newRecipients.length; i++) {
                if (thisPhoneNumber == null || !thisPhoneNumber.equals(newRecipients[i].getPhoneNumber())) {
                    if (i == 0) {
                        // The title is set only when the first entry is kept. Its count includes
                        // every entry, e.g. three recipients give "<name> + 2".
                        title += newRecipients[i].getDisplayName() + " + " + (newRecipients.length - 1);
                    } else {
                        addresses += " ";
                    }

                    // Addresses are digits only and separated by single spaces.
                    addresses += Utils.stripToDigits(newRecipients[i].getPhoneNumber());

                    recipients.add(newRecipients[i]);
                    phones.add(newRecipients[i].getPhoneNumber());
                }
            }
        }

        public String getTitle() {
            return title;
        }

        public ArrayList getRecipients() {
            return recipients;
        }

        public String getAddresses() {
            return addresses;
        }

        public HashSet getPhones() {
            return phones;
        }
    }

    public ChatRepository(Gson mgson, Context mcontext, LocationModel mlocation, MessagesDataSource dataSource,
                          PreviewEntryDao mconversationStore, SpamFilterDao mspamFilterDao, SpamEntryDao mmessageStore,
                          RetryEntryDao mthreadStore, PendingMessageDao mcontactStore) {
        gson = mgson;
        context = mcontext;
        autoDownloadInstance = GlideAccess.with(mcontext);
        conversationStore = mconversationStore;
        spamFilterDao = mspamFilterDao;
        messageStore = mmessageStore;
        this.contactStore = mcontactStore;
        messagesDataSource = dataSource;
        z_2.a_2 builder = new z_2.a_2()
                .K(60L, TimeUnit.SECONDS)
                .d(60L, TimeUnit.SECONDS);
        builder.a(new StethoInterceptor());
        httpClient = builder.b();
        location = mlocation;
        threadStore = mthreadStore;
        // The package name is prepended exactly once here. For example, ".SMS_SENT" becomes
        // "<package>.SMS_SENT". Doing it again would double the prefix.
        sentAction = context.getPackageName() + sentAction;
        deliveredAction = context.getPackageName() + deliveredAction;

        // Subscribed at construction with no result or error handler.
        observePermission()
                .subscribeOn(ui.a_2.c())
                .subscribe();
    }

    private void saveSnippet(ThreadModel thread, String textContent, int textType, long tranRecordsHanlder) {
        SavedThreadsDatabase.saveThreadSnippet(getContext(), thread, textContent, textType, tranRecordsHanlder);
    }

    private void saveSnippetAsync(ThreadModel thread, MessageModel msg) {
        int messageType = msg.getMessageType();
        long date = msg.getDate();
        String snippetMessageText = thread.getSnippetMessageText(getContext(), true);
        // Type, date and snippet text are read now on the calling thread, so later changes to msg
        // or thread do not change what is saved.
        Ch.b_2.l(() -> saveSnippet(thread, snippetMessageText, messageType, date)).r(ui.a_2.c()).n();
    }

    private void updateSnippet(ThreadModel thread, MessageModel msg) {
        thread.setSnippetMessageModel(msg).setSnippetType(msg.getMessageType()).setDate(msg.getDate())
                .setSnippet(thread.getSnippetMessageText(getContext(), true));
    }

    private MessageBody createRequest(String messageFragment, String lastPart) {
        MessageBody request = new MessageBody(messageFragment, lastPart);
        // Staggers the request by one second per counted item plus 300 ms. For example, a count of
        // 3 gives 3300 ms.
        request.setDelay(this.getTotalCount() * 1000 + 300);
        return request;
    }

    /**
     * Returns "" for empty input or on any failure. Otherwise it returns the normalized number, or
     * the raw one when normalization gives null. As a side effect, the number is also removed from
     * the blocked contacts.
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

    private void startMessageService(final long threadId) {
        try {
            // The service is started only when it is not already running. A failure to start is
            // logged against the thread.
            if (!MessageSendingService.isRunning)
                context.startService(new Intent(context, MessageSendingService.class));
        } catch (Exception ex) {
            ex.printStackTrace();
            Utils.runOnMainOrSelf(() -> logSendFailure(threadId, ex));
        }
    }

    /**
     * Returns the new row id, or -1 when the message is invalid or the insert fails. The service
     * is started only after a successful insert.
     */
    private long savePendingMessage(long threadId, MessageModel msg, boolean asGroup, ContactModel[] recipients) {
        try {
            JsonObject jsonObject = msg.getJsonObject(asGroup, recipients);
            PendingMessage message = new PendingMessage(threadId, jsonObject.toString(), msg.getDate());
            if (!message.isInvalid()) {
                message.id = (Long) contactStore.insert(message).c();
                startMessageService(threadId);
                return message.id;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Utils.runOnMainOrSelf(() -> logPendingSaveFailure(threadId, ex));
        }
        return -1L;
    }

    private void deletePendingMessage(long threadId, long pendingId) {
        // -1 is the value returned when nothing was saved, so it is skipped.
        if (pendingId > -1L) {
            try {
                contactStore.delete(pendingId).c();
            } catch (Exception ex) {
                ex.printStackTrace();
                Utils.runOnMainOrSelf(() -> logThreadError(threadId, ex));
            }
        }
    }

    private boolean[] getBlockState(boolean mergesResults, ThreadModel toThread) {
        // Index 0 means "may be blocked" and starts true. Index 1 means "is on the blocked list".
        // Without merging, or without a data source, the result is always {true, false}.
        boolean[] ret = {true, false};
        try {
            if (messagesDataSource != null) {
                if (mergesResults) {
                    // An empty contact list throws here, and the catch returns the defaults.
                    final ContactModel number = toThread.getContacts().get(0);
                    if (number == null || TextUtils.isEmpty(number.getPhoneNumber())) {
                        ret[0] = false;
                        return ret;
                    }
                    String phoneNumber = number.getPhoneNumber();
                    phoneNumber = Utils.normalizePhoneNumber(context, phoneNumber);
                    if (phoneNumber == null)
                        phoneNumber = number.getPhoneNumber();
                    // A known number is never reported as blockable or blocked.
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

    private void setThreadReadState(long threadId, String id) {
        try {
            // The id must parse as an int. A non-numeric id or any store failure leaves the store
            // unchanged without error.
            threadStore.deleteByKey(threadId, Integer.parseInt(id), true);
        }catch (Exception ex){}
    }

    /**
     * Returns "" when not merging, when there is no number, or on failure. Otherwise it unblocks
     * the number, clears the contact's blocked flag and returns the number used.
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
     * Matches against the normalized number when one is available. An empty id is never reported
     * blocked.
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
     * Always clears the protected flag for the thread and returns true.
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
        long size = getMediaSize(attachment);
        String mimeType = (String) Utils.getMimeType(ctx, attachment.getContent()).c();
        // size is divided by count before scaling, using long division, so count must not be zero.
        // For example, size 10000000, count 3 and ratio 1.5 give 3333333 * 1.5 = 4999999.
        int required = (int) (ratio * (size / count));
        String outputPath = FileUtils.getOutputPath(attachment.getContent(), "ts");
        // Only videos are checked for space. Any other type, or an unknown type, always passes.
        if (mimeType != null && mimeType.contains("video") && !Utils.hasEnoughSpace(ctx, outputPath, required)) {
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    private Boolean updateMessageStatus(MessageModel msg, ArrayList statuses) {
        // A null message skips the update, and the result is always TRUE.
        if (msg != null) {
            updateStatus(context, msg.getSenderNumber(), msg.getDate(), statuses);
        }
        return Boolean.TRUE;
    }

    private void deleteSavedThread(ThreadModel thread) {
        if (thread != null) {
            try {
                // Custom threads are removed from a separate table from regular ones. Failures are
                // logged, not thrown.
                if (thread.isCustom()) {
                    SavedThreadsDatabase.getInstance(context).deleteCustomThread(thread.getThreadId());
                } else {
                    SavedThreadsDatabase.getInstance(context).deleteThread(thread.getThreadId());
                }
            } catch (Exception ex) {
                Utils.logError("ChatRepository", ex);
            }
        }
    }

    private s_2 createDeleteMessagesTask(long threadId, String[] messageUris) {
        return new DeleteMessages(threadId, messageUris);
    }

    private s_2 createMessageSender(List messages) {
        return new MessageSender(messages);
    }

    private s_2 createThreadLoader(long threadId) {
        return new ThreadByIdOnSubscribe(threadId);
    }

    private s_2 createContactLoader(ContactModel[] contacts, List messages) {
        return new ContactLoader(contacts, messages);
    }

    private s_2 createThreadsLoader(int count) {
        return new ThreadsOnSubscribe(count);
    }

    private void saveDefaultSim(int simId) {
        SharedPreferenceManagerBase.getInstance(context).setDefaultSim(simId);
    }

    private String getSimLabel(int simId) {
        return SharedPreferenceManagerBase.getInstance(context).getSimLabel(simId);
    }

    /**
     * Returns null when no SIM has the given subscription id.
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
        ThreadTimeStore timeStore = ThreadTimeStore.getInstance(context);
        String phoneNumber = Utils.normalizePhoneNumber(context, thread.getPhoneNumber());
        String threadIdentifier = thread.getThreadIdentifier(context, phoneNumber);
        // A send time of zero or less falls back to the message date.
        long time = body.getSendTime();
        if (time <= 0L) {
            time = msg.getDate();
        }
        // Nothing is stored when the thread has no identifier. An offset of -1 is treated as no
        // offset.
        if (threadIdentifier != null) {
            long offset = SharedPreferenceManagerBase.getInstance(context).getTimeOffset();
            timeStore.setThreadTime(threadIdentifier, time + (offset != -1L ? offset : 0L));
        }
    }

    /**
     * Any Throwable from recording is only logged, so this never throws.
     */
    private void logException(Exception ex) {
        try {
            MChatPreferences prefs = MChatPreferences.getInstance(context);
            prefs.saveThrowableMessageR(ex);
        } catch (Throwable ex2) {
            Utils.logError("ChatRepository", ex2);
        }
    }

    private A_2 deleteMessagesByUri(List uris, long threadId) {
        List<Uri> deletedUris = new ArrayList();

        List<String> deletedIds = new ArrayList();

        ContentResolver cr = context.getContentResolver();

        for (Object uri : uris) {
            // A URI whose delete affected no rows is left out of both the result and the removal
            // below.
            int deleteCount = cr.delete((Uri) uri, null, null);
            if (deleteCount > 0) {
                deletedUris.add((Uri) uri);
                deletedIds.add(uri.toString());
            }
        }

        // Only messages whose id equals a deleted URI's string are removed from the list that
        // getThread returned.
        ArrayList<MessageModel> existingMessages = messagesDataSource.getThread(threadId, 0).getMessages();
        List<MessageModel> deletedMessages = new ArrayList();

        for (MessageModel msg : existingMessages) {
            if (deletedIds.contains(msg.getId())) {
                deletedMessages.add(msg);
            }

            // The scan stops once every successfully deleted URI has a matching message.
            if (deletedMessages.size() == deletedUris.size()) {
                break;
            }
        }

        existingMessages.removeAll(deletedMessages);

        return w_2.k(deletedUris);
    }

    // Counts outgoing MMS of the thread from the last 24 hours, including those queued for retry.
    private Integer countMmsMessageIds(final ThreadModel thread) {
        MmsConfig mmsConfig = MmsConfig.getInstance(context.getApplicationContext());
        if (mmsConfig != null && (mmsConfig.isLimitEnabled() || mmsConfig.isRetryLimitEnabled())) {
            // All three sources add to one set, so an MMS that is both cached and in the provider
            // or retry store counts once.
            Set<String> mmsMessageIds = new HashSet();
            try {
                // 86400000 ms is 24 hours. The scan stops at the first older message, so it relies
                // on the thread's messages being ordered newest first.
                final long dateOfYesterday = System.currentTimeMillis() - (86400000);
                for (int i = 0; i < thread.getMessages().size(); i++) {
                    MessageModel msg = thread.getMessages().get(i);
                    if (msg == null) continue;
                    if (msg.getDate() >= dateOfYesterday) {
                        // Type 4 is the outbox type, so only outgoing MMS still waiting to be sent
                        // are counted from the cached thread.
                        if (msg.isMms() && msg.getMessageType() == 4) {
                            mmsMessageIds.add(String.valueOf(msg.getMessageId()));
                        }
                    } else {
                        break;
                    }
                }

                // The MMS provider stores dates in seconds, so the cutoff is converted. For
                // example, 1700000000000 ms becomes 1700000000.
                final long dateOfYestrDayTs = dateOfYesterday / 1000;
                Uri uri = Telephony.Mms.CONTENT_URI;
                long threadId = thread.getThreadId();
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

                List<RetryEntry> pendingMessages = null;
                try {
                    pendingMessages = (List<RetryEntry>) threadStore.getByThreadId(thread.getThreadId()).c();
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
            // If any step throws, the ids gathered so far are still counted.
            return mmsMessageIds.size();
        }
        // With neither limit enabled, nothing is queried and the count is always 0.
        return 0;
    }

    static class SenderInfo {
        String collapseId;
        long threadId;
    }
}
