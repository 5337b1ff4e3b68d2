/*
 * Loads a list of messages by id and timestamp through the interactor path: startMessagesQuery
 * stores both in fields, then calls the inherited execute, and buildObservable passes them to the
 * repository.
 */
package app.chat.tasks;

import io.reactivex.Observable;
import io.reactivex.Observer;

import io.reactivex.Scheduler;

import com.prirara.chat.sms.data.ChatRepository;

import java.util.List;

import app.interactor.BaseInteractor;

public class ThreadMessagesQuery extends BaseInteractor {

	private final ChatRepository repository;
	private long timestamp;
	private List messageIds;

	public ThreadMessagesQuery(Scheduler threadExecutor, ChatRepository repository) {
		super(threadExecutor);
		this.repository = repository;
	}

	// Builds the observable for the current message ids.
	@Override
	protected Observable buildObservable() {
		// toObservable adapts the repository's result to the Observable this override must return.
		return repository.loadMessageList(messageIds, timestamp)
			.toObservable();
	}

	public void startMessagesQuery(Observer querySubscriber, List messageIds, long timestamp) {
		this.messageIds = messageIds;
		this.timestamp = timestamp;
		super.execute(querySubscriber);
	}
}
