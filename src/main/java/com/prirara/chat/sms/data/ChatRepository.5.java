package com.prirara.chat.sms.data;

import messaging.AppCache;
import rx.Completable;
import rx.Observable;
import rx.RxMaybe;
import rx.RxSingle;

import app.dao.mixeddb.PreviewEntryDao;
import app.dao.mixeddb.SpamEntryDao;

import app.chat.thread.ChatPresenterBase;
import android.content.Context;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.prirara.chat.sms.data.threadrepository.HistoryRepository;
import com.prirara.chat.sms.domain.entities.DataListBeanBase;
import com.prirara.chat.sms.domain.entities.MessagesDataSource;
import com.prirara.chat.sms.domain.entities.models.ContactModel;
import com.prirara.chat.sms.domain.entities.models.LocationModel;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.entities.models.ScheduleModel;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;
import com.prirara.chat.sms.domain.entities.models.TileModelBase;
import core.broadcast.MessageBody;
import content.MagicCard;
import messaging.model.MessageContent;
import events.MessageEvent;
import logging.DebugLog;
import network.ChatSocket;
import network.HttpClientHolder;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import app.core.RcsDatabaseHelper;
import app.core.Utils;

import app.location.SharingShortcutsManager;
import app.utils.Logger;
import app.utils.SimInfo;
import util.SimManager;
import util.SimUtils;

public class ChatRepository extends HistoryRepository {
    private boolean inBatch;
    private boolean closing;
    private boolean reloadRequested;
    private boolean busy;
    private boolean threadLocked;
    private boolean offline;
    private int scrollPosition;
    private int page;
    private int pageCount;
    private int totalCount;
    private ChatSocket messageCallback;
    private List pendingMessages;
    private boolean delivered;
    private String lastAddress;
    public String sentAction = ".SMS_SENT";
    private Gson gson;
    private Context context;
    private PreviewEntryDao previewDao;
    private SpamEntryDao contactStore;
    private final MessagesDataSource messagesDataSource;
    private HttpClientHolder httpClient;
    private LocationModel location;

    /**
     * Combined title, space-separated formatted numbers, contacts and raw numbers for a set of
     * recipients, leaving out one number.
     */
    public static class RecipientGroup {
        private String numbers = "";
        private String title = "";
        private final ArrayList contacts = new ArrayList<>();
        private final HashSet phoneNumbers = new HashSet<>();

        public RecipientGroup(ContactModel[] models, String excludedNumber) {
            for (int index = 0; index < models.length; index++) {
                // contacts with the excluded number are skipped
                if (excludedNumber == null || !excludedNumber.equals(models[index].getPhoneNumber())) {
                    // Every number except the one at index 0 gets a space before it.
                    if (index != 0) {
                        numbers = numbers + " ";
                    } else {
                        // The title comes only from the first model. Its count is models.length -
                        // 1 and includes excluded contacts, so three models give "<first name> +
                        // 2".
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
        return previewDao;
    }

    @Override
    protected SpamEntryDao getSpamDao() {
        return contactStore;
    }

    @Override
    protected List getSpamEntriesSynchronously() {
        try {
            // This blocks the calling thread. Any failure yields an empty list, the same result as
            // having no spam entries.
            return (List) contactStore.getAll().blockingGet();
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public RxSingle observeMuteState(long threadId) {
        return RxSingle.fromCallable(() -> loadMuteState(threadId));
    }

    public SimInfo getDefaultSimInfo() {
        SimInfo[] sims = SimManager.getInstance().getSimInfos();
        // The result is null unless there are at least two SIMs. The default SMS subscription is
        // tried first, then the default subscription, and the result may still be null.
        if (sims != null && sims.length > 1) {
            SimInfo sim = findSimById(sims, SimUtils.getDefaultSmsSubscriptionId(context.getApplicationContext()));
            return sim == null ? findSimById(sims, SimUtils.getDefaultSubscriptionId()) : sim;
        }
        return null;
    }

    public Completable markThreadAsReadAsync(long threadId) {
        return Completable.fromAction(() -> markThreadAsRead(threadId));
    }

    public int getPageCount() {
        return pageCount;
    }

    public RxSingle markThreadAsSpamAsync(ThreadModel thread) {
        return RxSingle.fromCallable(() -> markThreadAsSpam(thread));
    }

    public void resetAppCache() {
        AppCache.getInstance(context).resetState();
    }

    public RxSingle updateMessageAsync(MessageModel message, ArrayList list) {
        return RxSingle.fromCallable(() -> updateMessage(message, list));
    }

    public RxSingle setThreadArchivedAsync(long threadId) {
        return RxSingle.fromCallable(() -> setThreadArchived(threadId));
    }

    public String[] getPendingKeys() {
        // Every pending entry must be a String, or toArray throws ArrayStoreException.
        return (String[]) pendingMessages.toArray(new String[0]);
    }

    public Observable loadSettingsAsync() {
        return Observable.fromCallable(() -> loadSettings());
    }

    public Observable observePage(int pageIndex) {
        // The source is built anew for each subscriber, so the page is read at subscribe time.
        return Observable.defer(() -> createPageSource(pageIndex));
    }

    public JsonObject processReadReceipts(final String userId, long receiptTimeout) {
        final RcsDatabaseHelper dbHelper = RcsDatabaseHelper.getInstance(context);
        // A null or empty userId gets an empty object back and touches neither the database nor
        // the cache.
        if (userId != null && !userId.isEmpty()) {

            // build doc
            JsonObject doc = dbHelper.readStatusWithRetry(userId);

            // calculate new timeouts
            long readPtr = context == null ? 0L : AppCache.getInstance(context.getApplicationContext()).getOTime();
            // A stored value of -1 is treated like no value, so the offsets below use 0.
            if (readPtr == -1L) {
                readPtr = 0L;
            }
            long latestReadReceiptTs = 0;
            // Entries that are not JSON objects are skipped. Only the largest "2" value, minus
            // readPtr, is kept, and the log line fires only when that maximum grows.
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

            // Example: readPtr 1000, a receipt "2" of 5000 and receiptTimeout 3000 give
            // latestReadReceiptTs 4000 and updatedReceiptTimeout 4000, so nothing is stored. When
            // no entry has "2", latestReadReceiptTs stays 0 and the timeout is always stored.
            long updatedReceiptTimeout = receiptTimeout + readPtr;
            // store the new receipt timeout unless a later receipt is already known
            if (latestReadReceiptTs < updatedReceiptTimeout || latestReadReceiptTs == 0) {
                // The stored value is absolute, so readPtr is added back to receiptTimeout.
                dbHelper.insertAwaitingStatus(userId, updatedReceiptTimeout);
            }

            return doc;
        }
        return new JsonObject();
    }

    public void maybeSendReadReceipt(ThreadModel subscribable, ChatPresenterBase currentTyping) {
        // The presenter is held only weakly, so a pending connection does not keep it alive.
        if (inBatch && !closing) {
            connectTyping(subscribable, new WeakReference<>(currentTyping));
        }
    }

    public void releaseScheduler() {
        try {
            // shutdownNow interrupts running dispatcher tasks. Later calls that use httpClient
            // find it null.
            this.httpClient.getDispatcher().getExecutorService().shutdownNow();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        this.httpClient = null;
    }

    public void closeSocket() {
        // Closing is set before anything that can fail, so typing and read-receipt calls stop even
        // if the close throws. Nothing in this class clears it again.
        closing = true;
        try {
            if (messageCallback != null) {
                messageCallback.close(1000, "Chat closed");

                try {
                    // If releaseScheduler already nulled httpClient, this throws. The exception is
                    // caught here, and the socket is still cancelled and dropped.
                    httpClient.getConnectionPool().evictAll();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }

                // Cancel follows the graceful close, so the socket is torn down even if the close
                // handshake never completes.
                if (messageCallback != null) messageCallback.cancel();
                this.messageCallback = null;
            }
        } catch (Throwable e) {
        }
    }

    public Completable saveSignatureAsync(String signature) {
        return Completable.fromAction(() -> saveSignature(signature));
    }

    public RxMaybe observeLabel(int id) {
        return RxMaybe.fromCallable(() -> loadLabel(id));
    }

    public RxSingle getSpamEntry(long id) {
        return contactStore.getById(id);
    }

    public void markAsRead(long userId) {
        AppCache.getInstance(context).clearGroupStatus(userId);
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
        Utils.runOnMainOrSelf(() -> saveThreadFlag(threadId, value));
    }

    public SimInfo getSimInfo(int subscriptionId) {
        SimInfo[] sims = SimManager.getInstance().getSimInfos();
        // With one SIM or none, this is null whatever the id.
        if (sims != null && sims.length > 1) {
            return findSimById(sims, subscriptionId);
        }
        return null;
    }

    public void setPage(int index) {
        // The field changes at once, so getPage reflects the new index before the save runs. The
        // same holds for setScrollPosition and requestReload.
        this.page = index;
        Utils.runOnMainOrSelf(() -> savePage(index));
    }

    public Observable observeThreadSource(ThreadModel thread) {
        return Observable.defer(() -> createThreadSource(thread));
    }

    public Observable observeThreadForAddress(String address) {
        return Observable.fromCallable(() -> findThreadForAddress(address));
    }

    public Observable getThreadMessages(long threadId) {
        DebugLog.debug("[getThreadMessage - start] %d ", threadId);
        ThreadModel thread = messagesDataSource.getThread(threadId, 0);
        List messages = thread.getMessages();
        DebugLog.debug("[getThreadMessage - current loading status] %d - preloaded messages %d", thread.getLoadingStatus(),
                messages.size());
        // Status 1 emits into a pending load. Status 2 returns the loaded list as it is, unless
        // some message has unsynced media. Any other status loads the thread.
        if (thread.getLoadingStatus() == 1) {
            DebugLog.debug("[getThreadMessage - loading in progress other item will be pulled]");
            return Observable.create(emitter -> emitThreadMessages(thread, emitter));
        }
        if (thread.getLoadingStatus() == 2) {
            if (messages.isEmpty()) {
                DebugLog.debug("[getThreadMessage] thread loaded return loaded but have no items");
                return Observable.fromIterable(messages);
            }
            if (!hasUnsyncedMedia(messages)) {
                DebugLog.debug("[getThreadMessage] thread loaded return loaded items");
                return Observable.fromIterable(messages);
            }
            // Loaded messages with unsynced media are dropped from the thread's list and the
            // thread is loaded again, as if it had never been loaded.
            messages.clear();
        }
        DebugLog.debug("[getThreadMessage] thread not loaded -> load it");
        return Observable.create(emitter -> subscribeThreadMessages(thread, emitter));
    }

    public Observable observeThreadWithoutUpdates(ThreadModel thread) {
        return Observable.defer(() -> createSubscriberWithoutUpdates(thread));
    }

    public Observable sendAttachments(ThreadModel thread, int subscriptionId, ScheduleModel schedule, String text,
            MessageContent... attachments) {
        return Observable.defer(() -> createAttachmentSendSource(thread, subscriptionId, schedule, text, attachments));
    }

    public Observable sendMessageWithAttachments(ThreadModel thread, boolean first, boolean second, ScheduleModel schedule,
            ContactModel[] contacts, String text, MessageContent... attachments) {
        return Observable.defer(() -> createMessageWithAttachmentsSource(thread, first, second, schedule, contacts, text, attachments));
    }

    public RxSingle observeThreadState(long threadId, int state) {
        return RxSingle.fromCallable(() -> checkThreadState(threadId, state));
    }

    public int getScrollPosition() {
        return this.scrollPosition;
    }

    public Observable sendMessage(ThreadModel thread, boolean first, boolean second, ScheduleModel schedule,
            ContactModel[] contacts, String text) {
        return Observable.defer(() -> createMessageSource(thread, first, second, schedule, contacts, text));
    }

    public RxSingle observeThreadAction(ThreadModel thread) {
        // Tracking and the contact count run when this method is called, not on subscription. Only
        // the action itself is deferred.
        SharingShortcutsManager.trackThread(getContext(), thread);
        boolean singleContact = thread != null && thread.getContacts().size() == 1;
        return RxSingle.fromCallable(() -> performThreadAction(singleContact, thread));
    }

    public boolean isThreadMarked(long threadId) {
        return AppCache.getInstance(context).isThreadMarked(threadId);
    }

    public Observable sendText(ThreadModel thread, String text, int subscriptionId, ScheduleModel schedule) {
        return Observable.defer(() -> createTextSource(thread, text, subscriptionId, schedule));
    }

    public RxSingle observeAddressAction(String address) {
        SharingShortcutsManager.trackAddress(getContext(), address);
        return RxSingle.fromCallable(() -> performAddressAction(address));
    }

    public boolean hasMagicCardResults(MessageModel message) {
        MagicCard.Status magicCardStatus = message.getMagicCardStatus(context);
        // The DEFAULT status returns true without looking at the cache.
        if (magicCardStatus == MagicCard.Status.DEFAULT) {
            return true;
        }
        DataListBeanBase beanBase = AppCache.getInstance(context).getDataList(gson, message.getId());
        if (beanBase != null) {
            // cached results only count when they were stored for this very message
            if (Math.abs(message.getDate() - beanBase.getDate()) < 100L) {
                beanBase.setOffline(true);
                beanBase.setMessageId(message.getId());
            } else {
                AppCache.getInstance(context).removeDataList(message.getId());
                beanBase = null;
            }
        }
        if (beanBase != null) {
            try {
                // With an empty query the cached results are filtered. If filtering throws, the
                // raw result count decides instead.
                return TileModelBase.getFilteredTiles("", false, false, location, beanBase.getResults()).size() > 0;
            } catch (Exception e) {
                return beanBase.getResults().size() > 0;
            }
        }
        return false;
    }

    public Completable updateEntryAsync(String key, String value) {
        return Completable.fromAction(() -> updateEntry(key, value));
    }

    public RxSingle observeThreadCount(long threadId) {
        return RxSingle.fromCallable(() -> countThreadItems(threadId));
    }

    public void runDeferred(int mode, String packageName, Runnable doOnSuccess) {
        Utils.runOnMainOrSelf(() -> applyDeferred(mode, packageName, doOnSuccess));
    }

    public RxSingle countMmsMessageIdsAsync(ThreadModel thread, boolean refresh) {
        return RxSingle.fromCallable(() -> countMmsMessageIds(thread));
    }

    public boolean isSyncEnabled() {
        return AppCache.getInstance(context).isSyncActive();
    }

    public Completable deleteThreadAsync(int updateCount) {
        return Completable.fromAction(() -> deleteThreadSync(updateCount));
    }

    public RxSingle observeThreadOptions(ThreadModel thread) {
        // A null thread counts as not single-contact.
        boolean singleContact = thread != null && thread.getContacts().size() == 1;
        return RxSingle.fromCallable(() -> loadThreadOptions(singleContact, thread));
    }

    public boolean isThreadLocked() {
        return this.threadLocked;
    }

    public void setScrollPosition(int scrollPosition) {
        this.scrollPosition = scrollPosition;
        Utils.runOnMainOrSelf(() -> saveScrollPosition(scrollPosition));
    }

    public RxSingle observeAddressFlag(String address) {
        return RxSingle.fromCallable(() -> hasAddressFlag(address));
    }

    public boolean isDelivered() {
        return this.delivered;
    }

    public void requestReload() {
        this.reloadRequested = true;
        Utils.runOnMainOrSelf(() -> saveReloadRequest());
    }

    public boolean isOffline() {
        return this.offline;
    }

    public void sendTypingIndicator(final ChatPresenterBase typingPresenter) {
        // With the indicator disabled, the socket is closed but the field keeps its reference, so
        // a later enabled call still sends on it.
        if (!AppCache.getInstance(context).isTi()) {
            if (messageCallback != null) {
                messageCallback.close(1000, "Typing indicator is disabled");
            }
            return;
        }
        // No indicator is sent while the repository is closing or when the presenter is null or
        // paused.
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

    public RxSingle observeAddressStatus(String address) {
        return RxSingle.fromCallable(() -> hasAddressStatus(address));
    }

    public boolean isReloadRequested() {
        return reloadRequested;
    }

    public RxSingle observeDeletePending() {
        return RxSingle.fromCallable(() -> isDeletePending());
    }

    public RxSingle observeSyncState() {
        return RxSingle.fromCallable(() -> readSyncState());
    }

    public void clearAppCacheState() {
        AppCache.getInstance(context).clearState();
    }

    public RxSingle observeDeliveryState() {
        return RxSingle.fromCallable(() -> readDeliveryState());
    }

    public RxSingle observeUnreadCount(boolean all) {
        return RxSingle.fromCallable(() -> countUnread(all));
    }

    public void appendTryMoreHint(ThreadModel thread) {
        // only the thread -200 whose first message has id -125 gets the hint
        if (thread.getThreadId() == -200L && thread.getMessages().size() > 0
                && ((MessageModel) thread.getMessages().get(0)).getMessageId() == -125) {
            MessageModel hint = new MessageModel(thread.getThreadId());
            hint.setSmsBody("Try more sentences here \u2b07");
            // The person name is set only when the title differs from the phone number.
            if (thread.getTitle() != null && !thread.getTitle().equals(thread.getPhoneNumber())) {
                hint.setPersonName(thread.getTitle());
            }
            hint.setSenderNumber(thread.getPhoneNumber());
            hint.setMessageType(1);
            // A scheduled hint is dated at its scheduled time and an unscheduled one at the
            // current time. The thread takes the same date.
            if (hint.isScheduled()) {
                hint.setDate(hint.getScheduledAt().getTime());
            } else {
                hint.setDate(new Date().getTime());
            }
            thread.setDate(hint.getDate());
            hint.setThreadId(thread.getThreadId());
            AppCache cache = AppCache.getInstance(context);
            // The hint's id is replaced by the id that insertMessage returns. The change
            // notification and the event come after the insert, so listeners see the stored
            // message.
            hint.setMessageId(cache.insertMessage(hint.getMessageId(), hint.getSmsBody(), hint.getMessageType(),
                    hint.getDate()));
            cache.notifyMessagesChanged();
            Utils.postEvent(new MessageEvent(hint, MessageEvent.Type.INCOMING_MESSAGE));
        }
    }

    static class SenderInfo {
        long threadId;
        String phoneNumber;
    }

    public static class ItemState {
        private final MessageBody composer;
        private final boolean complete;
        private final boolean custom;

        ItemState(MessageBody composer, boolean complete, boolean custom) {
            this.composer = composer;
            this.complete = complete;
            this.custom = custom;
        }

        public boolean isCustom() {
            return custom;
        }

        public MessageBody getComposer() {
            return composer;
        }

        public boolean isComplete() {
            return complete;
        }
    }

    public static class FileTooLargeException extends RuntimeException {
        private final MessageContent[] attachments;

        public FileTooLargeException(ArrayList attachments) {
            // A list is copied into a new array. The array constructor keeps the caller's array,
            // and getAttachments returns that same array.
            this.attachments = (MessageContent[]) attachments.toArray(new MessageContent[0]);
        }

        public FileTooLargeException(MessageContent[] attachments) {
            this.attachments = attachments;
        }

        public MessageContent[] getAttachments() {
            return attachments;
        }

    }

}
