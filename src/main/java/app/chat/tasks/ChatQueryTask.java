package app.chat.tasks;

import app.messaging.SmsSettings;
import app.messaging.ContactBlockPresenter;

import reactive.ElasticDismisser;
import reactive.Observable;
import reactive.Observer;
import reactive.AppPreferences;

import functions.Consumer2;
import functions.ResultConsumer;

import app.chat.thread.ChatPresenterBase;

import com.google.gson.j_2;
import com.prirara.chat.sms.data.ChatRepository;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import utils.StringUtils;

import app.utils.SimInfo;

import messaging.model.Message2;

import schedulers.Schedulers;

import base.BaseInteractor;

/**
 * Interactor whose execute path is driven by queryType and threadIds. The remaining methods
 * forward to the repository, run the work on a background scheduler and deliver results on
 * observeScheduler.
 */
public class ChatQueryTask extends BaseInteractor {
	/**
	 * Until startQuery or startContactsQuery sets a type, buildObservable yields the "Query is
	 * empty" error.
	 */
	private QueryType queryType = QueryType.UNKNOWN;
	private ArrayList threadIds;
	private ChatRepository repository;
	private ContactBlockPresenter contactsProvider;
	/**
	 * Nothing in this class assigns it, so GET_FAST_CONTACTS always asks the repository for page
	 * 0.
	 */
	private int contactCount = 0;

	public enum QueryType {
		UNKNOWN,
		GET_FAST_CONTACTS,
		GET_THREAD_ID,
		GET_CONTACTS,
	}

	public ChatQueryTask(AppPreferences threadExecutor, ChatRepository repository, ContactBlockPresenter contactsProvider) {
		super(threadExecutor);
		this.repository = repository;
		this.contactsProvider = contactsProvider;
	}

	/**
	 * Both fields must be set before execute because buildObservable reads them. One instance
	 * keeps only the latest query's parameters, so a later call overwrites an earlier one.
	 */
	public void startQuery(Observer querySubscriber, QueryType queryType, ArrayList threadIds) {
		this.queryType = queryType;
		this.threadIds = threadIds;
		super.execute(querySubscriber);
	}

	public void clearAllMessages() {
		repository.requestReload();
	}

	public void loadThreadById(long threadId, Observer observer) {
		repository
			.loadLatestMessages(threadId)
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

	public void loadAllThreads(ResultConsumer consumer) {
		repository
			.observeRetryState()
			.subscribeOn(Schedulers.io())
			.observeOn(observeScheduler)
			.subscribe(consumer);
	}

	public String[] getCachedNumbers() {
		return repository.getPendingKeys();
	}

	public void loadArchivedThreads(ResultConsumer consumer) {
		repository
			.observeDeletePending()
			.observeOn(observeScheduler)
			.subscribeOn(Schedulers.io())
			.subscribe(consumer);
	}

	public ElasticDismisser getContactAt(int index) {
		return repository.observeLabel(index);
	}

	public void loadBlockedThreads(ResultConsumer consumer) {
		repository
			.observeHasDrafts()
			.observeOn(observeScheduler)
			.subscribeOn(Schedulers.io())
			.subscribe(consumer);
	}

	public int getSpamCount() {
		return repository.getScrollPosition();
	}

	public void setThreadsPinned(boolean state, ResultConsumer consumer) {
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
		repository.insertPlaceholderMessage(thread);
	}

	public int getMessageCount() {
		return repository.getTotalCount();
	}

	public void deleteOldMessages() {
		repository.shutdown();
	}

	public SimInfo getThreadAt(int index) {
		return repository.findSubscriptionByIndex(index);
	}

	public boolean hasPendingSync() {
		return repository.isReady();
	}

	public int getUnreadCount() {
		return repository.getPage();
	}

	/**
	 * The result and any error go to a handler that ignores both, so the caller gets no outcome.
	 * The same holds for every call routed to the on... handlers below.
	 */
	public void checkSpamMessage(long id) {
		repository
			.archiveThreadAsync(id)
			.observeOn(observeScheduler)
			.subscribeOn(Schedulers.newThread())
			.subscribe((result, error) -> onSpamMarked(result, error));
	}

	public boolean isContactSaved(String phone) {
		return repository.hasContacts(phone);
	}

	public void unblockThread(long id) {
		repository
			.unarchiveThreadAsync(id)
			.observeOn(observeScheduler)
			.subscribeOn(Schedulers.newThread())
			.subscribe((result, error) -> onFilterApplied(result, error));
	}

	public boolean isMessageEligible(MessageModel message) {
		return repository.hasVisibleTiles(message);
	}

	public void archiveThread(long id) {
		repository
			.markThreadAsSpamAsync(id)
			.observeOn(observeScheduler)
			.subscribeOn(Schedulers.newThread())
			.subscribe((result, error) -> onBlockUpdated(result, error));
	}

	public boolean hasMessages() {
		return repository.isThreadLocked();
	}

	public void loadThreadMessages(ThreadModel thread, Consumer2 consumer) {
		repository
			.getSingleContactInfo(thread)
			.observeOn(observeScheduler)
			.subscribeOn(Schedulers.newThread())
			.subscribe(consumer);
	}

	public boolean isSyncing() {
		return repository.isOffline();
	}

	public void loadThreadByAddress(String address, Consumer2 consumer) {
		repository
			.resolveAndBlockAsync(address)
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
	 * The eligibility check runs through subscribeCallable, and its answer is written back onto
	 * the same message: true gives DEFAULT, false gives NO_MC.
	 */
	public void applyMagicCard(MessageModel message) {
		StringUtils.subscribeCallable(
			() -> checkMessageEligible(message), (result) -> {
				applyMagicCardStatus(message, result);
			}
		);
	}

	/**
	 * Boxes the primitive result of isMessageEligible. The Boolean reaching applyMagicCardStatus
	 * is therefore never null, and the unboxing there cannot throw.
	 */
	private Boolean checkMessageEligible(MessageModel message) {
		return isMessageEligible(message);
	}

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
		Consumer2 consumer
	) {
		repository
			.observeMessageMatch(message, threads)
			.observeOn(observeScheduler)
			.subscribeOn(Schedulers.newThread())
			.subscribe(consumer);
	}

	// Builds the observable for the selected query type.
	@Override
	protected Observable buildObservable() {
		// Chooses the source from queryType. Each branch reads fields set by startQuery or
		// startContactsQuery.
		if (queryType == ChatQueryTask.QueryType.GET_FAST_CONTACTS) {
			return repository.observePage(contactCount);
		}
		else if (queryType == ChatQueryTask.QueryType.GET_CONTACTS) {
			return contactsProvider.queryContacts(null);
		}
		else if (queryType == ChatQueryTask.QueryType.GET_THREAD_ID) {
			// A null or empty id list falls through to the error below rather than querying with
			// no ids.
			if (threadIds != null && threadIds.size() > 0) {
				return repository.observeThreadFromList(threadIds);
			}
		}

		// Reached for UNKNOWN and for GET_THREAD_ID without ids, so the subscriber receives
		// onError.
		return Observable.error(new Throwable("Query is empty"));
	}

	public void attachThreadListener(ThreadModel thread, ChatPresenterBase presenter) {
		// The presenter is passed weakly, so the repository's reference alone does not keep it
		// reachable. updateThread passes it strongly.
		repository.connectTyping(thread, new WeakReference<>(presenter));
	}

	public void updateThread(ThreadModel thread, ChatPresenterBase presenter) {
		repository.startTyping(thread, presenter);
	}

	public void loadAllMessages(ResultConsumer consumer) {
		repository
			.logDeviceInfo()
			.observeOn(observeScheduler)
			.subscribeOn(Schedulers.computation())
			.subscribe(consumer);
	}

	public void setThreadFlag(int id, boolean state) {
		repository.setSubscriptionState(id, state);
	}

	/**
	 * No consumer is attached, so nothing here observes the result.
	 */
	public void markThreadRead(long id) {
		repository
			.clearThreadAsync(id)
			.subscribeOn(Schedulers.io())
			.observeOn(observeScheduler)
			.subscribe();
	}

	public void restoreThread(ThreadModel thread) {
		repository
			.checkThreadState(thread)
			.observeOn(observeScheduler)
			.subscribeOn(Schedulers.newThread())
			.subscribe((result, error) -> onThreadSaved(result, error));
	}

	public void purgeMessages() {
		repository.syncThreads();
	}

	public void unpinThread(long id) {
		repository
			.observeMessageDelivered(id)
			.observeOn(observeScheduler)
			.subscribeOn(Schedulers.newThread())
			.subscribe((result, error) -> onThreadDeleted(result, error));
	}

	public void loadThreadInfo(Observer observer, ThreadModel thread) {
		repository
			.observeThreadDetails(thread)
			.subscribeOn(Schedulers.io())
			.observeOn(observeScheduler)
			.subscribe(observer);
	}

	public void loadThreadMetadata(Observer observer, ThreadModel thread) {
		repository
			.createSendSource(thread)
			.subscribeOn(Schedulers.io())
			.observeOn(observeScheduler)
			.subscribe(observer);
	}

	public j_2 buildContactJson(String deviceId, long contactId) {
		return repository.processReadReceipts(deviceId, contactId);
	}

	/**
	 * A null thread is skipped without any callback.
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
	 * The id is sent as its decimal text, e.g. 5551234 becomes "5551234". With no observeOn and no
	 * consumer, nothing comes back to the caller.
	 */
	public void deleteMessage(long number) {
		repository
			.deleteThreadByAddress(String.valueOf(number))
			.subscribeOn(Schedulers.io())
			.subscribe();
	}

	public void updateMessageStatus(long deviceId, int state) {
		repository
			.observeMessageState(deviceId, state)
			.observeOn(observeScheduler)
			.subscribeOn(Schedulers.newThread())
			.subscribe((result, error) -> onMessageStateChanged(result, error));
	}

	public void getMessageCountFor(long threadId) {
		repository
			.checkSpamAsync(threadId)
			.observeOn(observeScheduler)
			.subscribeOn(Schedulers.newThread())
			.subscribe((result, error) -> onCountLoaded(result, error));
	}

	public void loadThreadSummary(ThreadModel thread, Consumer2 consumer) {
		repository
			.observeThreadTitle(thread)
			.observeOn(observeScheduler)
			.subscribeOn(Schedulers.newThread())
			.subscribe(consumer);
	}

	public SimInfo getSpamSettings() {
		return repository.findDefaultSubscription();
	}

	public void loadContactThread(String address, Consumer2 consumer) {
		repository
			.observeContactName(address)
			.observeOn(observeScheduler)
			.subscribeOn(Schedulers.newThread())
			.subscribe(consumer);
	}

	public void applySpamSettings(int filterMode) {
		repository.saveClearSpamSettings(filterMode);
	}

	public void loadThreadPage(Consumer2 consumer, long threadId) {
		repository
			.observeMessageCount(threadId)
			.observeOn(observeScheduler)
			.subscribeOn(Schedulers.io())
			.subscribe(consumer);
	}

	/**
	 * Stored on the shared SmsSettings instance as two separate writes, so they are visible to any
	 * code reading that instance.
	 */
	public void cacheSearchResults(String number, List contacts) {
		SmsSettings.getInstance().setPendingAddress(number);
		SmsSettings.getInstance().setPendingMessages(contacts);
	}

	public void setThreadArchived(
		ThreadModel thread, boolean isArchive, ResultConsumer consumer
	) {
		repository
			.observeMessagesAsync(thread, isArchive)
			.observeOn(observeScheduler)
			.subscribeOn(Schedulers.io())
			.subscribe(consumer);
	}

	public void setNotificationCount(int unreadCount) {
		repository.setScrollPosition(unreadCount);
	}

	public void loadSpamSettingsState(Consumer2 consumer) {
		repository
			.checkIfCleanSpamSettingsSet()
			.observeOn(observeScheduler)
			.subscribeOn(Schedulers.newThread())
			.subscribe(consumer);
	}

	/**
	 * Only the type changes. threadIds keeps its last value, which the GET_CONTACTS branch does
	 * not read.
	 */
	public void startContactsQuery(Observer observer) {
		this.queryType = QueryType.GET_CONTACTS;
		super.execute(observer);
	}

	public void loadThreadMessageCount(ThreadModel thread, Consumer2 consumer) {
		repository
			.observeGroupFlag(thread)
			.observeOn(observeScheduler)
			.subscribeOn(Schedulers.newThread())
			.subscribe(consumer);
	}

	/**
	 * The subject is trimmed before scheduling, e.g. "  Trip  " becomes "Trip". A null subject
	 * throws here, on the caller's thread, before any work is scheduled.
	 */
	public void updateThreadSubject(long id, String subject) {
		repository
			.renameThreadAsync(String.valueOf(id), subject.trim())
			.subscribeOn(Schedulers.io())
			.subscribe();
	}

	public void loadThreadByName(String name, Consumer2 consumer) {
		repository
			.observeContactExists(name)
			.observeOn(observeScheduler)
			.subscribeOn(Schedulers.newThread())
			.subscribe(consumer);
	}

	public void runThreadTask(int id, String address, Runnable task) {
		repository.runDeferred(id, address, task);
	}

	public void loadMessageByText(String text, Consumer2 consumer) {
		repository
			.observeIsSpam(text)
			.observeOn(observeScheduler)
			.subscribeOn(Schedulers.newThread())
			.subscribe(consumer);
	}

	public void setSpamThreshold(int priority) {
		repository
			.deleteThreadAsync(priority)
			.subscribeOn(Schedulers.io())
			.subscribe();
	}

	public void pruneThreads(int threadId) {
		repository.dismissNotification(threadId);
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
