package app.cache;

import app.messaging.AppServices;
import app.messaging.MessengerRepository;

import Ch.n_2;
import Ch.s_2;
import Ch.u_2;
import Ch.v_2;
import Ch.w_2;

import Hh.f_2;

import Fh.c_2;

import interactor.BaseInteractor;

import com.prirara.chat.sms.domain.entities.models.ThreadModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.core.ErrorReporter;
import app.core.StringUtils;

import ui.a_2;

/**
 * Interactor for thread data operations backed by MessengerRepository.
 */
public class ThreadsPresenter extends BaseInteractor {

    // For inbox/search data operations
    MessengerRepository dataSource;

    // Selected thread id; -1 reads all threads
    long threadId = -1;

    // flag passed when reading all threads
    boolean unreadOnly;

    /**
     * Starting mode. load(u_2) resets the mode to READ_THREADS anyway.
     */
    ThreadsMode mode = ThreadsMode.READ_THREADS;

    // saved search query
    String searchQuery;

    // phone numbers for contact lookup
    ArrayList contactNumbers;

    public ThreadsPresenter(v_2 scheduler, MessengerRepository dataSource) {
        super(scheduler);
        this.dataSource = dataSource;
    }

    private Boolean saveThreadsResult(ThreadModel[] threadModel) {
        dataSource.saveThreads(threadModel);
        return true;
    }

    public void markAllRead(ArrayList checkedThreadIds, f_2 consumer) {
        dataSource.saveSpamThreadsSingle(checkedThreadIds)
                .s(a_2.a())
                .m(mainScheduler)
                .p(consumer);
    }

    private void setThreadFlag(long threadId, boolean isMarkedRead) {
        dataSource.markThreadReadState(threadId, isMarkedRead);
    }

    public void pinThread(final ThreadModel threadModel) {
        dataSource.refreshCustomTitle(threadModel);
    }

    public void restoreThreadDeferred(long threadId) {
        StringUtils.runOnMainOrSelf(() -> restoreThread(threadId));
    }

    private void restoreThread(long threadId) {
        dataSource.setThreadPinned(threadId);
    }

    public void hideThreadDeferred(long threadId) {
        StringUtils.runOnMainOrSelf(() -> hideThread(threadId));
    }

    private void hideThread(long threadId) {
        dataSource.pinThread(threadId);
    }

    public c_2 observeAllThreads(f_2 consumer) {
        return dataSource.getAndroidThreads()
                .s(a_2.a())
                .m(mainScheduler)
                .p(consumer);
    }

    public void observeThreadCount(Hh.b_2 consumer) {
        dataSource.getThreadCountSingle()
                .m(mainScheduler)
                .s(a_2.a())
                .o(consumer);
    }

    public void observeSelectedThreads(Set ids, f_2 consumer) {
        dataSource.getThreadIdSingle(ids)
                .m(mainScheduler)
                .s(a_2.a())
                .p(consumer);
    }

    public void observeMessageCount(Hh.b_2 consumer) {
        dataSource.countSpamSingle()
                .m(mainScheduler)
                .s(a_2.a())
                .o(consumer);
    }

    public void observeThreadDetails(ThreadModel seed, u_2 observer) {
        dataSource.getResolvedThread(seed)
                .observeOn(mainScheduler)
                .subscribeOn(a_2.a())
                .subscribe(observer);
    }

    public void blockThreadsAsync(ThreadModel[] threadModel) {
        // blockThreads returns a value only so it can be wrapped in fromCallable. It always
        // returns true.
        n_2.fromCallable(() -> blockThreads(threadModel))
                .subscribeOn(a_2.a())
                .observeOn(mainScheduler)
                .subscribe();
    }

    public void observeDrafts(f_2 consumer) {
        dataSource.checkSimState()
                .s(a_2.c())
                .m(Eh.a_2.a())
                .p(consumer);
    }

    private Boolean blockThreads(ThreadModel[] threads) {
        dataSource.persistThreads(threads);
        return true;
    }

    @Override
    public void load(ThreadsMode mode, u_2 observer) {
        // Passes the mode straight through and does not update the mode field that createSource
        // reads.
        super.load(mode, observer);
    }

    public void startSync() {
        dataSource.disableSpamFilter();
    }

    public void stopSync() {
        dataSource.enableSpamFilter();
    }

    public boolean isSyncing() {
        return dataSource.isAppReady();
    }

    public void setAutoSync(boolean b) {
        dataSource.setShowSpamNotifications(b);
    }

    public void setReadReceipts(boolean deliveryReceipts) {
        dataSource.setAutoDeleteSpam(deliveryReceipts);
    }

    public void clearCache() {
        dataSource.resetSpamSettings();
    }

    public void setThreadLimit(int sortOption1) {
        dataSource.setSpamCount(sortOption1);
    }

    public void setNotificationsEnabled(boolean mutedKeywords) {
        AppServices.getInstance().setActive(mutedKeywords);
    }

    private Boolean archiveThreads(ThreadModel[] threads) {
        dataSource.pinThreads(threads);
        return true;
    }

    private void archiveThreadList(ArrayList smsThreads) {
        // Every element must be a ThreadModel, or toArray throws ArrayStoreException.
        dataSource.pinThreads((ThreadModel[]) smsThreads.toArray(new ThreadModel[0]));
    }

    public void observeInboxCount(final f_2 success) {
        dataSource.getRecentThreadsSingle()
                .m(mainScheduler)
                .s(a_2.a())
                .p(success);
    }

    public void clearAllThreadsAsync() {
        n_2.fromCallable(this::clearAll)
                .subscribeOn(a_2.a())
                .observeOn(mainScheduler)
                .subscribe(result -> acknowledgeResult((Boolean) result));
    }

    private Boolean clearAll() {
        dataSource.clearAllThreads();
        return true;
    }

    private static void acknowledgeResult(Boolean result) {
    }

    private Boolean removeThread(ThreadModel threadModel) {
        dataSource.unsaveThread(threadModel);
        return true;
    }

    private static void acknowledge(Boolean result) {
    }

    private Boolean deleteThreadById(Long threadId) {
        dataSource.markThreadAsRead(threadId);
        return true;
    }

    public void observeChanges(Hh.b_2 success) {
        dataSource.refreshBlockedSingle()
                .m(mainScheduler)
                .s(a_2.a())
                .o(success);
    }

    /**
     * Registers a change notifier for each non-null thread, in list order. Null entries are
     * skipped. onComplete is called as soon as the loop finishes registering.
     */
    private s_2 buildThreadStream(ArrayList threads) {
        return emitter -> {
            for (int i = 0; i < threads.size(); i++) {
                ThreadModel get = (ThreadModel) threads.get(i);
                if (get != null) {
                    // forwards each change of the thread to the emitter
                    dataSource.updateReceiptsAsync(get, new ThreadChangeNotifier(this, emitter, get));
                }
            }
            emitter.onComplete();
        };
    }

    public void observeThreadChanges(ArrayList threads, u_2 observer) {
        // defer builds the emitter for each subscription, so the list is read when subscribing,
        // not when this method is called.
        n_2.defer(() -> buildThreadStream(threads))
                .subscribeOn(a_2.c())
                .observeOn(mainScheduler)
                .subscribe(observer);
    }

    public void resolveContacts(ThreadModel i) {
        dataSource.resolveBlockedContacts(i);
    }

    /**
     * The query and mode must be set before loading because createSource reads both fields.
     * super.load is called directly because this.load would reset the mode to READ_THREADS.
     */
    public void search(String searchQuery, u_2 observer) {
        this.searchQuery = searchQuery;
        mode = ThreadsMode.SEARCH;
        super.load(observer);
    }

    public void conversation(ArrayList contacts, ThreadsMode mode, u_2 observer) {
        this.mode = mode;
        this.contactNumbers = contacts;
        // READ_CONTACT subscribes to createSource itself and never moves the observer to
        // mainScheduler. Every other mode goes through super.load.
        if (mode == ThreadsMode.READ_CONTACT) {
            // contact lookup is subscribed and observed on the background scheduler
            createSource().subscribeOn(a_2.a()).observeOn(a_2.a()).subscribe(observer);
        } else {
            // otherwise emit the thread stream
            super.load(observer);
        }
    }

    // creates the stream for the current mode
    @Override
    protected n_2 createSource() {
        // Depends on the mode, threadId, unreadOnly, searchQuery and contactNumbers fields set by
        // the callers. Any mode not listed, for example UNPACK_STICKERS, yields an error stream
        // instead of throwing.
        switch (mode) {
            case READ_THREADS:
                // -1 means no single thread is selected, so all threads are read, filtered by
                // unreadOnly.
                if (threadId == -1) {
                    return dataSource.getAndroidThreadsByFlag(unreadOnly);
                }
                return dataSource.getThreadsById(threadId);

            case READ_SAVED_THREADS:
                return dataSource.getSavedThreads();

            case SEARCH:
                return getSearchSource();

            case READ_CONTACT:
                return getCreateSource();

            case FIND_MMS_FAILURE_REASON:
                return dataSource.getNetworkStatusObservable();

            default:
                return n_2.error(new UnsupportedOperationException("No mode defined"));
        }
    }

    private n_2 getCreateSource() {
        // A null or empty number list gives an error stream and no lookup is made.
        if (contactNumbers != null && contactNumbers.size() > 0) {
            return dataSource.getContactsObservable(contactNumbers);
        } else {
            return n_2.error(new UnsupportedOperationException("No phone number"));
        }
    }

    private n_2 getSearchSource() {
        // A null or empty query gives an error stream. Otherwise the message, number, thread and
        // contact searches are combined into one stream.
        if (searchQuery != null && !searchQuery.isEmpty()) {
            return n_2.merge(
                    dataSource.searchMessagesSource(searchQuery),
                    dataSource.searchThreadsByNumber(searchQuery),
                    dataSource.searchThreadsSource(searchQuery),
                    dataSource.searchContactsSource(searchQuery));
        } else {
            return n_2.error(new UnsupportedOperationException("No query"));
        }
    }

    @Override
    public n_2 createSourceFor(ThreadsMode mode) {
        // Only UNPACK_STICKERS is served here. Every other mode gives an error stream.
        switch (mode) {
            case UNPACK_STICKERS:
                return dataSource.unpackStickersObservable();

            default:
                return n_2.error(new UnsupportedOperationException("No mode defined"));
        }
    }

    public void saveSettingValue(final String settingName, final int value) {
        dataSource.updateBlockedNumbersSingle(settingName, value)
                .s(a_2.a())
                .m(mainScheduler)
                .p(unpinned -> ignore(unpinned));
    }

    private static void ignore(Object o) {
    }

    public void checkIfBlockingIsEnabled(f_2 blocked) {
        dataSource.checkSmsRole()
                .m(mainScheduler)
                .s(a_2.a())
                .p(blocked);
    }

    public void clearSearchCache() {
        dataSource.resetSpamState();
    }

    public void doUponSyncStart(Runnable job, f_2 onFinish) {
        w_2.j(() -> runAndCheckSync(job))
                .s(a_2.c())
                .m(mainScheduler)
                .p(onFinish);
    }

    private Boolean runAndCheckSync(Runnable job) {
        job.run();
        // The job always runs first. The result is true only when both checks pass. If the heap
        // check fails, shouldShowWelcome is not called.
        return StringUtils.hasEnoughHeap() && dataSource.shouldShowWelcome();
    }

    public void saveSpamSetting(int maxAttachmentSize) {
        dataSource.saveClearSpamSettings(maxAttachmentSize);
    }

    public void deleteSelectedThreads(ArrayList checkedIds, f_2 deleted) {
        dataSource.deleteThreadsSingle(checkedIds)
                .s(a_2.a())
                .m(mainScheduler)
                .p(deleted);
    }

    public void observeBlockedList(f_2 saved) {
        dataSource.shouldShowOnboardingSingle()
                .m(mainScheduler)
                .s(a_2.a())
                .p(saved);
    }

    public c_2 archiveThreadsAsync(ThreadModel... selectedThreads) {
        // Errors are only passed to ErrorReporter with an empty message.
        return archiveThreadsObservable(selectedThreads)
                .subscribeOn(a_2.c())
                .observeOn(mainScheduler)
                .doOnError(throwable -> logError((Throwable) throwable))
                .subscribe();
    }

    private static void logError(Throwable throwable) {
        ErrorReporter.report(throwable, "");
    }

    public n_2 archiveThreadsObservable(ThreadModel... selectedThreads) {
        return n_2.fromCallable(() -> archiveThreads(selectedThreads));
    }

    public void disposeService() {
        // dataSource is checked for null before clearing the activity.
        if (dataSource != null) {
            dataSource.clearActivity();
        }
    }

    public void loadSavedThreads(u_2 observer) {
        mode = ThreadsMode.READ_SAVED_THREADS;
        super.load(observer);
    }

    @Override
    public void load(u_2 observer) {
        // Always forces READ_THREADS. That is why search, loadSavedThreads and loadFailureReason
        // set their mode and call super.load directly.
        mode = ThreadsMode.READ_THREADS;
        super.load(observer);
    }

    public void log(final Exception exception) {
        dataSource.logErrorCompletable(exception)
                .r(a_2.a())
                .n();
    }

    public void loadFailureReason(u_2 observer) {
        mode = ThreadsMode.FIND_MMS_FAILURE_REASON;
        super.load(observer);
    }

    public enum ThreadsMode {
        READ_THREADS,

        READ_SAVED_THREADS,

        READ_CONTACT,

        UNPACK_STICKERS,

        SEARCH,

        FIND_MMS_FAILURE_REASON
    }

    public void observeSpam(final f_2 success) {
        dataSource.getSpamEntries()
                .m(mainScheduler)
                .s(a_2.a())
                .p(success);
    }

    public void loadThreadsContact(ThreadModel selected, ThreadModel.OnThreadChangedListener listener) {
        dataSource.updateReceiptsAsync(selected, listener);
    }

    public void loadThreadMessages(long id, u_2 observer) {
        dataSource.getThreadModelObservable(id)
                .observeOn(mainScheduler)
                .subscribeOn(a_2.a())
                .subscribe(observer);
    }

    public c_2 archiveThreadsList(List smsThreads) {
        // Every list element must be a ThreadModel, or toArray throws ArrayStoreException.
        return archiveThreadsAsync((ThreadModel[]) smsThreads.toArray(new ThreadModel[0]));
    }

    public void saveSearchQuery(String query) {
        dataSource.saveSpamThreadIds(query);
    }

    public void resetSearch() {
        dataSource.resetSearchState();
    }

    public void setSortOrder(int sortOption1) {
        dataSource.setSpamThreshold(sortOption1);
    }

    public void deleteThreadsAsync(ThreadModel... selectedThreads) {
        n_2.fromCallable(() -> saveThreadsResult(selectedThreads))
                .subscribeOn(a_2.a())
                .observeOn(mainScheduler)
                .subscribe();
    }

    public void setThreadFlagDeferred(long threadId, boolean isMarkedRead) {
        StringUtils.runOnMainOrSelf(() -> setThreadFlag(threadId, isMarkedRead));
    }

    public void checkPrivacyAccepted(f_2 success) {
        dataSource.checkIfPrivacyAccepted()
                .m(mainScheduler)
                .s(a_2.a())
                .p(success);
    }

    public void checkCleanSpamSettings(f_2 success) {
        dataSource.checkIfCleanSpamSettingsSet()
                .m(mainScheduler)
                .s(a_2.a())
                .p(success);
    }

    public void observeLatestThread(final f_2 success) {
        dataSource.getSpamNumbersSingle()
                .m(mainScheduler)
                .s(a_2.a())
                .p(success);
    }

    public void removeThreadAsync(ThreadModel item) {
        n_2.fromCallable(() -> removeThread(item))
                .subscribeOn(a_2.a())
                .observeOn(mainScheduler)
                .subscribe();
    }

    public Ch.b_2 observeThreadsList(ArrayList threads) {
        // The archive runs only when the returned object is subscribed, not when this method is
        // called.
        return Ch.b_2.l(() -> archiveThreadList(threads));
    }

    public void deleteThreadAsync(final Long threadId) {
        w_2.j(() -> deleteThreadById(threadId))
                .s(a_2.a())
                .m(mainScheduler)
                .p(result -> acknowledge((Boolean) result));
    }
}
