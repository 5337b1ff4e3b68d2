/*
 * Streams the messages of one thread that carry a media part, in batches. requestMediaParts sets
 * the thread id before calling execute, since buildObservable reads the field.
 */
package app.chat.tasks;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Scheduler;

import app.interactor.BaseInteractor;


import com.prirara.chat.sms.data.ChatRepository;
import com.prirara.chat.sms.domain.entities.models.MessageModel;

import java.util.concurrent.TimeUnit;

public class MediaMessagesUseCase extends BaseInteractor
{
	private ChatRepository chatRepository;
	private long threadId;

	public MediaMessagesUseCase(Scheduler settingsManager, ChatRepository chatRepository)
	{
		super(settingsManager);

		this.chatRepository = chatRepository;
	}


	@Override
	protected Observable buildObservable()
	{
		// A batch is emitted after 300 ms or at 50 items, whichever comes first; 120 matches
		// arriving together give lists of 50, 50, then 20.
		return chatRepository.getThreadMessages(threadId)
				.filter(model -> ((MessageModel) model).hasMediaPart())
				.buffer(300, TimeUnit.MILLISECONDS, 50);
	}


	public void requestMediaParts(Observer observer, long threadId)
	{
		this.threadId = threadId;
		super.execute(observer);
	}

}
