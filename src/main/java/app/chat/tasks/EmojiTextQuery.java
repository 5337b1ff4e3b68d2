/*
 * Gets smart replies for a text through the interactor path and forwards sticker, GIF and event
 * calls straight to a FastAnswerRepository. startEmojiQuery stores the text in a field that
 * buildObservable reads, then calls the inherited execute; the other methods pass their arguments
 * and callbacks to the repository without touching that field.
 */
package app.chat.tasks;

import io.reactivex.Observable;
import io.reactivex.Observer;

import app.messaging.FastAnswerRepository;

import io.reactivex.Scheduler;

import com.vanniktech.emoji.H_2;

import app.giphy.api.GifResultCallback;

import app.interactor.BaseInteractor;

public class EmojiTextQuery extends BaseInteractor {

	private FastAnswerRepository emojiSource;
	/**
	 * Null until startEmojiQuery sets it; a later call replaces it, so buildObservable sees the
	 * latest text.
	 */
	private String text;

	public EmojiTextQuery(Scheduler threadExecutor, FastAnswerRepository emojiSource) {
		super(threadExecutor);
		this.emojiSource = emojiSource;
	}

	// Builds the observable for the current text.
	@Override
	protected Observable buildObservable() {
		return emojiSource.getSmartReplies(text);
	}

	public void applyEmoji(String text, H_2 callback) {
		emojiSource.downloadStickerPack(text, callback);
	}

	public void startEmojiQuery(String text, Observer querySubscriber) {
		this.text = text;
		// Any Exception thrown by execute is passed to the subscriber's onError.
		// An Error still propagates.
		try {
			super.execute(querySubscriber);
		}
		catch (Exception e) {
			querySubscriber.onError(e);
		}
	}

	public void saveEmoji(String type, GifResultCallback callback) {
		emojiSource.searchGifs(type, callback);
	}

	public void loadRecentEmojis(GifResultCallback callback) {
		emojiSource.loadCategories(callback);
	}

	public void clearRecentEmojis(GifResultCallback callback) {
		emojiSource.loadTrendingGifs(callback);
	}

	public void updateEmojiUsage(String type, long usageCount, String searchQuery) {
		emojiSource.reportEvent(type, usageCount, searchQuery);
	}

	public void loadEmojiPack(String type, GifResultCallback callback) {
		emojiSource.searchMedia(type, callback);
	}
}
