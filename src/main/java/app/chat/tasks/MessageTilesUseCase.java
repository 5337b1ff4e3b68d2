/*
 * Builds the groups of action tiles for a message, plus other tile lookups, through an
 * IntentMessageProcessor. On the main path, requestTiles runs prepareTiles on an io thread, which
 * reads any cached group, emits it on the main thread, and builds local tiles from geocoded
 * addresses, emails and detected numbers into shared fields. handleResult then decides on the main
 * thread whether to call execute, whose DEFAULT stream merges the server group with those local
 * tiles or falls back to them on error. Other modes set query or shortenedTile first, because
 * buildObservable reads fields, not parameters.
 */
package app.chat.tasks;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import app.core.Utils;
import app.interactor.BaseInteractor;
import app.messaging.IntentMessageProcessor;
import app.utils.Logger;

import event.AppEvent;

import messaging.model.Message2;


import android.content.Context;
import android.location.Address;
import android.os.Handler;
import android.os.Looper;

import com.prirara.chat.sms.domain.entities.DataListBean;
import com.prirara.chat.sms.domain.entities.DataListBeanBase;
import com.prirara.chat.sms.domain.entities.DetectedNumber;
import com.prirara.chat.sms.domain.entities.TileModel;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.entities.models.TileModelBase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public abstract class MessageTilesUseCase extends BaseInteractor
{
	/**
	 * Local tiles built by prepareTiles; finalizeBean appends them to the server group and then
	 * sets this to null, so they are merged at most once per build.
	 */
	private ArrayList tiles;
	private CompositeDisposable disposables = new CompositeDisposable();

	private ArrayList messages;
	/**
	 * Selects the stream in buildObservable; each request method sets it before calling execute.
	 */
	protected TileRequestType mode = TileRequestType.NONE;
	private TileModel shortenedTile;
	protected IntentMessageProcessor tilesRepository;
	protected String query;
	private ArrayList detectedNumbers;


	public MessageTilesUseCase(Scheduler settingsManager, IntentMessageProcessor tilesRepository)
	{
		super(settingsManager);
		this.tilesRepository = tilesRepository;
	}


	@Override
	protected Observable buildObservable()
	{
		switch (mode)
		{
			case DEFAULT:
				// The first message supplies the id and date stamped on the returned group.
				if (messages != null && messages.size() > 0)
				{
					final String messageId = ((MessageModel) messages.get(0)).getId();
					final long date = ((MessageModel) messages.get(0)).getDate();

					// With local tiles present, an error from the server stream is replaced by a
					// group made only of those tiles; without them, errors pass through to the
					// observer.
					if (tiles != null && tiles.size() != 0)
						return tilesRepository.getTiles(messages)
								.map(tiles -> finalizeBean(messageId, date, (DataListBean) tiles))
								.onErrorResumeNext(error -> {
									return fallbackTiles(messageId, date, (Throwable) error);
								});
					else
						return tilesRepository.getTiles(messages)
								.map(tiles -> markPopulated(messageId, date, (DataListBean) tiles));
				}
				// DEFAULT with no messages, URL_SHORTENER with no tile, and the two map and URL
				// modes with a null or empty query all fall through to the null return below.
				break;
			case URL_SHORTENER:
				if (shortenedTile != null) return tilesRepository.shortenUrlObservable(shortenedTile);
				break;
			case REFERENCED:
				return tilesRepository.sendReferencedRequest(query, false);
			case REFERENCED_TUTORIAL:
				return tilesRepository.sendReferencedRequest(query, true);
			case GET_TILE_FROM_URL:
				if (query != null && !query.isEmpty()) return tilesRepository.getTile(query);
				break;
			case GET_MAP_IMAGE:
				if (query != null && !query.isEmpty()) return tilesRepository.getImageUrl(query);
				break;
			case GET_PREVIEW:
				return tilesRepository.getPreview(query);
		}
		return null;
	}


	/**
	 * Builds a status-200 group holding the local tiles and detected numbers, flagged as offline
	 * only, and emits it after one second; with no local tiles the original error is re-emitted.
	 */
	private ObservableSource fallbackTiles(final String messageId, final long date, Throwable e)
	{
		if (tiles != null && tiles.size() > 0)
		{
			final DataListBeanBase base = new DataListBean();
			base.setResults(new ArrayList());
			base.setStatus(200);
			base.getResults().addAll(tiles);
			base.setMessageId(messageId);
			base.setDate(date);
			base.setDetectedNumbers(detectedNumbers);
			base.setHasOnlyOfflineMagicCards(true);
			tilesRepository.trackEvent("MC Group populated");

			return Observable.just(base).delay(1, TimeUnit.SECONDS);
		}
		else
			return Observable.error(e);
	}


	public void resetState()
	{
		tilesRepository.resetTileState();
	}


	public enum TileRequestType
	{
		NONE, DEFAULT, URL_SHORTENER, REFERENCED, REFERENCED_TUTORIAL, GET_TILE_FROM_URL, GET_MAP_IMAGE, GET_PREVIEW
	}

	public void clearTiles()
	{
		tilesRepository.clearViews();
	}


	/**
	 * The tile must be stored before execute, as URL_SHORTENER reads shortenedTile.
	 */
	public void requestShortener(TileRequestType mode, TileModel query, Observer observer)
	{
		this.shortenedTile = query;
		this.mode = mode;
		super.execute(observer);
	}


	public void requestQuery(TileRequestType mode, String query, Observer observer)
	{
		this.query = query;
		this.mode = mode;
		super.execute(observer);
	}


	public void saveBeanAsync(DataListBean bean)
	{
		// saveBean runs on an io thread and its result arrives on the main thread, where consume
		// discards it.
		Observable.fromCallable(() -> saveBean(bean))
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io())
				.subscribe
				(
						aBoolean -> consume((Boolean) aBoolean)
				);
	}


	private static void consume(Boolean aBoolean)
	{
	}


	private Boolean saveBean(DataListBean bean)
	{
		// A group without a message id is not saved; the method returns true either way.
		if (bean.getMessageId() != null)
		{
			// Providers, reference and the extra provider list are cleared on the passed bean
			// itself before it is saved.
			bean.setProviders(null);
			bean.setReference(null);
			bean.setUberProviders(null);
			tilesRepository.saveDataList(bean);
		}
		return true;
	}


	/**
	 * Asks the repository to attach a preview to website tiles that lack an image or whose link
	 * matches one of the listed host patterns; an item that fails the cast, or a failing attach,
	 * is skipped.
	 */
	private void fillWebsiteImages(MessageModel parsedMessage)
	{
		if (tiles == null) return;
		for (int index = 0, length = tiles.size(); index < length; index++)
		{
			TileModel tile;
			try
			{
				tile = (TileModel) tiles.get(index);
			}
			catch (Exception ignored)
			{
				continue;
			}

			if (tile != null && tile.getSource() != null && tile.getSource().equals("ub_website") &&
					(tile.getImage() == null || tile.getImage().isEmpty() || tile.getLink().contains("://www.google") || tile.getLink().contains("://google")))
			{
				try
				{
					tilesRepository.attachWebsitePreview(tile, parsedMessage);
				}
				catch (Exception ignored)
				{
				}
			}
		}
	}


	public void storeResults(List messages, DataListBean listBean)
	{
		tilesRepository.logTileGroupShown(messages, listBean);
	}


	/**
	 * Stamps the group with the message id and date and, if it has results, providers or a
	 * reference, posts a loading event and tracks populated events.
	 */
	private DataListBean markPopulated(String messageId, long date, DataListBean dataListBean)
	{
		dataListBean.setMessageId(messageId);
		dataListBean.setDate(date);

		if (dataListBean.getResults() != null && dataListBean.getResults().size() > 0 || dataListBean.getProviders() != null && dataListBean.getProviders().size() > 0 || dataListBean.getReference() != null && !dataListBean.getReference().isEmpty())
		{
			Utils.postStatusEvent(new AppEvent(dataListBean.getMessageId(), AppEvent.AppEventType.MC_LOADING));
			tilesRepository.trackEvent("MC Group populated");

			// Providers or a reference count as a provider group at once; otherwise only results
			// from sources other than calendar, share_contact and open_maps count.
			if (dataListBean.getProviders() != null && dataListBean.getProviders().size() > 0 || dataListBean.getReference() != null && !dataListBean.getReference().isEmpty())
			{
				tilesRepository.trackEvent("MCint Group populated");
				tilesRepository.trackEvent("MCprov Group populated");
			}
			else
			{
				// For example, three results with one open_maps tile leave 2, so the provider
				// event is tracked; results that are only calendar and open_maps leave 0, so it is
				// not.
				int number = dataListBean.getResults().size();
				for (Object result : dataListBean.getResults())
				{
					TileModelBase tile = (TileModel) result;
					if ("calendar".equals(tile.getSource()) || "share_contact".equals(tile.getSource()) || "open_maps".equals(tile.getSource())) number--;
				}

				tilesRepository.trackEvent("MCint Group populated");
				if (number > 0) tilesRepository.trackEvent("MCprov Group populated");
			}
		}
		return dataListBean;
	}


	/**
	 * Same stamping and event tracking as markPopulated, except the first group event is tracked
	 * unconditionally, then the local tiles and detected numbers are merged in.
	 */
	private DataListBean finalizeBean(String messageId, long date, DataListBean dataListBean)
	{
		tilesRepository.trackEvent("MC Group populated");
		dataListBean.setMessageId(messageId);
		dataListBean.setDate(date);

		if (dataListBean.getResults() != null && dataListBean.getResults().size() > 0 || dataListBean.getProviders() != null && dataListBean.getProviders().size() > 0 || dataListBean.getReference() != null && !dataListBean.getReference().isEmpty())
		{
			Utils.postStatusEvent(new AppEvent(dataListBean.getMessageId(), AppEvent.AppEventType.MC_LOADING));

			if (dataListBean.getProviders() != null && dataListBean.getProviders().size() > 0 || dataListBean.getReference() != null && !dataListBean.getReference().isEmpty())
			{
				tilesRepository.trackEvent("MCint Group populated");
				tilesRepository.trackEvent("MCprov Group populated");
			}
			else
			{
				int number = dataListBean.getResults().size();
				for (Object result : dataListBean.getResults())
				{
					TileModelBase tile = (TileModel) result;
					if ("calendar".equals(tile.getSource()) || "share_contact".equals(tile.getSource()) || "open_maps".equals(tile.getSource())) number--;
				}

				tilesRepository.trackEvent("MCint Group populated");
				if (number > 0) tilesRepository.trackEvent("MCprov Group populated");
			}
		}


		if (tiles != null && tiles.size() > 0)
		{
			Utils.postStatusEvent(new AppEvent(dataListBean.getMessageId(), AppEvent.AppEventType.MC_LOADING));

			boolean sharedLocation = false;
			MessageModel parsedMessage = (MessageModel) messages.get(0);

			// The shared-location check runs only when the server returned results or providers;
			// otherwise sharedLocation stays false and local tiles are always appended.
			if (dataListBean.getResults() != null && dataListBean.getResults().size() > 0 || dataListBean.getProviders() != null && dataListBean.getProviders().size() > 0)
			{
				// a shared location message keeps only the server tiles
				String body = parsedMessage.getText();
				// Both tests must hold: the text starts with a string resource followed by a
				// newline and contains the map query prefix.
				if (body != null) sharedLocation = body.startsWith(tilesRepository.getStringResource(2131887651) + "\n") & body.contains("https://maps.google.com/maps?f=q&q=(");
			}

			if (!sharedLocation)
			{
				if (dataListBean.getResults() == null) dataListBean.setResults(new ArrayList());
				dataListBean.getResults().addAll(tiles);
				// Cleared so a later emission of the same stream cannot append the same tiles
				// twice.
				tiles = null;
			}
			else if (parsedMessage.getMessageType() != 1) parsedMessage.setSharedLocation(true);
		}

		// Set whether or not tiles were merged, so a shared-location group still carries the
		// numbers.
		dataListBean.setDetectedNumbers(detectedNumbers);
		return dataListBean;
	}


	/**
	 * Stores mode and messages before anything else; with an empty list it returns without
	 * notifying the observer.
	 */
	public void requestTiles(Context context, String defaultSenderNumber, ArrayList messages, boolean isIncoming, boolean getGroupTaskForPeople, Observer observer)
	{
		mode = TileRequestType.DEFAULT;
		this.messages = messages;

		if (messages.size() <= 0) return;
		MessageModel newMessage = (MessageModel) messages.get(0);

		// A thread id of -200 bypasses this check; any other thread gets an error when the
		// repository reports pending requests.
		if (isMagicCardsDisabled() && newMessage.getThreadId() != -200L)
		{
			observer.onError(new Throwable("Magic Cards Disabled"));
			return;
		}

		// Captured here so prepareTiles, running on an io thread, can post the cached group back
		// to the main thread.
		Handler handler = new Handler(Looper.getMainLooper());

		// Errors thrown by prepareTiles outside its own try block reach the observer through
		// onError.
		Single.fromCallable(() -> prepareTiles(getGroupTaskForPeople, isIncoming, newMessage, handler, observer, context, defaultSenderNumber))
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io())
				.subscribe(result -> handleResult(messages, observer, (boolean[]) result), error -> observer.onError((Throwable) error));
	}


	/**
	 * result holds the two flags prepareTiles returns, in that order.
	 */
	private void handleResult(ArrayList messages, Observer observer, boolean[] result)
	{
		boolean isCached = result[0];
		boolean acceptedPrivacy = result[1];

		// The server request runs only when no usable cache exists and privacy is accepted; a
		// cached group was already emitted by prepareTiles, so nothing more is done.
		if (!isCached && acceptedPrivacy)
		{
			fillWebsiteImages((MessageModel) messages.get(0));
			super.execute(observer);
		}
		if (!acceptedPrivacy) observer.onError(new Throwable("Privacy policy is not accepted"));
	}


	// returns whether the cached tiles suffice and whether the privacy policy is accepted
	private boolean[] prepareTiles(boolean getGroupTaskForPeople, boolean isIncoming, MessageModel newMessage, Handler handler, Observer observer, Context context, String defaultSenderNumber)
	{
		// When people group tasks are requested and privacy is accepted, the cache is skipped, so
		// isCached is false and a fresh build follows.
		DataListBean cachedBean = getGroupTaskForPeople && hasAcceptedPrivacy() ? null : tilesRepository.fetchDataList(messages);
		boolean isCached = cachedBean != null;

		if (isCached)
		{
			// Non-short-circuit and: an incoming message whose cached group has no results counts
			// as missing.
			boolean missingResults = (cachedBean.getResults() == null || cachedBean.getResults().size() == 0) & isIncoming;
			boolean acceptedPrivacy = hasAcceptedPrivacy();

			if (!acceptedPrivacy)
			{
				Logger.logInfo("GetTilesUseCaseBase", Utils.getAppName() + " Info: User has not yet accepted the Data Privacy Policy so not requesting server.");
				tilesRepository.logApiRequest("User has not yet accepted the Data Privacy Policy so we stop here.");
			}

			// A cached group stays usable unless results are missing and privacy is accepted; for
			// example, an incoming message with an empty cached group and accepted privacy gives
			// false, forcing a rebuild.
			isCached = !(missingResults && acceptedPrivacy);
		}

		// A cached group with results is emitted even when a rebuild follows, so the observer may
		// receive it before the server group.
		if (cachedBean != null && cachedBean.getResults() != null && cachedBean.getResults().size() > 0)
		{
			if (!hasAcceptedPrivacy()) newMessage.setMagicCardStatus(Message2.MagicCardState.DEFAULT);

			Utils.postStatusEvent(new AppEvent(cachedBean.getMessageId(), AppEvent.AppEventType.MC_LOADING));

			DataListBean finalCachedBean = cachedBean;
			handler.post(() -> emitBean(observer, finalCachedBean));
		}

		// Any exception during the local build is swallowed; the flags are still returned, and
		// tiles may be partly filled.
		if (!isCached) try
		{
			tiles = new ArrayList();
			detectedNumbers = new ArrayList();

			String ner = newMessage.getText();
			if (ner != null && !ner.isEmpty())
			{
				StringBuilder model = new StringBuilder();
				String address;
				// Each geocoded address becomes an open_maps tile, and its text is collected so
				// numbers that are part of an address are dropped below.
				List<Address> addresses = Utils.geocodeAddress(context, ner);

				for (Address location : addresses)
				{
					TileModelBase tile = new TileModel();

					address = location.getAddressLine(0);
					model.append(" ").append(address);

					tile.setTitle(tilesRepository.getStringResource(2131887672));
					tile.setDescription(address);
					tile.setLink("http://maps.google.com/maps?q=loc:" + location.getLatitude() + "," + location.getLongitude() + " (" + location.getAddressLine(0) + ")");
					tile.setSource("open_maps");

					tiles.add(tile);
				}

				List<String> emails = Utils.extractEmails(ner);
				String remaining = ner;

				for (String email : emails)
				{
					TileModelBase tile = new TileModel();

					tile.setTitle(tilesRepository.getStringResource(2131887671));
					tile.setLink(email);
					tile.setSource("ub_email");
					// Uses the first occurrence of the email in the text, which the index
					// comparator later sorts by.
					tile.index = ner.indexOf(email);

					tiles.add(tile);
					remaining = remaining.replace(email, "");
				}

				ArrayList<DetectedNumber> numbers = newMessage.getDetectedNumbers();
				// Numbers already detected on the message are reused; otherwise they are extracted
				// from its text.
				if (numbers == null) numbers = detectNumbers(defaultSenderNumber, newMessage);

				for (DetectedNumber cell : numbers)
				{
					if (cell.skip) continue;
					// A match inside any geocoded address text is skipped, so house numbers do not
					// also become phone or code tiles.
					if (model.toString().contains(cell.match)) continue;

					if ("code".equals(cell.type))
					{
						TileModelBase tile = new TileModel();

						tile.setTitle("Copy code");
						tile.setLink(cell.value);
						tile.setSource("copy_code");
						tile.index = cell.index;

						detectedNumbers.add(cell);
						tiles.add(tile);
					}
					else if ("stop".equals(cell.type))
					{
						TileModelBase tile = new TileModel();

						tile.setTitle("Send " + cell.value + " to");

						if (cell.subNumber != null) tile.setLink(cell.subNumber.value);

						tile.setDescription(cell.value);
						tile.setSource("stop");
						tile.index = cell.index;

						detectedNumbers.add(cell);
						tiles.add(tile);
					}
					else if ("phone".equals(cell.type))
					{
						String name = tilesRepository.getFirstContactDetail(cell.value);

						TileModelBase tile = new TileModel();

						tile.setTitle(tilesRepository.getStringResource(2131887670));
						tile.setLink(cell.value);
						if (name != null) tile.setDescription(name);
						tile.setSource("ub_phone");
						tile.index = cell.index;

						detectedNumbers.add(cell);
						tiles.add(tile);

						// A number with no contact name gets a second add_contact tile at the same
						// index, placed next to the phone tile after sorting.
						if (name == null)
						{
							tile = new TileModel();

							tile.setTitle(tilesRepository.getStringResource(2131887669));
							tile.setLink(cell.value);
							tile.setSource("add_contact");
							tile.index = cell.index;

							tiles.add(tile);
						}
					}
				}

				if (tiles != null)
				{
					// Sorted by each tile's position in the text, so tiles appear in the order
					// their sources occur in the message.
					Utils.sortListWith(tiles, new TileIndexComparator(this));
				}
			}
		}
		catch (Exception ignore)
		{
		}
		return new boolean[]{isCached, hasAcceptedPrivacy()};
	}


	public ArrayList detectNumbers(String number, MessageModel parsedMessage)
	{
		String newNumber = parsedMessage.getSenderNumber();
		// Only an empty sender number is replaced by the given default; a null one is passed on as
		// null.
		if (newNumber != null && newNumber.isEmpty()) newNumber = number;

		return Utils.extractDetectedNumbers(parsedMessage.getText(), newNumber);
	}


	/**
	 * Called through the main-thread handler, so onNext for a cached group runs on the main
	 * thread.
	 */
	private static void emitBean(Observer observer, DataListBean cachedBean)
	{
		observer.onNext(cachedBean);
	}


	public Message2.MagicCardState getMagicCardStatus(MessageModel message)
	{
		return tilesRepository.getMagicCardStatus(message);
	}


	public String getLabel(String key)
	{
		return tilesRepository.getStringPreference(key);
	}


	/**
	 * Returns the repository's pending-request flag, which requestTiles treats as tiles being
	 * disabled.
	 */
	public boolean isMagicCardsDisabled()
	{
		return tilesRepository.hasPendingRequests();
	}


	public boolean isLoading()
	{
		return tilesRepository.isTileSyncEnabled();
	}


	public void recordEvent(String event, String action)
	{
		tilesRepository.saveSetting(event, action);
	}


	public boolean hasAcceptedPrivacy()
	{
		return tilesRepository.isPrivacyPolicyAccepted();
	}


	public void requestMapImage(String query, Observer observer)
	{
		mode = TileRequestType.GET_MAP_IMAGE;
		this.query = query;
		super.execute(observer);
	}


	public void logMessage(String params)
	{
		tilesRepository.cacheNerOutput(params);

	}
}
