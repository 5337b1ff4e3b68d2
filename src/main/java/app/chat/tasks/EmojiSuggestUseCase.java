/*
 * Routes an emoji lookup to one of five streams of an EmojiPredictor, chosen by an EmojiMode.
 * search and predictEmojis store the mode and query in fields and only then call the inherited
 * execute with the observer, because buildObservable reads those fields rather than parameters.
 * The other public methods forward straight to the predictor.
 */
package app.chat.tasks;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Scheduler;

import app.interactor.BaseInteractor;
import app.messaging.EmojiPredictor;


public class EmojiSuggestUseCase extends BaseInteractor
{
	EmojiMode mode;
	EmojiPredictor emojiRepository;
	String query = "";

	public EmojiSuggestUseCase(Scheduler settingsManager, EmojiPredictor emojiRepository)
	{
		super(settingsManager);

		this.emojiRepository = emojiRepository;
	}


	@Override
	protected Observable buildObservable()
	{
		switch (mode)
		{
			case PREDICT_EMOJIS:
				return emojiRepository.predictEmojiObservable(query);
			case PROPOSE_EMOJIS:
				return emojiRepository.searchWordEntriesObservable(query);
			case SEARCH_STICKER:
				return emojiRepository.suggestEmojisObservable(query);
			case SEARCH_EMOJI:
				return emojiRepository.searchWordsObservable(query);
			case EMOJI_SHORTCUT:
				return emojiRepository.shortcutObservable(query);
			// Each of the five current EmojiMode constants has its own case, so this branch is
			// reached only by a constant not listed above, and the observer then gets an error
			// instead of values.
			default:
				return Observable.error(new Throwable("Mode is not defined"));
		}
	}


	public void search(EmojiMode mode, String query, Observer observer)
	{
		this.mode = mode;
		this.query = query;

		super.execute(observer);
	}


	public void predictEmojis(String query, Observer observer)
	{
		mode = EmojiMode.PREDICT_EMOJIS;
		this.query = query;

		super.execute(observer);
	}


	public enum EmojiMode
	{
		PREDICT_EMOJIS, SEARCH_EMOJI, SEARCH_STICKER, PROPOSE_EMOJIS, EMOJI_SHORTCUT
	}


	public boolean isSuggestionsEnabled()
	{
		return emojiRepository.isAvailable();
	}


	public void clearSuggestions()
	{
		emojiRepository.releaseModel();
	}
}
