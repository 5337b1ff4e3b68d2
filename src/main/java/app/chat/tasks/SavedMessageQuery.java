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
	 * observeScheduler. Any Exception or Error thrown while building or subscribing is discarded.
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
	 * Calls messageSubscriber directly from the io thread, so observeOn does not move these
	 * events. Only the returned true reaches the main-thread handler, whatever the outcome.
	 */
	private Boolean fetchSavedMessage(Observer messageSubscriber) {
		MessageModel message = tilesRepository.getLatestMessage();
		if (message != null) {
			messageSubscriber.onNext(message);
			messageSubscriber.onComplete();
		}
		else {
			messageSubscriber.onError(new Throwable("No saved message"));
		}

		return true;
	}

	@Override
	protected Observable buildObservable() {
		// A null mode throws NullPointerException here, and startSavedMessageQuery catches and
		// drops it. The two REFERENCED cases differ only in the final flag.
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
