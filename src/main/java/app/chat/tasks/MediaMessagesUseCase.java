package app.chat.tasks;

import app.interactor.BaseInteractor;

import Ch.n_2;
import Ch.u_2;
import Ch.v_2;

import com.prirara.chat.sms.data.ChatRepository;
import com.prirara.chat.sms.domain.entities.models.MessageModel;

import java.util.concurrent.TimeUnit;

public class MediaMessagesUseCase extends BaseInteractor
{
	private ChatRepository chatRepository;
	private long threadId;

	public MediaMessagesUseCase(v_2 settingsManager, ChatRepository chatRepository)
	{
		super(settingsManager);

		this.chatRepository = chatRepository;
	}


	@Override
	protected n_2 buildObservable()
	{
		// Only messages with a media part pass. They arrive in lists of up to 50, emitted at least
		// every 300 ms.
		return chatRepository.loadThreadMessages(threadId)
				.filter(model -> ((MessageModel) model).hasMediaPart())
				.buffer(300, TimeUnit.MILLISECONDS, 50);
	}


	public void requestMediaParts(u_2 observer, long threadId)
	{
		// Set before execute because buildObservable reads it.
		this.threadId = threadId;
		super.execute(observer);
	}

}
