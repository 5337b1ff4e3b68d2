package app.chat.tasks;

import reactive.Observable;
import reactive.Observer;
import reactive.AppPreferences;

import com.prirara.chat.sms.data.ChatRepository;

import java.util.List;

import base.BaseInteractor;

public class ThreadMessagesQuery extends BaseInteractor {

	private final ChatRepository repository;
	private long timestamp;
	private List messageIds;

	public ThreadMessagesQuery(AppPreferences threadExecutor, ChatRepository repository) {
		super(threadExecutor);
		this.repository = repository;
	}

	// Builds the observable for the current message ids.
	@Override
	protected Observable buildObservable() {
		// Reads the fields set by startMessagesQuery. The repository result is converted to an
		// Observable to fit the base class.
		return repository.loadMessageList(messageIds, timestamp)
			.toObservable();
	}

	/**
	 * Fields are set before execute because buildObservable reads them.
	 */
	public void startMessagesQuery(Observer querySubscriber, List messageIds, long timestamp) {
		this.messageIds = messageIds;
		this.timestamp = timestamp;
		super.execute(querySubscriber);
	}
}
