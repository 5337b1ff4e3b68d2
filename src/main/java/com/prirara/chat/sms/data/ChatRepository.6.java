package com.prirara.chat.sms.data;

import Ch.s_2;
import Ch.u_2;
import androidx.core.content.ContextCompat;
import messaging.AppCache;
import messaging.AppServices;
import app.dao.mixeddb.PendingMessageDao;
import app.dao.mixeddb.RetryEntryDao;
import app.core.ErrorReporter;
import app.core.RcsDatabaseHelper;
import core.StringUtils;
import app.utils.Logger;
import utils.MmsConfig;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.prirara.chat.sms.data.persistance.savedthreadsdb.SavedThreadsDatabase;
import com.prirara.chat.sms.data.threadrepository.BaseThreadRepository;
import com.prirara.chat.sms.domain.entities.models.ContactModel;
import com.prirara.chat.sms.domain.entities.models.LocationModel;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.entities.models.MmsModel;
import com.prirara.chat.sms.domain.entities.models.ScheduleModel;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;
import core.broadcast.MessageBody;
import broadcast.MessageSender;
import event.AppEvent;
import messaging.model.MessageContent;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ChatRepository extends BaseThreadRepository {
    public String deliveredAction = ".SMS_DELIVERED";
    private RetryEntryDao conversationStore;
    private PendingMessageDao messageSender;
    private boolean initialized;
    private boolean loading;
    private boolean refreshing;
    private boolean paused;
    private int pageSize;
    private int pageOffset;
    private List pendingItems;
    private boolean sending;
    private String lastAddress;
    private Gson gson;
    private Context context;
    private LocationModel lastLocation;

    static class SenderInfo {
        long threadId;
        String phoneNumber;
    }

    /**
     * On success, emits one MessageModel and then completes. A missing permission or an empty
     * number ends in onError.
     */
    class SendSmsObservableSource implements s_2 {
        ScheduleModel schedule;
        ThreadModel thread;
        String body;
        int sendMode;

        public SendSmsObservableSource(ThreadModel thread, String body, int sendMode, ScheduleModel schedule) {
            this.thread = thread;
            this.body = body;
            this.sendMode = sendMode;
            this.schedule = schedule;
            // The draft is saved when the source is built, before any subscription.
            saveDraftOf(ChatRepository.this, thread);
        }

        private static void markMessageSent(MessageModel messageModel) {
            messageModel.setMessageType(2);
            StringUtils.postEvent(new AppEvent(messageModel, AppEvent.EventType.UPDATE_MESSAGE));
        }

        @Override
        public void subscribe(u_2 observer) {

            try {

                Logger.markTimer("SendSmsObservableSource start");

                // checkSelfPermission returns 0 only when the permission is granted.
                if (ContextCompat.checkSelfPermission(contextOf(ChatRepository.this), "android.permission.SEND_SMS") != 0) {
                    //can't send
                    observer.onError(new Throwable("ChatRepository - SEND_SMS permission not granted"));
                    Logger.stopTimer();
                    return;
                }

                long threadId = thread.getThreadId();


                String phoneNumber = null;

                // Thread id -200 skips the sender lookup, so phoneNumber stays null on this path
                // and the empty-number check never runs for it.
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
                // This id is replaced below by the resolved thread id when that id is not -1.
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
                // A thread id of -1 skips both sending and scheduling, yet onComplete below still
                // runs, so the observer completes without ever receiving onNext.
                if (threadId != -1L) {

                    messageModel.setThreadId(threadId);
                    AppCache appCache = AppCache.getInstance(contextOf(ChatRepository.this));

                    Logger.markTimer("SharedPreferenceManager.getInstance");

                    // This test uses the thread's own id, not the resolved one. The tutorial
                    // message is stored locally and never reaches the SMS sender.
                    if (thread.getThreadId() == -200) {
                        int tutorialMessageId = appCache.addTutorialMessage(-1, messageModel.getSmsBody(), 2, messageModel.getDate());
                        // On failure this returns after onError, with no onComplete.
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
                    // The delay grows by 1000 per counted item, plus 300. For example, a count of
                    // 2 gives 2300.
                    messageObj.setDelay(getTotalCount() * 1000 + 300);

                    // Sends now when there is no schedule, or when the scheduled time is now or
                    // already past. Only a future time takes the scheduling branch.
                    if (schedule == null || schedule.getScheduledDate().compareTo(new Date()) <= 0) {//if not scheduled for the future

                        int tempMessageId = AppServices.getInstance().nextRequestId();
                        messageModel.setMessageId(tempMessageId);

                        Logger.markTimer("getTempMessageId");

                        //send event
                        observer.onNext(messageModel);
                        long tid = -1;

                        // The thread id is resolved only for a negative sendMode. Otherwise tid
                        // stays -1 when passed to updateMessageStatus.
                        if (this.sendMode < 0)
                            tid = resolveThreadId(ChatRepository.this, threadId, messageModel, false, null);

                        if (schedule != null) {//if this message is scheduled removed it from scheduled database
                            // Only ids below -1 count as entries already held in the scheduled
                            // store. Ids of -1 or higher leave the store untouched.
                            if (schedule.getMessageId() < -1) {
                                if (appCache != null)
                                    appCache.removeScheduledMessage(threadId, "" + schedule.getMessageId());
                            }
                        }

                        updateMessageStatus(ChatRepository.this, messageModel, messageObj, this.sendMode, threadId, tid, false);

                        // Type and date are captured before the chained setters run, and those
                        // captured values go to the saved-threads update.
                        int snippetType = messageModel.getMessageType();
                        long date = messageModel.getDate();
                        // The snippet text is read before the new message is set as the thread's
                        // snippet model. That same string is stored as the snippet and passed on.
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

                        long sentTtl = messageObj.getSentTime();

                        // Example: with no sent time from the sender and a message date of 1000,
                        // the awaiting status uses 1000 plus the offset.
                        if (sentTtl <= 0) {//no sent time provided, use the message date
                            sentTtl = messageModel.getDate();
                        }

                        if (pair != null && appCache != null) {
                            // An offset of -1 means none is added. For example, a sent time of
                            // 1000 with offset 50 records 1050, and with offset -1 it records
                            // 1000.
                            long offset = appCache.getOTime();
                            rcsDatabaseHelper.insertAwaitingStatus(pair, sentTtl + (offset == -1 ? 0 : offset));
                        }

                    } else {

                        // An id below -1 is kept, so the scheduled-store save and scheduleMessage
                        // use the id the entry already has. Any other id takes a fresh negative
                        // one, and none is assigned when appCache is null.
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

                    // This runs after onNext has already delivered the model.
                    messageModel.setIsSentAsGroup(false);
                }

                observer.onComplete();

            } catch (Exception e) {
                observer.onError(e);
            }
        }
    }

    /**
     * Raised when no attachment remains after filtering.
     */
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

        /**
         * Every list element must be a MessageContent, or toArray throws an ArrayStoreException.
         */
        public FileTooLargeException(ArrayList list) {
            attachments = (MessageContent[]) list.toArray(new MessageContent[0]);
        }
    }

    class SendMediaGroupObservableSource implements s_2 {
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
        public void subscribe(u_2 observer) {

            SenderInfo senderInfo = fetchThreadInfo(ChatRepository.this, thread);

            // A missing sender info, an empty number and a thread id of -1 each end in onError
            // before any attachment is examined.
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
                // Unlike the contacts variant, this exception carries every requested attachment,
                // not just the oversized ones.
                observer.onError(new FileTooLargeException(mediaUris));
                return;
            }

            // Size is checked first, so an oversized attachment is reported even when filtering
            // leaves nothing else.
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


            // Each remaining attachment gets its own message, plus a schedule copy tagged with its
            // index when a schedule exists.
            MessageModel[] messages = new MessageModel[medias.size()];
            ScheduleModel[] schedules = new ScheduleModel[medias.size()];


            for (int i = 0; i < messages.length; i++) {
                messages[i] = buildMessage(ChatRepository.this, threadId, thread, false);
                schedules[i] = (schedule == null ? null : new ScheduleModel(schedule, i));
            }

            // messages[0] always exists here, because an empty media list returned above.
            thread.setDate(messages[0].getDate());
            //send
            sendMessage(ChatRepository.this, observer, "MessageModel", medias, messages, senderInfo, thread, schedules, true, limit, subscriptionId, body, false, null);
        }
    }

    class SendMediaToContactsObservableSource implements s_2 {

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
            // This source always passes subscription id -1.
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
        public void subscribe(u_2 observer) {
            // A null or empty contact array ends in onError before any attachment is checked.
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

    class SendTextToContactsObservableSource implements s_2 {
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
        public void subscribe(u_2 observer) {
            if (ContextCompat.checkSelfPermission(contextOf(ChatRepository.this), "android.permission.SEND_SMS") != 0) {
                //can't send
                observer.onError(new SecurityException("Send Sms permissions not granted"));
                return;
            }
            AppCache appCache = AppCache.getInstance(contextOf(ChatRepository.this));

            boolean sendAsGroup = groupMode;

            // An empty contact array in group or MMS mode falls through to the per-contact loop,
            // which sends nothing and completes.
            if (sendAsGroup || mmsMode) {
                if (contacts != null && contacts.length > 0) {

                    StringBuilder builder = new StringBuilder();
                    appendLog(builder, "send button clicked at " + System.currentTimeMillis());

                    String ownNumber = StringUtils.getPhoneNumber2(contextOf(ChatRepository.this));
                    RecipientSummary result = new RecipientSummary(contacts, ownNumber);

                    String addressStripped = result.getAddresses();
                    String title = result.getTitle();
                    // This local list holds only the recipients RecipientSummary kept and hides
                    // the field of the same name. The field is still reached as this.contacts.
                    ArrayList contacts = result.getContacts();
                    HashSet numbers = result.getPhoneNumbers();

                    long threadId = this.threadId;

                    // With no known thread, the id is looked up from the set of recipient numbers.
                    if (threadId == -1) {
                        threadId = getThreadId(contextOf(ChatRepository.this), numbers);
                    }

                    ThreadModel thread1 = new ThreadModel(threadId);


                    thread1.getContacts().addAll(contacts);
                    thread1.setAddress(title);
                    // master is the first entry of the original array, even when RecipientSummary
                    // skipped it as the own number.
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
                        // The date is cut to whole seconds. For example, 12345 becomes 12000.
                        long ts = TimeUnit.MILLISECONDS.toSeconds(message.getDate());
                        long newTs = ts * 1000;
                        message.setDate(newTs);
                        MmsModel dummyModel = new MmsModel();
                        dummyModel.setMimeType("text/plain");
                        dummyModel.setContentText(body);
                        // The millisecond clock keeps the placeholder content URI distinct between
                        // sends.
                        dummyModel.setContentUri("text://" + System.currentTimeMillis());
                        MessageModel groupMessage = new MessageModel(message, dummyModel);
                        groupMessage.hideDate(false);
                        groupMessage.setIndex(0);
                        // Every later step uses this wrapped model, which carries the text as a
                        // plain-text part.
                        message = new MessageModel(message, dummyModel);
                    }

                    if (schedule == null || schedule.getScheduledDate().compareTo(new Date()) <= 0) {//if schedule is null or time has passed still send now

                        if (sendAsGroup) {
                            appendLog(builder, "group text message");
                        }
                        int tempMessageId = AppServices.getInstance().nextRequestId();
                        message.setMessageId(tempMessageId);

                        // Here the thread id is always resolved, whatever the mode.
                        long tid = resolveThreadId(ChatRepository.this, threadId, message, sendAsGroup, this.contacts);

                        thread1.getMessages().add(message);
                        //send this thread to be shown in UI
                        observer.onNext(thread1);

                        // A failure in these steps returns after onError, so onComplete never runs
                        // and no awaiting status is recorded.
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
                        // A group send records one awaiting status under the thread identifier.
                        // Otherwise one is recorded per contact number. Both use the message date
                        // with no offset.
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

            // Each contact gets its own thread, message and onNext, even when several contacts
            // were selected.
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

                // A thread id of -1 neither sends nor schedules, but the message is still added
                // and the thread emitted below.
                if (tid != -1L) {
                    messageBase.setThreadId(tid);

                    if (schedule == null || schedule.getScheduledDate().compareTo(new Date()) <= 0) {//if schedule is null or time has pass still send

                        MessageBody bb = new MessageBody(body, thread1.getPhoneNumber());

                        // Without a cache, the flag defaults to true.
                        boolean cbdr = appCache != null ? appCache.isCbdrEnabled() : true;
                        String ownNumber = StringUtils.getPhoneNumber2(contextOf(ChatRepository.this));

                        MessageSender sender = new MessageSender(contextOf(ChatRepository.this).getApplicationContext(), cbdr, ownNumber, false);
                        // The message id is whatever the sender returns for this send.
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
                        long sentTtl = bb.getSentTime();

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

                        // The scheduled entry records the group flag and the full contact array,
                        // even though it belongs to a single contact's thread.
                        JsonObject ob = messageBase.getJsonObject(groupMode, this.contacts);
                        appCache.saveScheduledAsync(messageBase.getThreadId(), messageBase.getMessageId(), ob);
                        scheduleMessage(ChatRepository.this, messageBase.getThreadId(), messageBase.getMessageId(), schedule.getScheduledDate());
                    }
                }

                thread1.addMessage(messageBase);
                // The thread is flagged multiple whenever more than one contact was passed in.
                thread1.setMultiple(!(contacts.length == 1));
                //fire event
                observer.onNext(thread1);
            }

            observer.onComplete();
        }
    }

    /**
     * Builds the space-separated digit addresses, the title, the kept contacts and the distinct
     * raw numbers from the selected recipients, leaving out the own number.
     */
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
                // The own number matches only by exact string equality with the raw phone number.
                if (ownNumber != null && ownNumber.equals(recipients[i].getPhoneNumber()))
                    continue;
                // The title comes only from index 0, and its count includes skipped entries. For
                // example, three recipients starting with "A" give "A + 2". If index 0 is the own
                // number, the title stays empty.
                if (i != 0) addresses += " ";
                else title = title + recipients[i].getDisplayName() + " + " + (recipients.length - 1);

                addresses += StringUtils.stripToDigits(recipients[i].getPhoneNumber());
                contacts.add((recipients[i]));

                // The set drops repeated raw numbers, but the contact list keeps duplicates.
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
}
