package com.prirara.chat.sms.data;

import appdata.AppCache;
import appdata.AppServices;
import app.messaging.SharedPreferenceManager;
import rx.AppPreferences;
import rx.Completable;
import rx.ObservableSource;
import rx.Observer;
import rx.RxSingle;
import rx.SingleObserver;

import dao.PendingMessageDao;
import app.dao.mixeddb.RetryEntryDao;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import com.google.gson.Gson;
import com.prirara.chat.sms.data.persistance.savedthreadsdb.SavedThreadsDatabase;
import com.prirara.chat.sms.data.threadrepository.BaseThreadRepository;
import com.prirara.chat.sms.domain.entities.models.ContactModel;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.entities.models.ScheduleModel;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;
import com.prirara.chat.sms.domain.receivers.AlarmReceiver;

import core.broadcast.MessageBody;
import mms.MessageSender;
import disposable.Disposable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.core.ErrorReporter;
import common.StringUtils;
import logging.DebugLog;
import app.utils.ColorUtils;
import app.utils.Logger;
import messaging.model.MessageContent;
import ui.Schedulers;

public class ChatRepository extends BaseThreadRepository {

    private static AppPreferences.Worker sSyncState;
    public String sentAction = ".SMS_SENT";
    private Gson gson;
    private com.bumptech.glide.k_2 requestManager;
    private Context context;
    private PendingMessageDao messageSender;
    private RetryEntryDao conversationStore;
    private boolean flagA, busy, cancelled;
    private List pendingMessages;
    private int batchSize;

    static class SenderInfo {
        long threadId;
        String phoneNumber;
    }

    public static class ItemState {
        private final boolean custom;
        private final MessageBody composer;
        private final boolean complete;

        ItemState(MessageBody composer, boolean complete, boolean custom) {
            this.composer = composer;
            this.complete = complete;
            this.custom = custom;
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

    public static class FileTooLargeException extends RuntimeException {
        private final MessageContent[] items;

        public FileTooLargeException(MessageContent[] items) {
            this.items = items;
        }

        public MessageContent[] getItems() {
            return items;
        }

        public FileTooLargeException(ArrayList items) {
            this.items = (MessageContent[]) items.toArray(new MessageContent[0]);
        }
    }

    public static class RecipientSummary {
        private final ArrayList contacts = new ArrayList<>();
        private final HashSet phoneNumbers = new HashSet<>();
        private String addresses;
        private String title;
        /**
         * Leaves out currentPhoneNumber; null keeps everyone. For three contacts with the first
         * kept, the title is "name + 2". When the first is skipped, the title stays empty.
         * Addresses hold the digits of each kept number.
         */
        public RecipientSummary(ContactModel[] contacts, String currentPhoneNumber) {
            this.addresses = "";
            this.title = "";
            for (int i = 0; i < contacts.length; i++) {
                if (currentPhoneNumber == null || !currentPhoneNumber.equals(contacts[i].getPhoneNumber())) {
                    if (i != 0) {
                        this.addresses += " ";
                    } else {
                        this.title = this.title + contacts[i].getDisplayName() + " + " + (contacts.length - 1);
                    }
                    this.addresses += StringUtils.stripToDigits(contacts[i].getPhoneNumber());
                    this.contacts.add(contacts[i]);
                    this.phoneNumbers.add(contacts[i].getPhoneNumber());
                }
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
    private void scheduleAlarm(long threadId, int messageId, Date date) {
        AlarmManager alarmManager = (AlarmManager) this.context.getSystemService("alarm");
        Intent intent = new Intent(this.context.getApplicationContext(), AlarmReceiver.class);
        intent.putExtra("th_id", threadId);
        intent.putExtra("msg_id", messageId);
        // The message id is the request code, so each message gets its own alarm, and scheduling
        // the same id again reuses that PendingIntent. Extras alone do not tell two intents apart.
        PendingIntent broadcast = PendingIntent.getBroadcast(this.context.getApplicationContext(), messageId, intent, ColorUtils.pendingIntentFlags(134217728));
        // An alarm clock fires at the exact time, even while the device is idle.
        alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(date.getTime(), null), broadcast);
    }

     static void saveDraftOf(ChatRepository chatRepository, ThreadModel draftThread) {
        chatRepository.saveDraft3(draftThread);
    }

    /**
     * Claims the next index from the shared counter, so a group's position comes from the order in
     * which the queued tasks run, not from the loop in sendMedias. Returns true only for the part
     * that finishes the final batch, which lets the caller complete the observer once.
     */
    private Boolean sendBatch(int[] sentCount, boolean isFinal, ArrayList contentGroups, MessageModel[] messages, String subject, double firstPayloadBytes, double subsequentPayloadBytes, Observer observer, String targetType, ArrayList contentGroup, int[] payloadBytes, int totalBytes, SenderInfo senderInfo, long attemptId, ThreadModel threadStub, ScheduleModel[] scheduleModels, int priority, boolean allowRetry, ContactModel[] recipientContacts) {
        int index = sentCount[0];
        boolean isInitial = index == 0;
        int nextCount = index + 1;
        sentCount[0] = nextCount;
        boolean isLastOfBatch = isFinal && nextCount == contentGroups.size();
        if (isLastOfBatch) {
            messages[index].setIsLastOfBatch();
        }
        // Only index 0 carries the subject and the first budget; later parts use the second
        // budget. Here payloadBytes becomes the ordering counter in sendMms, and index becomes the
        // count it waits for.
        sendMms(observer, targetType, isInitial ? subject : "", messages[index], contentGroup, payloadBytes, index, totalBytes, senderInfo, attemptId, threadStub, scheduleModels[index], (int) (isInitial ? firstPayloadBytes : subsequentPayloadBytes), priority, allowRetry, recipientContacts);
        return isLastOfBatch;
    }

    private void scheduleMessage(MessageModel messageModel, ScheduleModel scheduleModel, SharedPreferenceManager uIPreferences, boolean addFakeError) {
        messageModel.setScheduled(true);
        messageModel.setDate(scheduleModel.getScheduledDate().getTime());
        messageModel.setSetupTime(new Date().getTime());
        // Saving runs on the io scheduler; nothing waits for it or sees its errors.
        Completable.fromAction(() -> persistScheduledMessage(messageModel, addFakeError, uIPreferences, scheduleModel)).subscribeOn(Schedulers.io()).subscribe();
    }

     static void reportError(ChatRepository chatRepository, Exception exception) {
        chatRepository.logException(exception);
    }

    private ObservableSource createSendTask(ThreadModel threadModel, int maxSize, ScheduleModel scheduleModel, String text, MessageContent[] contents) {
        return new SendMediaGroupObservableSource(threadModel, maxSize, scheduleModel, text, contents);
    }
    /**
     * Starts one task per content group. The observer completes only through the part that
     * sendBatch reports as last, and task errors are dropped.
     */
    private void sendMedias(Observer observer, String className, ArrayList contentGroups, MessageModel[] baseMessages, SenderInfo senderInfo, ThreadModel threadModel, ScheduleModel[] scheduleModels, boolean addFakeError, int priorityScore, int priority, String subject, boolean scheduleRest, ContactModel[] recipientContacts) {
        // An empty list fails at once and sends nothing.
        if (contentGroups.isEmpty()) {
            observer.onError(new Throwable("empty_attached_medias"));
            return;
        }
        long threadId = senderInfo.threadId;
        int[] sentCount = {0};
        int[] payloadBytes = new int[]{0};
        // Both budgets keep 5% headroom, so a device MMS limit of 300000 bytes gives 285000 for
        // every part after the first.
        double firstPayloadBytes = ((double) priorityScore) * 0.95d;
        double subsequentPayloadBytes = ((double) ColorUtils.getMaxMmsSize(this.context)) * 0.95d;
        Iterator iterator = contentGroups.iterator();
        while (iterator.hasNext()) {
            ArrayList contentGroup = (ArrayList) iterator.next();
            int totalBytes = computeMediaSize(contentGroup);
            RxSingle.fromCallable(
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
                }
            });
        }
    }

     static long resolveThreadId(ChatRepository chatRepository, long threadId, MessageModel messageModel, boolean addFakeError, ContactModel[] contacts) {
        return chatRepository.queuePendingMessage(threadId, messageModel, addFakeError, contacts);
    }

    private void notifyThreadSent(long threadId, long pendingId) {
        deletePendingMessage(threadId, pendingId);
    }

    private void logSendFailure(ThreadModel threadModel, Uri uri, Exception cause, Observer observer) {
        String details = "";
        // A failure while gathering details does not stop the report. Title and phone are masked
        // before they are logged.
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
        // The error always reaches the observer; uri must not be null.
        observer.onError(new IllegalStateException("Not crash, For logs: " + uri.toString() + details, cause));
    }

     static void appendLog(StringBuilder sb, String line) {
        appendLogLine(sb, line);
    }

    /**
     * Shared by all instances. The single-thread worker is recreated once the old one is disposed,
     * so parts queued through it run one after another.
     */
    private static AppPreferences.Worker getDisposable() {
        Disposable disposable = sSyncState;
        if (disposable == null || disposable.isDisposed()) {
            sSyncState = Schedulers.single().createWorker();
        }
        return sSyncState;
    }
    private void sendMessagePart(int[] sentCount, MessageModel baseMessage, boolean addError, String text, ArrayList contentGroup, long threadId, SenderInfo senderInfo, ScheduleModel scheduleModel, SharedPreferenceManager uIPreferences, boolean addFakeError, ArrayList contentGroups, ContactModel[] recipientContacts, MessageBody composer, ArrayList failedPayloads, int totalBytes, int priority, Observer observer, StringBuilder logBuilder, int fileIndex, ThreadModel threadModel) {
        MessageModel targetModel = baseMessage;
        try {
            // The counter was raised before this task was queued, so only the first group can skip
            // the half-second pause, and only if it runs before the second group is queued.
            if (sentCount[0] > 1) {
                Thread.sleep(500L);
            }
        } catch (Exception ignored) {
        }
        try {
            // This flag is canSendNow from sendMms. When it is false the part is only built and
            // stored for later.
            if (!addError) {
                targetModel = buildMmsMessage(baseMessage, text, contentGroup, threadId, senderInfo);
                scheduleMessage(targetModel, scheduleModel, uIPreferences, addFakeError);
            } else {
                boolean includeTextFirst = ((MessageModel) contentGroups.get(0)).getMimeType().equals("text/plain");
                // The pending entry is removed by the callback once MessageSender reports the
                // send.
                long pendingId = queuePendingMessage(threadId, baseMessage, addFakeError, recipientContacts);
                ItemState state = buildMmsParts(context, requestManager, composer, contentGroup, contentGroups, failedPayloads, includeTextFirst, totalBytes, priority, observer, logBuilder);
                boolean persistSent = state.isComplete();
                int messageId = new MessageSender(context.getApplicationContext(), uIPreferences != null ? uIPreferences.isCbdrEnabled() : true, StringUtils.getPhoneNumber2(context), addFakeError).send(persistSent, state.getComposer(), fileIndex, threadId, logBuilder, () -> notifyThreadSent(threadId, pendingId));
                Iterator it = contentGroups.iterator();
                while (it.hasNext()) {
                    ((MessageModel) it.next()).setMessageId(messageId);
                }
                // Parts that failed to encode are still sent; this block only marks them.
                // FileTooLargeException goes out only when some part had data over its share, not
                // when encoding returned nothing.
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
                updateThreadTimestamp(composer, baseMessage, threadModel);
            }
            updateSnippet(threadModel, targetModel);
            if (baseMessage.isLastOfBatch()) {
                saveSnippetAsync(threadModel, targetModel);
            }
            // Every model of the group takes the schedule flag, setup time and date of the built
            // or base message.
            Iterator it3 = contentGroups.iterator();
            while (it3.hasNext()) {
                MessageModel attachedModel = (MessageModel) it3.next();
                attachedModel.setScheduled(targetModel.getScheduled());
                attachedModel.setSetupTime(targetModel.getSetupTime());
                attachedModel.setDate(targetModel.getDate());
            }
        } catch (Exception e) {
            e.printStackTrace();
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
            // Summed as long but narrowed to int at each step, so a total past Integer.MAX_VALUE
            // wraps.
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
        // With a thread id of -1, nothing is emitted or sent and the observer gets no callback.
        if (threadId != -1L) {
            SharedPreferenceManager prefs = AppCache.getInstance(context);
            baseMessage.setThreadId(threadId);
            baseMessage.setLinkPreviewEnabled(threadModel.isLinkPreviewEnabled());
            // Only a schedule in the future keeps the message from being sent now
            boolean canSendNow = scheduleModel == null || scheduleModel.getScheduledDate().compareTo(new Date()) <= 0;
            // A part sent now gets a fresh request id. A scheduled part keeps the schedule's id
            // when it is below -1, otherwise it takes a new negative id, so scheduled ids stay
            // negative.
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
            // Raising the counter releases the group waiting for the next index, so it has to come
            // after the onNext calls above.
            sentCount[0] = sentCount[0] + 1;
            // Parts run one after another on the shared single-thread worker, in the order they
            // reach this line.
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
            // Same narrowing to int as in totalMediaSize.
            total = (int) (((long) total) + measureContentSize((MessageContent) it.next()));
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
        // Without grouping, each contact gets its own thread. The first contact that fails a check
        // ends the whole call, so later contacts are not sent.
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
                // Every slot holds the same MessageModel, so setters on one part, such as message
                // id or last-of-batch, show on all of them. Each part gets its own schedule copy
                // built with its index.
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
            // The user's own number is left out of the recipients and the thread lookup. The title
            // is set only when the first contact is kept, and its count still includes every entry
            // of the array.
            if (myPhoneNumber == null || !myPhoneNumber.equals(contactModelArr[i].getPhoneNumber())) {
                if (i == 0) {
                    title = title + contactModelArr[i].getDisplayName() + " + " + (contactModelArr.length - 1);
                }
                contacts.add(contactModelArr[i]);
                phoneNumbers.add(contactModelArr[i].getPhoneNumber());
            }
        }
        long threadId = existingThreadId;
        // -1 means no thread yet, so one is looked up from the kept numbers.
        if (threadId == -1L) {
            threadId = getThreadId(this.context, phoneNumbers);
        }
        ThreadModel threadModel = new ThreadModel(threadId);
        threadModel.getContacts().addAll(contacts);
        threadModel.setAddress(title);
        // Index 0 is used even when it was left out above, so the array must not be empty.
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

    /**
     * Adds one part per non-text item to composer, each squeezed to its share of the budget.
     * complete turns false when any part is null, empty or over its share; the third ItemState
     * field is set only in the over-share case.
     */
    public static ItemState buildMmsParts(Context context, com.bumptech.glide.k_2 requestManager, MessageBody composer, ArrayList payload, ArrayList contentGroups, ArrayList failedPayloads, boolean includeTextFirst, int totalBytes, int priority, Observer observer, StringBuilder logBuilder) {
        if (includeTextFirst) {
            composer.setText(((MessageModel) contentGroups.get(0)).getText());
        }
        Iterator iterator = payload.iterator();
        // When the text sits in contentGroups[0], media models start at index 1, so each failed
        // item maps to its own model.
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
                // The part is added even when encoding failed, possibly with null bytes.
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
                DebugLog.d("[hasAtLeastOneMediaUriNotUpdated] item found %s", message.getId());
                return true;
            }
        }
        return false;
    }

    private void notifyThreadReady(long threadId, long pendingId) {
        deletePendingMessage(threadId, pendingId);
    }

    private void updateRecipientState(String key, String template) {
        AppCache.getInstance(this.context).putChatTemplate(key, template);
    }

    private void applySetting(int templateId, String message, Runnable observer) {
        AppCache.getInstance(this.context).putTemplateMessage(templateId, message);
        // The callback is optional and runs only after the template is stored.
        if (observer != null) {
            observer.run();
        }
    }
    private void sendMmsReceipt(MessageModel msgSaved, MessageBody composer, int index, long threadId, long pendingId, boolean shouldRetry) {
        String phoneNumber = StringUtils.getPhoneNumber2(this.context);
        AppCache instance = AppCache.getInstance(this.context);
        // Sent with the persist flag always true, and a missing AppCache counts as enabled. The
        // callback drops the pending entry.
        msgSaved.setMessageId(new MessageSender(this.context.getApplicationContext(), instance != null ? instance.isCbdrEnabled() : true, phoneNumber, shouldRetry).send(true, composer, index, threadId, null, () -> notifyThreadReady(threadId, pendingId)));
    }

    private void assignThreadId(ThreadModel threadModel) {
        try {
            // Contacts take precedence over the single phone number, and duplicate numbers
            // collapse in the set. If the lookup throws, the old thread id stays.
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
        // Replaces the id given to the constructor with the thread model's own.
        model.setThreadId(threadModel.getThreadId());
        if (findDefaultSubscription() != null) {
            model.setSubscriptionId(findDefaultSubscription().getSubscriptionId());
        }
        if (!threadModel.getTitle().equals(threadModel.getPhoneNumber())) {
            model.setPersonName(threadModel.getTitle());
        }
        // Dropped to whole seconds, so 1234567 ms becomes 1234000.
        model.setDate(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) * 1000);
        return model;
    }

    private void setSimSlot(int simSlot) {
        AppCache.getInstance(this.context).setSendSlot(simSlot);
    }

    private void saveDraft3(ThreadModel draft) {
        AppCache instance = AppCache.getInstance(getContext());
        // A non-blank draft clears the stored drafts for its recipients and is emptied before the
        // thread is saved.
        if (!StringUtils.isNullOrBlank(draft.getRawDraft())) {
            instance.clearDrafts(draft.getRecipientsAsStringList());
            draft.setDraft("");
        }
        // Only threads with at most one message, or with the count at Integer.MAX_VALUE, go into
        // the saved threads database.
        if (draft.getMessageCount() <= 1 || draft.getMessageCount() == Integer.MAX_VALUE) {
            SavedThreadsDatabase.getInstance(getContext()).insertThread(draft);
        }
    }
}
