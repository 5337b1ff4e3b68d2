/*
 * Wraps MessengerRepository in RxJava so that repository work runs on computation or io threads
 * and callers get results on the observeScheduler inherited from BaseInteractor. Most public
 * methods are one-off chains that subscribe a caller's Consumer, BiConsumer or Observer directly.
 * Fire-and-forget writes use fromCallable with a Boolean so the callable never yields null. The
 * mode field, together with searchQuery, contactNumbers, threadId and unreadOnly, is shared state
 * read by buildObservable, so each loader (load, search, loadSavedThreads, loadFailureReason,
 * conversation) sets it just before handing the observer to the base class. Listening for thread
 * changes goes through buildThreadStream, which attaches one ThreadChangeNotifier per thread.
 */
package app.cache;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import app.messaging.AppServices;
import app.messaging.MessengerRepository;




import app.interactor.BaseInteractor;

import com.prirara.chat.sms.domain.entities.models.ThreadModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.core.ErrorReporter;
import app.core.StringUtils;


/**
 * Interactor for thread data operations backed by MessengerRepository.
 */
public class ThreadsPresenter extends BaseInteractor<ThreadsPresenter.ThreadsMode> {

    // For inbox/search data operations
    MessengerRepository dataSource;

    // Selected thread id; -1 reads all threads
    long threadId = -1;

    // flag passed when reading all threads
    boolean unreadOnly;

    /**
     * Starting mode. load(Observer) resets the mode to READ_THREADS anyway.
     */
    ThreadsMode mode = ThreadsMode.READ_THREADS;

    // saved search query
    String searchQuery;

    // phone numbers for contact lookup
    ArrayList contactNumbers;

    /**
     * The scheduler is handed to BaseInteractor. dataSource is used by every delegating method
     * below, and disposeService is the only method that checks it for null.
     */
    public ThreadsPresenter(Scheduler scheduler, MessengerRepository dataSource) {
        super(scheduler);
        this.dataSource = dataSource;
    }

    /**
     * Runs inside fromCallable in deleteThreadsAsync; it returns true rather than nothing because
     * RxJava 2 fromCallable turns a null result into a NullPointerException error.
     */
    private Boolean saveThreadsResult(ThreadModel[] threadModel) {
        dataSource.saveThreads(threadModel);
        return true;
    }

    /**
     * Passes the given ids to saveSpamThreadsSingle; the repository work runs on the computation
     * scheduler and the consumer gets the result on observeScheduler.
     */
    public void markAllRead(ArrayList checkedThreadIds, Consumer consumer) {
        dataSource.saveSpamThreadsSingle(checkedThreadIds)
                .subscribeOn(Schedulers.computation())
                .observeOn(observeScheduler)
                .subscribe(consumer);
    }

    private void setThreadFlag(long threadId, boolean isMarkedRead) {
        dataSource.markThreadReadState(threadId, isMarkedRead);
    }

    public void pinThread(final ThreadModel threadModel) {
        dataSource.refreshCustomTitle(threadModel);
    }

    /**
     * restoreThread, hideThread and setThreadFlag are reached only through these deferred
     * wrappers, which hand StringUtils.runOnMainOrSelf a lambda that captures the arguments
     * instead of calling the private method directly.
     */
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

    /**
     * Unlike the void observers here, this returns the Disposable, so the caller can stop
     * receiving thread lists; each value arrives on observeScheduler.
     */
    public Disposable observeAllThreads(Consumer consumer) {
        return dataSource.getAndroidThreads()
                .subscribeOn(Schedulers.computation())
                .observeOn(observeScheduler)
                .subscribe(consumer);
    }

    /**
     * Where subscribeOn sits in an RxJava chain does not matter, so even though it follows
     * observeOn here, the repository still runs on computation and the BiConsumer still gets
     * (value, error) on observeScheduler; the same holds for every chain written in this order.
     */
    public void observeThreadCount(BiConsumer consumer) {
        dataSource.getRecentThreadsSingle()
                .observeOn(observeScheduler)
                .subscribeOn(Schedulers.computation())
                .subscribe(consumer);
    }

    public void observeSelectedThreads(Set ids, Consumer consumer) {
        dataSource.getThreadIdSingle(ids)
                .observeOn(observeScheduler)
                .subscribeOn(Schedulers.computation())
                .subscribe(consumer);
    }

    public void observeMessageCount(BiConsumer consumer) {
        dataSource.countSpamSingle()
                .observeOn(observeScheduler)
                .subscribeOn(Schedulers.computation())
                .subscribe(consumer);
    }

    /**
     * The seed model is resolved by the repository, and onNext, onError and onComplete for the
     * result all reach the Observer on observeScheduler.
     */
    public void observeThreadDetails(ThreadModel seed, Observer observer) {
        dataSource.getResolvedThread(seed)
                .observeOn(observeScheduler)
                .subscribeOn(Schedulers.computation())
                .subscribe(observer);
    }

    /**
     * Persists the threads through blockThreads away from the caller's thread; subscribe() with no
     * arguments discards the true result.
     */
    public void blockThreadsAsync(ThreadModel[] threadModel) {
        Observable.fromCallable(() -> blockThreads(threadModel))
                .subscribeOn(Schedulers.computation())
                .observeOn(observeScheduler)
                .subscribe();
    }

    /**
     * Unlike the other chains, this one runs on the io scheduler and delivers to the consumer on
     * the Android main thread rather than on observeScheduler.
     */
    public void observeDrafts(Consumer consumer) {
        dataSource.isSimReadySingle()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer);
    }

    private Boolean blockThreads(ThreadModel[] threads) {
        dataSource.persistThreads(threads);
        return true;
    }

    /**
     * A pass-through override: the caller's mode is forwarded unchanged, whereas load(Observer)
     * forces READ_THREADS.
     */
    @Override
    public void load(ThreadsMode mode, Observer observer) {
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

    /**
     * Writes to the AppServices singleton rather than to dataSource, so this setting does not go
     * through the repository.
     */
    public void setNotificationsEnabled(boolean mutedKeywords) {
        AppServices.getInstance().setActive(mutedKeywords);
    }

    private Boolean archiveThreads(ThreadModel[] threads) {
        dataSource.pinThreads(threads);
        return true;
    }

    /**
     * Passing a zero-length array lets toArray allocate one of the right size, e.g. three threads
     * give a ThreadModel[3]; an element that is not a ThreadModel makes toArray throw
     * ArrayStoreException.
     */
    private void archiveThreadList(ArrayList smsThreads) {
        dataSource.pinThreads((ThreadModel[]) smsThreads.toArray(new ThreadModel[0]));
    }

    public void observeInboxCount(final Consumer success) {
        dataSource.getRecentThreadsSingle()
                .observeOn(observeScheduler)
                .subscribeOn(Schedulers.computation())
                .subscribe(success);
    }

    /**
     * The true result of clearAll goes to acknowledgeResult, which does nothing with it, so the
     * visible effect is that the repository call runs on the computation scheduler.
     */
    public void clearAllThreadsAsync() {
        Observable.fromCallable(this::clearAll)
                .subscribeOn(Schedulers.computation())
                .observeOn(observeScheduler)
                .subscribe(result -> acknowledgeResult((Boolean) result));
    }

    private Boolean clearAll() {
        dataSource.pinThreads();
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

    /**
     * Used by deleteThreadAsync through Single.fromCallable; returning true gives the Single a
     * non-null value to emit.
     */
    private Boolean deleteThreadById(Long threadId) {
        dataSource.markThreadAsRead(threadId);
        return true;
    }

    public void observeChanges(BiConsumer success) {
        dataSource.refreshBlockedSingle()
                .observeOn(observeScheduler)
                .subscribeOn(Schedulers.computation())
                .subscribe(success);
    }

    /**
     * Registers a change notifier for each non-null thread, in list order. Null entries are
     * skipped. onComplete is called only when no notifier was registered.
     */
    private ObservableSource buildThreadStream(ArrayList threads) {
        // Runs once per subscription because observeThreadChanges wraps it in Observable.defer.
        // The lambda parameter is the downstream Observer, and each ThreadChangeNotifier receives
        // it directly.
        return emitter -> {
            boolean registered = false;
            // Trace: [null, t1, t2] registers two notifiers and leaves the stream open for their
            // onNext calls, while [] or [null] registers none.
            for (int i = 0; i < threads.size(); i++) {
                ThreadModel get = (ThreadModel) threads.get(i);
                if (get != null) {
                    registered = true;
                    // forwards each change of the thread to the emitter
                    dataSource.updateReceiptsAsync(get, new ThreadChangeNotifier(this, emitter, get));
                }
            }
            // Without this, an empty or all-null list would give a stream that never terminates,
            // because nothing else here calls onComplete.
            if (!registered) {
                emitter.onComplete();
            }
        };
    }

    /**
     * defer postpones reading the list until subscription, which subscribeOn places on an io
     * thread; changes then reach the observer on observeScheduler.
     */
    public void observeThreadChanges(ArrayList threads, Observer observer) {
        Observable.defer(() -> buildThreadStream(threads))
                .subscribeOn(Schedulers.io())
                .observeOn(observeScheduler)
                .subscribe(observer);
    }

    public void resolveContacts(ThreadModel i) {
        dataSource.resolveBlockedContacts(i);
    }

    /**
     * The query and mode must be set before loading because createSource reads both fields.
     * super.execute is called directly because this.load would reset the mode to READ_THREADS.
     */
    public void search(String searchQuery, Observer observer) {
        this.searchQuery = searchQuery;
        mode = ThreadsMode.SEARCH;
        super.execute(observer);
    }

    /**
     * Both fields are written before the branch because buildObservable reads mode and, for
     * READ_CONTACT, getCreateSource reads contactNumbers.
     */
    public void conversation(ArrayList contacts, ThreadsMode mode, Observer observer) {
        this.mode = mode;
        this.contactNumbers = contacts;
        // READ_CONTACT subscribes to createSource itself and never moves the observer to
        // observeScheduler. Every other mode goes through super.load.
        if (mode == ThreadsMode.READ_CONTACT) {
            // contact lookup is subscribed and observed on the background scheduler
            buildObservable().subscribeOn(Schedulers.computation()).observeOn(Schedulers.computation()).subscribe(observer);
        } else {
            // otherwise emit the thread stream
            super.execute(observer);
        }
    }

    // creates the stream for the current mode
    @Override
    protected Observable buildObservable() {
        // Each case reads state the caller set before execute; e.g. after search("abc"), mode is
        // SEARCH and searchQuery is "abc", which gives the merged search stream. UNPACK_STICKERS
        // has no case here and falls through to the error default; createSourceFor serves it
        // instead.
        switch (mode) {
            case READ_THREADS:
                // A threadId of -1 reads all threads filtered by the unreadOnly flag; any other
                // value reads only that thread.
                if (threadId == -1) {
                    return dataSource.getAndroidThreadsByFlag(unreadOnly);
                }
                return dataSource.getAndroidThreadsFor(threadId);

            case READ_SAVED_THREADS:
                return dataSource.getSavedThreads();

            case SEARCH:
                return getSearchSource();

            case READ_CONTACT:
                return getCreateSource();

            case FIND_MMS_FAILURE_REASON:
                return dataSource.getNetworkStatusObservable();

            default:
                // Returning an error Observable rather than throwing lets the failure reach the
                // observer's onError.
                return Observable.error(new UnsupportedOperationException("No mode defined"));
        }
    }

    private Observable getCreateSource() {
        // A null list and an empty list both give an error stream, so the observer gets onError
        // rather than an empty result; a list holding one number queries the contacts for that
        // number.
        if (contactNumbers != null && contactNumbers.size() > 0) {
            return dataSource.getContactsObservable(contactNumbers);
        } else {
            return Observable.error(new UnsupportedOperationException("No phone number"));
        }
    }

    private Observable getSearchSource() {
        // A null or empty query gives an error stream. For a query such as "abc", the four
        // searches are merged, so results from messages, numbers, threads and contacts interleave
        // in arrival order, and an error from any one of them ends the merged stream.
        if (searchQuery != null && !searchQuery.isEmpty()) {
            return Observable.merge(
                    dataSource.searchMessagesSource(searchQuery),
                    dataSource.searchThreadsByNumber(searchQuery),
                    dataSource.searchThreadsSource(searchQuery),
                    dataSource.searchContactsSource(searchQuery));
        } else {
            return Observable.error(new UnsupportedOperationException("No query"));
        }
    }

    @Override
    public Observable createSourceFor(ThreadsMode mode) {
        // UNPACK_STICKERS is the only mode served; every other mode, including the ones
        // buildObservable handles, yields an error stream.
        switch (mode) {
            case UNPACK_STICKERS:
                return dataSource.unpackStickersObservable();

            default:
                return Observable.error(new UnsupportedOperationException("No mode defined"));
        }
    }

    /**
     * The emitted value is passed to ignore, so callers only get the side effect of
     * updateBlockedNumbersSingle.
     */
    public void saveSettingValue(final String settingName, final int value) {
        dataSource.updateBlockedNumbersSingle(settingName, value)
                .subscribeOn(Schedulers.computation())
                .observeOn(observeScheduler)
                .subscribe(unpinned -> ignore(unpinned));
    }

    private static void ignore(Object o) {
    }

    public void checkIfBlockingIsEnabled(Consumer blocked) {
        dataSource.checkDefaultSmsApp()
                .observeOn(observeScheduler)
                .subscribeOn(Schedulers.computation())
                .subscribe(blocked);
    }

    public void clearSearchCache() {
        dataSource.resetSpamState();
    }

    public void doUponSyncStart(Runnable job, Consumer onFinish) {
        // The job runs first on an io thread, and the Boolean from runAndCheckSync then reaches
        // onFinish on observeScheduler.
        Single.fromCallable(() -> runAndCheckSync(job))
                .subscribeOn(Schedulers.io())
                .observeOn(observeScheduler)
                .subscribe(onFinish);
    }

    private Boolean runAndCheckSync(Runnable job) {
        job.run();
        // Short-circuits: if hasEnoughHeap is false, the result is false and shouldShowWelcome is
        // never called; only both being true gives true.
        return StringUtils.hasEnoughHeap() && dataSource.shouldShowWelcome();
    }

    public void saveSpamSetting(int maxAttachmentSize) {
        dataSource.setSpamCount(maxAttachmentSize);
    }

    public void deleteSelectedThreads(ArrayList checkedIds, Consumer deleted) {
        dataSource.deleteThreadsSingle(checkedIds)
                .subscribeOn(Schedulers.computation())
                .observeOn(observeScheduler)
                .subscribe(deleted);
    }

    public void observeBlockedList(Consumer saved) {
        dataSource.shouldShowOnboardingSingle()
                .observeOn(observeScheduler)
                .subscribeOn(Schedulers.computation())
                .subscribe(saved);
    }

    /**
     * doOnError logs the error before the error consumer swallows it; supplying that consumer
     * keeps RxJava from sending the error to its global error handler. The returned Disposable
     * lets callers cancel the subscription.
     */
    public Disposable archiveThreadsAsync(ThreadModel... selectedThreads) {
        return archiveThreadsObservable(selectedThreads)
                .subscribeOn(Schedulers.io())
                .observeOn(observeScheduler)
                .doOnError(throwable -> logError((Throwable) throwable))
                .subscribe(result -> ignore(result), throwable -> ignore(throwable));
    }

    private static void logError(Throwable throwable) {
        ErrorReporter.logThrowable(throwable, "");
    }

    /**
     * Cold: nothing is archived until the returned Observable is subscribed, and both
     * archiveThreadsAsync and archiveThreadsList go through here.
     */
    public Observable archiveThreadsObservable(ThreadModel... selectedThreads) {
        return Observable.fromCallable(() -> archiveThreads(selectedThreads));
    }

    public void disposeService() {
        // The constructor accepts null, so this check is what lets disposeService be called
        // without a repository.
        if (dataSource != null) {
            dataSource.clearActivity();
        }
    }

    public void loadSavedThreads(Observer observer) {
        // Sets mode before execute so that buildObservable returns the saved threads; going
        // through load(Observer) would replace it with READ_THREADS.
        mode = ThreadsMode.READ_SAVED_THREADS;
        super.execute(observer);
    }

    public void load(Observer observer) {
        // Always forces READ_THREADS. That is why search, loadSavedThreads and loadFailureReason
        // set their mode and call super.execute directly.
        mode = ThreadsMode.READ_THREADS;
        super.execute(observer);
    }

    /**
     * Fire-and-forget: there is no observeOn and no consumer, so the result of the report is
     * dropped.
     */
    public void log(final Exception exception) {
        dataSource.reportErrorSingle(exception)
                .subscribeOn(Schedulers.computation())
                .subscribe();
    }

    public void loadFailureReason(Observer observer) {
        mode = ThreadsMode.FIND_MMS_FAILURE_REASON;
        super.execute(observer);
    }

    /**
     * The modes buildObservable switches on; UNPACK_STICKERS is handled only by createSourceFor.
     */
    public enum ThreadsMode {
        READ_THREADS,

        READ_SAVED_THREADS,

        READ_CONTACT,

        UNPACK_STICKERS,

        SEARCH,

        FIND_MMS_FAILURE_REASON
    }

    public void observeSpam(final Consumer success) {
        dataSource.getSpamEntries()
                .observeOn(observeScheduler)
                .subscribeOn(Schedulers.computation())
                .subscribe(success);
    }

    /**
     * Registers the caller's own listener directly, whereas observeThreadChanges wraps each thread
     * in a ThreadChangeNotifier.
     */
    public void loadThreadsContact(ThreadModel selected, ThreadModel.OnThreadChangedListener listener) {
        dataSource.updateReceiptsAsync(selected, listener);
    }

    public void loadThreadMessages(long id, Observer observer) {
        dataSource.getThreadModelObservable(id)
                .observeOn(observeScheduler)
                .subscribeOn(Schedulers.computation())
                .subscribe(observer);
    }

    /**
     * Converts the list to a ThreadModel array and reuses archiveThreadsAsync, so the same cast
     * rule as archiveThreadList applies.
     */
    public Disposable archiveThreadsList(List smsThreads) {
        return archiveThreadsAsync((ThreadModel[]) smsThreads.toArray(new ThreadModel[0]));
    }

    public void saveSearchQuery(String query) {
        dataSource.saveSpamThreadIds(query);
    }

    /**
     * Makes the same repository call as clearSearchCache.
     */
    public void resetSearch() {
        dataSource.resetSpamState();
    }

    public void setSortOrder(int sortOption1) {
        dataSource.setSpamThreshold(sortOption1);
    }

    /**
     * Runs saveThreadsResult on the computation scheduler; the true result is discarded.
     */
    public void deleteThreadsAsync(ThreadModel... selectedThreads) {
        Observable.fromCallable(() -> saveThreadsResult(selectedThreads))
                .subscribeOn(Schedulers.computation())
                .observeOn(observeScheduler)
                .subscribe();
    }

    public void setThreadFlagDeferred(long threadId, boolean isMarkedRead) {
        StringUtils.runOnMainOrSelf(() -> setThreadFlag(threadId, isMarkedRead));
    }

    public void checkPrivacyAccepted(Consumer success) {
        dataSource.shouldShowOnboardingSingle()
                .observeOn(observeScheduler)
                .subscribeOn(Schedulers.computation())
                .subscribe(success);
    }

    public void checkCleanSpamSettings(Consumer success) {
        dataSource.shouldShowSetupSingle()
                .observeOn(observeScheduler)
                .subscribeOn(Schedulers.computation())
                .subscribe(success);
    }

    public void observeLatestThread(final Consumer success) {
        dataSource.getSpamNumbersSingle()
                .observeOn(observeScheduler)
                .subscribeOn(Schedulers.computation())
                .subscribe(success);
    }

    public void removeThreadAsync(ThreadModel item) {
        Observable.fromCallable(() -> removeThread(item))
                .subscribeOn(Schedulers.computation())
                .observeOn(observeScheduler)
                .subscribe();
    }

    /**
     * Cold: archiveThreadList runs only when the returned Completable is subscribed, on whatever
     * scheduler the subscriber chooses.
     */
    public Completable observeThreadsList(ArrayList threads) {
        return Completable.fromAction(() -> archiveThreadList(threads));
    }

    /**
     * deleteThreadById returns true so the Single has a value to emit, and acknowledge does
     * nothing with it.
     */
    public void deleteThreadAsync(final Long threadId) {
        Single.fromCallable(() -> deleteThreadById(threadId))
                .subscribeOn(Schedulers.computation())
                .observeOn(observeScheduler)
                .subscribe(result -> acknowledge((Boolean) result));
    }
}
