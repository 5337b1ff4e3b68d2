package app.chat.tasks;

import com.google.gson.JsonObject;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.schedulers.Schedulers;

import app.messaging.IntentMessageProcessor;

import io.reactivex.Scheduler;

import com.prirara.chat.sms.domain.entities.models.MessageModel;


import io.reactivex.android.schedulers.AndroidSchedulers;

public class SavedMessageQuery extends MessageTilesUseCase {
	private long messageId;
	private JsonObject extras;
	private JsonObject payload;

	public SavedMessageQuery(Scheduler threadExecutor, IntentMessageProcessor messageTilesRepository) {
		super(threadExecutor, messageTilesRepository);
	}

	/**
	 * Subscribes directly instead of going through execute, working on io and delivering on
	 * observeScheduler. Any Exception or Error thrown while building or subscribing is passed to
	 * querySubscriber.onError.
	 */
	public void startSavedMessageQuery(
		TileRequestType requestType, String key, JsonObject payload, JsonObject extras, long messageId,
		Observer querySubscriber
	) {
		this.query = key;
		this.mode = requestType;
		this.payload = payload;
		this.extras = extras;
		this.messageId = messageId;
		try {
			buildObservable()
				.subscribeOn(Schedulers.io())
				.observeOn(observeScheduler)
				.subscribe(querySubscriber);
		}
		catch (Exception | Error e) {
			querySubscriber.onError(e);
		}
	}

	public void loadSavedMessage(Observer messageSubscriber) {
		Observable.fromCallable(() -> fetchSavedMessage(messageSubscriber))
			.observeOn(AndroidSchedulers.mainThread())
			.subscribeOn(Schedulers.io())
			.subscribe(
				(result) -> {
					onSavedMessageFetched(result);
				}
			);
	}

	/**
	 * Posts messageSubscriber events from the io thread to the main thread. Only the returned
	 * true reaches the main-thread handler, whatever the outcome.
	 */
	private Boolean fetchSavedMessage(Observer messageSubscriber) {
		MessageModel message = tilesRepository.getLatestMessage();
		if (message != null) {
			AndroidSchedulers.mainThread().scheduleDirect(() -> {
				messageSubscriber.onNext(message);
				messageSubscriber.onComplete();
			});
		}
		else {
			AndroidSchedulers.mainThread().scheduleDirect(
				() -> messageSubscriber.onError(new Throwable("No saved message")));
		}

		return true;
	}

	@Override
	protected Observable buildObservable() {
		// A null mode throws NullPointerException here, and startSavedMessageQuery catches it and
		// reports it to the subscriber. The two REFERENCED cases differ only in the final flag.
		switch (mode) {
			case REFERENCED:
				return tilesRepository.fetchReferencedResult(
					this.query, payload, extras, messageId, false);
			case REFERENCED_TUTORIAL:
				return tilesRepository.fetchReferencedResult(
					this.query, payload, extras, messageId, true);
			default:
				return super.buildObservable();
		}
	}

	private static void onSavedMessageFetched(Boolean result) {
	}
}
