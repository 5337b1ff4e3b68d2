/*
 * Wraps a ChatRepository, plus a ContactBlockPresenter for contacts, behind one interactor. Two
 * paths exist. First, startQuery and startContactsQuery store a QueryType (and thread ids) in
 * fields, then hand the observer to the inherited execute, with buildObservable reading those
 * fields to pick the source. Second, every other method either returns a repository value directly
 * or subscribes to a repository stream itself, running the work on an RxJava scheduler (io,
 * newThread or computation) and delivering on the inherited observeScheduler. The query fields are
 * shared mutable state, so they must be set before execute, and each later start overwrites them.
 */
package app.chat.tasks;

import app.messaging.AppServices;
import app.messaging.ContactBlockPresenter;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;


import app.chat.thread.ChatPresenterBase;

import com.google.gson.JsonObject;
import com.prirara.chat.sms.data.ChatRepository;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.core.StringUtils;

import app.utils.SimInfo;

import messaging.model.Message2;


import app.interactor.BaseInteractor;

public class ChatQueryTask extends BaseInteractor {
	/**
	 * Starts as UNKNOWN, which buildObservable turns into the "Query is empty" error; startQuery
	 * and startContactsQuery overwrite it before each execute.
	 */
	private QueryType queryType = QueryType.UNKNOWN;
	/**
	 * Only read for GET_THREAD_ID; startContactsQuery leaves it at its previous value, which
	 * GET_CONTACTS does not read.
	 */
	private ArrayList threadIds;
	private ChatRepository repository;
	private ContactBlockPresenter contactsProvider;
	/**
	 * Passed to observePage for GET_FAST_CONTACTS; it starts at 0 and nothing in this class
	 * changes it, so that query always asks with 0.
	 */
	private int contactCount = 0;

	/**
	 * Selects the source in buildObservable: GET_FAST_CONTACTS and GET_THREAD_ID go to the
	 * repository, GET_CONTACTS goes to contactsProvider, and UNKNOWN matches no branch and yields
	 * the error.
	 */
	public enum QueryType {
		UNKNOWN,
		GET_FAST_CONTACTS,
		GET_THREAD_ID,
		GET_CONTACTS,
	}

	public ChatQueryTask(Scheduler threadExecutor, ChatRepository repository, ContactBlockPresenter contactsProvider) {
		super(threadExecutor);
		this.repository = repository;
		this.contactsProvider = contactsProvider;
	}

	/**
	 * Stores both arguments before calling execute because buildObservable reads them from fields;
	 * a null queryType does not throw, since buildObservable compares with ==, and it ends in the
	 * "Query is empty" error.
	 */
	public void startQuery(Observer querySubscriber, QueryType queryType, ArrayList threadIds) {
		this.queryType = queryType;
		this.threadIds = threadIds;
		super.execute(querySubscriber);
	}

	public void clearAllMessages() {
		repository.requestReload();
	}

	/**
	 * Runs loadThread on io and delivers to observer on observeScheduler; the observer receives
	 * the Disposable through onSubscribe, so cancelling is up to it.
	 */
	public void loadThreadById(long threadId, Observer observer) {
		repository
			.loadThread(threadId)
			.subscribeOn(Schedulers.io())
			.observeOn(observeScheduler)
			.subscribe(observer);
	}

	public void resetThreads(ChatPresenterBase presenter) {
		repository.sendTypingIndicator(presenter);
	}

	public boolean isMessageStored(MessageModel entity) {
		return repository.resolveSubscriptionId(entity);
	}

	/**
	 * The BiConsumer gets (result, null) on success or (null, error) on failure, so it must check
	 * which one is set.
	 */
	public void loadAllThreads(BiConsumer consumer) {
		repository
			.observeSyncState()
			.subscribeOn(Schedulers.io())
			.observeOn(observeScheduler)
			.subscribe(consumer);
	}

	public String[] getCachedNumbers() {
		return repository.getPendingKeys();
	}

	/**
	 * observeOn comes before subscribeOn here, unlike loadAllThreads, but the outcome is the same:
	 * subscribeOn moves the subscription to io wherever it sits, and observeOn still moves results
	 * to observeScheduler.
	 */
	public void loadArchivedThreads(BiConsumer consumer) {
		repository
			.observeDeletePending()
			.observeOn(observeScheduler)
			.subscribeOn(Schedulers.io())
			.subscribe(consumer);
	}

	public Maybe getContactAt(int index) {
		return repository.observeLabel(index);
	}

	public void loadBlockedThreads(BiConsumer consumer) {
		repository
			.observeDeliveryState()
			.observeOn(observeScheduler)
			.subscribeOn(Schedulers.io())
			.subscribe(consumer);
	}

	public int getSpamCount() {
		return repository.getScrollPosition();
	}

	public void setThreadsPinned(boolean state, BiConsumer consumer) {
		repository
			.observeUnreadCount(state)
			.observeOn(observeScheduler)
			.subscribeOn(Schedulers.io())
			.subscribe(consumer);
	}

	public String getPreferredNumber() {
		return repository.getQuery();
	}

	public void saveThread(ThreadModel thread) {
		repository.appendTryMoreHint(thread);
	}

	public int getMessageCount() {
		return repository.getTotalCount();
	}

	public void deleteOldMessages() {
		repository.resetAppCache();
	}

	public SimInfo getThreadAt(int index) {
		return repository.getSimInfo(index);
	}

	public boolean hasPendingSync() {
		return repository.isReady();
	}

	public int getUnreadCount() {
		return repository.getPage();
	}

	/**
	 * Schedulers.newThread starts a fresh thread for each call, and the outcome goes to
	 * onSpamMarked as (result, error) with one of the two null.
	 */
	public void checkSpamMessage(long id) {
		repository
			.markThreadAsync(id)
			.observeOn(observeScheduler)
			.subscribeOn(Schedulers.newThread())
			.subscribe((result, error) -> onSpamMarked(result, error));
	}

	public boolean isContactSaved(String phone) {
		return repository.hasContacts(phone);
	}

	/**
	 * Same repository call as updateMessageStatus with the state fixed at 0, but the outcome goes
	 * to onFilterApplied instead of onMessageStateChanged.
	 */
	public void unblockThread(long id) {
		repository
			.observeThreadState(id, 0)
			.observeOn(observeScheduler)
			.subscribeOn(Schedulers.newThread())
			.subscribe((result, error) -> onFilterApplied(result, error));
	}

	public boolean isMessageEligible(MessageModel message) {
		return repository.hasVisibleTiles(message);
	}

	public void archiveThread(long id) {
		repository
			.setThreadArchivedAsync(id)
			.observeOn(observeScheduler)
			.subscribeOn(Schedulers.newThread())
			.subscribe((result, error) -> onBlockUpdated(result, error));
	}

	public boolean hasMessages() {
		return repository.isThreadLocked();
	}

	/**
	 * A subscribe with only a Consumer has no error callback, so a failure reaches
	 * RxJavaPlugins.onError as an OnErrorNotImplementedException instead of this consumer.
	 */
	public void loadThreadMessages(ThreadModel thread, Consumer consumer) {
		repository
			.observeThreadOptions(thread)
			.observeOn(observeScheduler)
			.subscribeOn(Schedulers.newThread())
			.subscribe(consumer);
	}

	public boolean isSyncing() {
		return repository.isOffline();
	}

	public void loadThreadByAddress(String address, Consumer consumer) {
		repository
			.observeAddressAction(address)
			.observeOn(observeScheduler)
			.subscribeOn(Schedulers.newThread())
			.subscribe(consumer);
	}

	public boolean isValidNumber(String number) {
		return StringUtils.isGlobalPhoneNumber(number);
	}

	public void deleteThreadById(long id) {
		repository
			.observeMuteState(id)
			.observeOn(observeScheduler)
			.subscribeOn(Schedulers.newThread())
			.subscribe((result, error) -> onReadMarked(result, error));
	}

	public boolean isNotificationEnabled() {
		return repository.isDelivered();
	}

	/**
	 * checkMessageEligible runs as the callable, and its Boolean is handed to
	 * applyMagicCardStatus, which writes the state onto the same message object.
	 */
	public void applyMagicCard(MessageModel message) {
		StringUtils.subscribeCallable(
			() -> checkMessageEligible(message), (result) -> {
				applyMagicCardStatus(message, result);
			}
		);
	}

	private Boolean checkMessageEligible(MessageModel message) {
		return isMessageEligible(message);
	}

	/**
	 * Maps true to DEFAULT and false to NO_MC; result is unboxed, so a null would throw
	 * NullPointerException, though checkMessageEligible boxes a primitive and never returns null.
	 */
	private static void applyMagicCardStatus(MessageModel message, Boolean result) {
		Message2.MagicCardState state = (result)
			? Message2.MagicCardState.DEFAULT
			: Message2.MagicCardState.NO_MC;
		message.setMagicCardStatus(state);
	}

	public boolean isSmsEnabled() {
		return repository.isReloadRequested();
	}

	public void forwardMessages(
		MessageModel message, ArrayList threads,
		Consumer consumer
	) {
		repository
			.updateMessageAsync(message, threads)
			.observeOn(observeScheduler)
			.subscribeOn(Schedulers.newThread())
			.subscribe(consumer);
	}

	// Builds the observable for the selected query type.
	@Override
	protected Observable buildObservable() {
		if (queryType == ChatQueryTask.QueryType.GET_FAST_CONTACTS) {
			return repository.observePage(contactCount);
		}
		else if (queryType == ChatQueryTask.QueryType.GET_CONTACTS) {
			// Passes null to queryContacts; threadIds is not used for this type.
			return contactsProvider.queryContacts(null);
		}
		else if (queryType == ChatQueryTask.QueryType.GET_THREAD_ID) {
			// A null or empty list falls through to the error below, e.g. startQuery(observer,
			// GET_THREAD_ID, new ArrayList()) yields "Query is empty" instead of a repository
			// call.
			if (threadIds != null && threadIds.size() > 0) {
				return repository.observeThreadFromList(threadIds);
			}
		}

		// Reached for UNKNOWN, for a null queryType and for GET_THREAD_ID without ids; the error
		// is returned inside the Observable rather than thrown here.
		return Observable.error(new Throwable("Query is empty"));
	}

	public void attachThreadListener(ThreadModel thread, ChatPresenterBase presenter) {
		// The presenter is wrapped in a WeakReference, so the reference handed to the repository
		// does not by itself keep the presenter reachable; updateThread passes it directly
		// instead.
		repository.connectTyping(thread, new WeakReference<>(presenter));
	}

	public void updateThread(ThreadModel thread, ChatPresenterBase presenter) {
		repository.reconnectTyping(thread, presenter);
	}

	/**
	 * Uses Schedulers.computation, not io, for the subscription; delivery is still on
	 * observeScheduler.
	 */
	public void loadAllMessages(BiConsumer consumer) {
		repository
			.logInfo()
			.observeOn(observeScheduler)
			.subscribeOn(Schedulers.computation())
			.subscribe(consumer);
	}

	public void setThreadFlag(int id, boolean state) {
		repository.toggleAsync(id, state);
	}

	/**
	 * Subscribes with no callbacks: the result is discarded and any error goes to
	 * RxJavaPlugins.onError.
	 */
	public void markThreadRead(long id) {
		repository
			.markThreadAsReadAsync(id)
			.subscribeOn(Schedulers.io())
			.observeOn(observeScheduler)
			.subscribe();
	}

	public void restoreThread(ThreadModel thread) {
		repository
			.markThreadAsSpamAsync(thread)
			.observeOn(observeScheduler)
			.subscribeOn(Schedulers.newThread())
			.subscribe((result, error) -> onThreadSaved(result, error));
	}

	public void purgeMessages() {
		repository.clearAppCacheState();
	}

	public void unpinThread(long id) {
		repository
			.disableMessageThreadAsync(id)
			.observeOn(observeScheduler)
			.subscribeOn(Schedulers.newThread())
			.subscribe((result, error) -> onThreadDeleted(result, error));
	}

	public void loadThreadInfo(Observer observer, ThreadModel thread) {
		repository
			.observeThreadSource(thread)
			.subscribeOn(Schedulers.io())
			.observeOn(observeScheduler)
			.subscribe(observer);
	}

	public void loadThreadMetadata(Observer observer, ThreadModel thread) {
		repository
			.observeThreadWithoutUpdates(thread)
			.subscribeOn(Schedulers.io())
			.observeOn(observeScheduler)
			.subscribe(observer);
	}

	public JsonObject buildContactJson(String deviceId, long contactId) {
		return repository.processReadReceipts(deviceId, contactId);
	}

	/**
	 * A null thread skips the repository call entirely.
	 */
	public void saveThreadIfPresent(ThreadModel thread, ChatPresenterBase presenter) {
		if (thread != null) {
			repository.maybeSendReadReceipt(thread, presenter);
		}
	}

	public void clearSpamList() {
		repository.releaseScheduler();
	}

	public void clearDrafts() {
		repository.closeSocket();
	}

	/**
	 * The long is turned into its decimal text, e.g. 5551234 becomes "5551234"; only subscribeOn
	 * is set, so nothing moves back to observeScheduler, and any error goes to
	 * RxJavaPlugins.onError.
	 */
	public void deleteMessage(long number) {
		repository
			.unblockNumberAsync(String.valueOf(number))
			.subscribeOn(Schedulers.io())
			.subscribe();
	}

	public void updateMessageStatus(long deviceId, int state) {
		repository
			.observeThreadState(deviceId, state)
			.observeOn(observeScheduler)
			.subscribeOn(Schedulers.newThread())
			.subscribe((result, error) -> onMessageStateChanged(result, error));
	}

	/**
	 * The Integer result goes to onCountLoaded; the method itself returns nothing, so callers
	 * cannot read the count from it.
	 */
	public void getMessageCountFor(long threadId) {
		repository
			.observeThreadCount(threadId)
			.observeOn(observeScheduler)
			.subscribeOn(Schedulers.newThread())
			.subscribe((result, error) -> onCountLoaded(result, error));
	}

	public void loadThreadSummary(ThreadModel thread, Consumer consumer) {
		repository
			.unblockContactAsync(thread)
			.observeOn(observeScheduler)
			.subscribeOn(Schedulers.newThread())
			.subscribe(consumer);
	}

	public SimInfo getSpamSettings() {
		return repository.findDefaultSubscription();
	}

	/**
	 * Same repository call and schedulers as loadThreadByName; only the parameter name differs.
	 */
	public void loadContactThread(String address, Consumer consumer) {
		repository
			.observeAddressStatus(address)
			.observeOn(observeScheduler)
			.subscribeOn(Schedulers.newThread())
			.subscribe(consumer);
	}

	public void applySpamSettings(int filterMode) {
		repository.refreshAsync(filterMode);
	}

	public void loadThreadPage(Consumer consumer, long threadId) {
		repository
			.enableMessageThreadAsync(threadId)
			.observeOn(observeScheduler)
			.subscribeOn(Schedulers.io())
			.subscribe(consumer);
	}

	/**
	 * Stored on the shared AppServices instance as two separate writes, so they are visible to any
	 * code reading that instance.
	 */
	public void cacheSearchResults(String number, List contacts) {
		AppServices.getInstance().setPendingAddress(number);
		AppServices.getInstance().setPendingMessages(contacts);
	}

	public void setThreadArchived(
		ThreadModel thread, boolean isArchive, BiConsumer consumer
	) {
		repository
			.countMmsMessageIdsAsync(thread, isArchive)
			.observeOn(observeScheduler)
			.subscribeOn(Schedulers.io())
			.subscribe(consumer);
	}

	public void setNotificationCount(int unreadCount) {
		repository.setScrollPosition(unreadCount);
	}

	/**
	 * Same call as setThreadsPinned with the state fixed at false, but with a Consumer, so errors
	 * are not delivered to it.
	 */
	public void loadSpamSettingsState(Consumer consumer) {
		repository
			.observeUnreadCount(false)
			.observeOn(observeScheduler)
			.subscribeOn(Schedulers.newThread())
			.subscribe(consumer);
	}

	/**
	 * Sets only the query type; threadIds keeps whatever the last startQuery stored, which
	 * GET_CONTACTS ignores.
	 */
	public void startContactsQuery(Observer observer) {
		this.queryType = QueryType.GET_CONTACTS;
		super.execute(observer);
	}

	public void loadThreadMessageCount(ThreadModel thread, Consumer consumer) {
		repository
			.observeThreadAction(thread)
			.observeOn(observeScheduler)
			.subscribeOn(Schedulers.newThread())
			.subscribe(consumer);
	}

	/**
	 * subject is trimmed before the call, e.g. "  Lunch  " becomes "Lunch"; a null subject throws
	 * NullPointerException here, before the repository is reached.
	 */
	public void updateThreadSubject(long id, String subject) {
		repository
			.updateEntryAsync(String.valueOf(id), subject.trim())
			.subscribeOn(Schedulers.io())
			.subscribe();
	}

	public void loadThreadByName(String name, Consumer consumer) {
		repository
			.observeAddressStatus(name)
			.observeOn(observeScheduler)
			.subscribeOn(Schedulers.newThread())
			.subscribe(consumer);
	}

	public void runThreadTask(int id, String address, Runnable task) {
		repository.runDeferred(id, address, task);
	}

	public void loadMessageByText(String text, Consumer consumer) {
		repository
			.observeAddressFlag(text)
			.observeOn(observeScheduler)
			.subscribeOn(Schedulers.newThread())
			.subscribe(consumer);
	}

	/**
	 * Runs without a result handler and without observeOn, like deleteMessage, so errors go to
	 * RxJavaPlugins.onError.
	 */
	public void setSpamThreshold(int priority) {
		repository
			.deleteThreadAsync(priority)
			.subscribeOn(Schedulers.io())
			.subscribe();
	}

	public void pruneThreads(int threadId) {
		repository.markAsRead(threadId);
	}

	public void setThreadSorting(int preference) {
		repository.setPage(preference);
	}

	// result consumers

	private static void onMessageStateChanged(Boolean result, Throwable error) {
	}

	private static void onThreadSaved(Boolean result, Throwable error) {
	}

	private static void onThreadDeleted(Boolean result, Throwable error) {
	}

	/**
	 * Receives the Integer from getMessageCountFor on observeScheduler; result is null whenever
	 * error is set.
	 */
	private static void onCountLoaded(Integer result, Throwable error) {
	}

	private static void onSpamMarked(Boolean result, Throwable error) {
	}

	private static void onFilterApplied(Boolean result, Throwable error) {
	}

	private static void onBlockUpdated(Boolean result, Throwable error) {
	}

	private static void onReadMarked(Boolean result, Throwable error) {
	}
}
