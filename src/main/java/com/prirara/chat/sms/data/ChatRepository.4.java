package com.prirara.chat.sms.data;

import app.messaging.SharedPreferenceManagerBase;
import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import Ch.u_2;

import app.dao.mixeddb.RetryEntryDao;
import app.dao.mixeddb.SpamEntryDao;
import app.dao.mixeddb.SpamFilterDao;

import app.chat.thread.ChatPresenterBase;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.prirara.chat.sms.data.threadrepository.BaseThreadRepository;
import com.prirara.chat.sms.domain.entities.MessagesDataSource;
import com.prirara.chat.sms.domain.entities.models.ContactModel;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.entities.models.MmsModel;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;
import com.prirara.chat.sms.domain.entities.persistance.mixeddb.SpamEntry;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.core.ErrorReporter;
import app.core.RcsDatabaseHelper;
import app.core.StringUtils;
import app.core.ThreadGuard;
import messaging.model.MessageContent;
import app.utils.Logger;
import app.utils.MChatPreferences;
import app.utils.ColorUtils;
import app.utils.SimInfo;
import app.utils.SimManager;

public class ChatRepository extends BaseThreadRepository {

	public String sentAction = ".SMS_SENT";
	private Context context;
	private Gson gson;
	private SpamFilterDao conversationStore;
	private final MessagesDataSource messagesDataSource;
	private com.bumptech.glide.k_2 requestManager;
	private SpamEntryDao contactStore;
	private boolean delivered;
	private boolean cancelled;
	private static final String[] MMS_APN_KEYS = {"mmsc", "mmsproxy", "mmsport"};
	private boolean disposed;
	static final String[] PROJECTION_WITH_SUBID = {"_id", "thread_id", "address", "address", "body", "date", "date_sent", "type", "read", "seen", "status", "reply_path_present", "sub_id", "transport_type", "ct_cls", "msg_box", "d_tm"};
	private int batchSize;
	private int pageSize;
	private List pendingMessages;
	private OkHttpClient httpClient;
	private WebSocket messageCallback;
	private boolean closing;
	private RetryEntryDao conversationStore2;
	private boolean busy;
	private boolean initialized;
	private int retryCount;

	public static ArrayList buildMessageBatch(Context context, ArrayList imagesToSend, String message, MessageModel key) {
		ArrayList mmsMessageListAsModel = new ArrayList<>();
		int mmsMessageSize = imagesToSend.size();
		// The key's parts are replaced, not appended to. The text part is always first, at index
		// 0.
		key.getMmsParts().clear();
		if (message != null && !message.isEmpty()) {
			MmsModel textPart = new MmsModel();
			textPart.setMimeType("text/plain");
			textPart.setContentText(message);
			// The timestamp only makes the text part's URI distinct; no content is stored under
			// it.
			textPart.setContentUri("text://" + System.currentTimeMillis());
			key.addMmsPart(textPart);
			MessageModel partAsModel = new MessageModel(key, textPart);
			partAsModel.hideDate(false);
			partAsModel.setIndex(0);
			mmsMessageListAsModel.add(partAsModel.cast());
		}
		int index = 0;
		for (MessageContent uriToSend : (ArrayList<MessageContent>) imagesToSend) {
			// Media indices start at 0 whether or not a text part was added.
			mmsMessageListAsModel.add(buildMmsMessage(context, uriToSend, key, message, mmsMessageSize, index));
			index++;
		}

		return mmsMessageListAsModel;
	}

	private void filterFittingMedia(int mms_parts_per_message, ArrayList mms_split_list, ArrayList unfitMediasList) {
		int messageIndex = 1;
		// The first group (messageIndex 1) is checked against the parts-per-message value, later
		// groups against the media size limit. Both keep 5% headroom.
		double mmsMessageFactor = (((double) mms_parts_per_message) * 0.95d);
		double smsContentMessageFactor = (ColorUtils.getMediaSizeLimit(context) * 0.95d);
		for (ArrayList<MessageContent> mmsMessages : (ArrayList<ArrayList<MessageContent>>) mms_split_list) {
			int accumulatedSize = computeMediaSize(mmsMessages);
			for (MessageContent mmsSegment : (ArrayList<MessageContent>) mmsMessages) {
				// blockingGet runs the fit check on the calling thread, so this method must not be
				// called where blocking is not allowed.
				Single<Boolean> singleFitMediaAsync = fitMediaAsync(context, mmsSegment, messageIndex != 0 ? mmsMessageFactor : smsContentMessageFactor, accumulatedSize);
				if (!singleFitMediaAsync.blockingGet()) {
					unfitMediasList.add(mmsSegment);
					// A dropped media no longer counts toward the group's size, so later media in
					// the same group are checked against the reduced total.
					accumulatedSize = (int) (accumulatedSize - getContentSize(mmsSegment));
				}
			}
			// unfitMediasList collects across all groups. Removing entries that a group does not
			// hold leaves that group unchanged.
			for (MessageContent mmsSegment: (ArrayList<MessageContent>) unfitMediasList) {
				mmsMessages.remove(mmsSegment);
			}
			messageIndex = 0;
		}

	}

	private MessageModel buildGroupMessage(MessageModel original, String text, ArrayList mediaList, long threadId, SenderInfo sender) {
		MessageModel groupMessage = new MessageModel(original, null);
		groupMessage.setMessageType(4);
		groupMessage.setThreadId(threadId);
		// Turns a space separated recipient list into a comma separated one.
		groupMessage.setSenderNumber(sender.phoneNumber.replace(" ", ","));
		if (!StringUtils.isNullOrEmpty(text)) {
			MmsModel textPart = new MmsModel();
			textPart.setMimeType("text/plain");
			textPart.setContentText(text);
			textPart.setContentUri("text://" + System.currentTimeMillis());
			groupMessage.addMmsPart(textPart);
		}
		for (MessageContent media : (ArrayList<MessageContent>) mediaList) {
			MmsModel mediaPart = new MmsModel();
			String content = media.getContent();
			// Blocks until the MIME type is resolved.
			String mimeType = (String) StringUtils.getMimeTypeAsync(context, content).blockingGet();
			// Prefer the full URI of an already attached part that matches this content
			for (MmsModel part : original.getMmsParts()) {
				// Substring match: the first attached part whose URI contains the content string
				// is used.
				if (part.getContentUri().contains(content)) {
					content = part.getContentUri();
					break;
				}
			}
			mediaPart.setContentUri(content);
			mediaPart.setMimeType(mimeType);
			mediaPart.setContentId(media.getContentId());
			groupMessage.addMmsPart(mediaPart);
		}
		return groupMessage;
	}

	private void updateCounter(int value) {
		SharedPreferenceManagerBase.getInstance(context).updateCounter(value);
	}

	private void emitMessages(ArrayList messages, ThreadModel thread, u_2 emitter, long since) {
		if (messages == null) {
			return;
		}
		// The list is consumed from the head. Processing stops at the first message older than
		// since, and that message and the rest stay in the list for the caller.
		while (messages.size() > 0) {
			MessageModel message = (MessageModel) messages.get(0);
			if (message != null) {
				if (message.getSetupTime() < since) {
					return;
				}
				ArrayList<MmsModel> mmsParts = message.getMmsParts();
				if (mmsParts != null && mmsParts.size() > 0) {
					message.setMms(true);
					// Truncates the date to whole seconds, e.g. 1699999999123 becomes
					// 1699999999000.
					message.setDate(TimeUnit.MILLISECONDS.toSeconds(message.getDate()) * 1000L);
					// The text part is emitted after all media parts
					MessageModel textMessage = null;
					int mediaIndex = 0;
					for (MmsModel part : mmsParts) {
						MessageModel partMessage = new MessageModel(message, part);
						if (partMessage.getMimeType().equals("text/plain")) {
							textMessage = partMessage;
							continue;
						}
						// Only the first media part shows the date; text parts never take a media
						// index.
						partMessage.hideDate(mediaIndex != 0);
						thread.getMessages().add(partMessage);
						emitter.onNext(partMessage);
						mediaIndex++;
					}
					// If several text/plain parts exist, only the last one is emitted, after all
					// media parts.
					if (textMessage != null) {
						thread.getMessages().add(textMessage);
						emitter.onNext(textMessage);
					}
				} else {
					thread.getMessages().add(message);
					emitter.onNext(message);
				}
			}
			// Null entries are removed without being emitted.
			messages.remove(0);
		}
	}

	private void resetCounter() {
		SharedPreferenceManagerBase.getInstance(context).resetCounter();
	}

	private Boolean checkSimReady() {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int simState = telephonyManager.getSimState();
		// Returns true only when the SIM is ready and no phone number is known for the user; any
		// other SIM state gives false.
		if (simState == TelephonyManager.SIM_STATE_READY) {
			// SIM is ready
			return Boolean.valueOf(StringUtils.getPhoneNumber2(context) == null);
		} else {
			// SIM state is not ready
			return false;
		}
	}

	private Boolean getSettingFlag() {
		return SharedPreferenceManagerBase.getInstance(context).getSettingFlag();
	}

	private Boolean refreshAndCheckSetting() {
		SharedPreferenceManagerBase preferences = SharedPreferenceManagerBase.getInstance(context);
		preferences.refreshSettings();
		return preferences.isSettingActive();
	}

	private boolean rowExists(Uri uri) {
		try {
			Cursor cursor = context.getContentResolver().query(uri, new String[]{"_id"}, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				cursor.close();
				return true;
			}
			if (cursor != null) {
				cursor.close();
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private Integer getSettingValue(boolean flag) {
		return SharedPreferenceManagerBase.getInstance(context).getSettingValue(flag);
	}

	private void logSendFailure(long threadId, Exception e) {
		try {
			MChatPreferences.getInstance(context).recordThreadException(threadId, e);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private Single fitMediaAsync(Context context, MessageContent media, double sizeLimit, int accumulatedSize) {
		return Single.fromCallable(() -> canAttachVideo(media, context, accumulatedSize, sizeLimit));
	}

	private Boolean unmarkThread(long threadId, int markType) {
		SharedPreferenceManagerBase.getInstance(getContext()).removeMarkedThread("" + threadId);
		// Only mark type 1 (spam entry) also deletes the stored entry; a failed delete is ignored
		// and TRUE is still returned.
		if (markType == 1) {
			try {
				contactStore.deleteByThreadId(threadId).blockingGet();
			} catch (Exception ignored) {
			}
		}
		return Boolean.TRUE;
	}

	private void logThreadException(long threadId, Exception e) {
		try {
			MChatPreferences.getInstance(context).recordThreadException(threadId, e);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private String blockThreadContact(boolean singleContact, ThreadModel thread) {
		String blockedNumber = "";
		if (!singleContact) {
			return "";
		}
		try {
			// Only the first contact is blocked. An empty contact list throws, the exception is
			// swallowed, and "" is returned.
			ContactModel contact = (ContactModel) thread.getContacts().get(0);
			if (contact != null && !TextUtils.isEmpty(contact.getPhoneNumber())) {
				String number = StringUtils.normalizePhoneNumber(context, contact.getPhoneNumber());
				// Falls back to the number as stored when normalization gives null.
				if (number == null) {
					number = contact.getPhoneNumber();
				}
				if (number != null) {
					SharedPreferenceManagerBase.getInstance(context).blockNumber(number);
					contact.setBlocked(true);
					blockedNumber = number;
				}
			}
		} catch (Exception ignored) {
		}
		return blockedNumber;
	}

	private Boolean enableMessageThread(long threadId) {
		SharedPreferenceManagerBase.getInstance(context).setMessageThread(threadId, true);
		return Boolean.TRUE;
	}

	/**
	 * Splits the media into groups that each fit into one MMS. When the given group count
	 * turns out to be too small, the split is repeated with the number of groups found.
	 */
	private ArrayList splitMediaGroups(MessageContent[] mediaToSend, int groupCount, int maxMessageSize) {
		ArrayList mediaGroups = new ArrayList<>();
		double totalMediasSize = 0.0;
		for (MessageContent media : mediaToSend) {
			totalMediasSize += estimateCompressedSize(media, 200);
		}
		String debugLog = "";
		if (totalMediasSize > 0.0) {
			float sizeLimit = ColorUtils.getMaxMessageSize(context);
			// maxMessageSize is divided by 1024 while the other limit is used as returned. Both
			// keep 5% headroom, e.g. maxMessageSize 307200 gives 300 * 0.95 = 285.
			double firstGroupLimit = maxMessageSize / 1024.0F * 0.95;
			double otherGroupLimit = sizeLimit * 0.95;
			// Example: total 500, both limits 285. 500 - 285 = 215, then 215 - 285 = -70, so
			// groupCount becomes 2 and targetGroupSize 250.
			if (groupCount == 0) {
				double remaining = totalMediasSize;
				while (remaining > 0.0) {
					remaining -= groupCount == 0 ? firstGroupLimit : otherGroupLimit;
					groupCount++;
				}
			}
			double targetGroupSize = totalMediasSize / groupCount;
			ArrayList currentGroup = new ArrayList<>();
			// The media are walked from last to first. Each finished group is reversed back, and
			// the group list is reversed at the end, so the result keeps the caller's order.
			List reversedList = Arrays.asList((MessageContent[]) mediaToSend.clone());
			Collections.reverse(reversedList);
			MessageContent[] reverseUrisToSend = (MessageContent[]) reversedList.toArray(new MessageContent[0]);
			if (reverseUrisToSend.length == 0) {
				debugLog = "\nOops! reverseUrisToSend is empty \u00af\\_(\u30c4)_/\u00af";
			}
			double currentGroupSize = 0.0;
			boolean groupClosed = false;
			int groupsLeft = groupCount;
			for (MessageContent media : reverseUrisToSend) {
				groupsLeft--;
				double mediaSize = estimateCompressedSize(media, 200);
				double newGroupSize = currentGroupSize + mediaSize;
				boolean added;
				if (newGroupSize > targetGroupSize) {
					// Right after a group was closed, one more media may go into the new group
					// past the target, as long as the group stays under the hard limit.
					if (groupClosed && newGroupSize < (groupsLeft == 0 ? firstGroupLimit : otherGroupLimit)) {
						debugLog = debugLog + "\nNot closing the group but adding this one more media";
						added = false;
						groupClosed = false;
					} else {
						boolean empty = currentGroup.isEmpty();
						groupClosed = true;
						// A media that alone exceeds the target closes a group by itself.
						// Otherwise the current group is closed without it and the media starts
						// the next group.
						if (empty) {
							currentGroup.add(media);
							added = true;
						} else {
							added = false;
						}
						Collections.reverse(currentGroup);
						mediaGroups.add(new ArrayList(currentGroup));
						currentGroup.clear();
						currentGroupSize = 0.0;
					}
				} else {
					added = false;
				}
				if (!added) {
					currentGroup.add(media);
					currentGroupSize += mediaSize;
				}
			}
			if (!currentGroup.isEmpty()) {
				Collections.reverse(currentGroup);
				mediaGroups.add(new ArrayList(currentGroup));
			} else {
				debugLog = debugLog + "\nCurrent medias group is empty";
			}
		} else {
			// When every estimate is zero, no group is built and an empty list is returned; only a
			// log entry records it.
			debugLog = "\nOops! totalMediasSize == " + totalMediasSize + " \u00af\\_(\u30c4)_/\u00af";
		}
		if (mediaGroups.size() > groupCount) {
			return splitMediaGroups(mediaToSend, mediaGroups.size(), maxMessageSize);
		}
		if (mediaGroups.size() == 0) {
			Logger.logError("ChatRepository", "mediaGroupsList is empty after this happened:" + debugLog);
		}
		Collections.reverse(mediaGroups);
		return mediaGroups;
	}

	private String blockAddress(String address) {
		String blockedAddress = "";
		try {
			if (TextUtils.isEmpty(address)) {
				return "";
			}
			// Same fallback as for thread contacts; "" means nothing was blocked.
			String normalized = StringUtils.normalizePhoneNumber(context, address);
			if (normalized != null) {
				address = normalized;
			}
			if (address != null) {
				SharedPreferenceManagerBase.getInstance(context).blockNumber(address);
				blockedAddress = address;
			}
		} catch (Exception ignored) {
		}
		return blockedAddress;
	}

	private Boolean disableMessageThread(long threadId) {
		SharedPreferenceManagerBase.getInstance(context).setMessageThread(threadId, false);
		return Boolean.TRUE;
	}

	// 2: thread is in the marked list, 1: thread has a spam entry, 0: neither
	private Integer getThreadMarkType(long threadId) {
		SharedPreferenceManagerBase preferences = SharedPreferenceManagerBase.getInstance(context);
		if (preferences != null) {
			String[] markedThreadIds = preferences.getMarkedThreadIds();
			// The marked list is checked first, so a thread that is both marked and has a spam
			// entry reports 2.
			if (markedThreadIds != null && Arrays.asList(markedThreadIds).contains(String.valueOf(threadId))) {
				return 2;
			}
			// Blocks on the DAO read and scans every spam entry.
			List spamEntries = (List) contactStore.getAll().blockingGet();
			if (spamEntries != null) {
				for (SpamEntry entry : (List<SpamEntry>) spamEntries) {
					if (threadId == entry.threadId) {
						return 1;
					}
				}
			}
		}
		return 0;
	}

	private Boolean markThread(long threadId) {
		SharedPreferenceManagerBase.getInstance(getContext()).addMarkedThread("" + threadId);
		return Boolean.TRUE;
	}

	public Observable loadContactMessages(ContactModel[] contactModel, List map) {

		// defer builds the source only on subscription, so each subscriber gets a fresh load.
		return Observable.defer(() -> createContactCallback(contactModel, map));
	}

	public Observable loadThreadMessages(long threadId, String[] addresses) {
		return Observable.defer(() -> createCallbackForIds(threadId, addresses));
	}

	public void markBusy() {
		busy = true;
	}

	private static void notifyChecked(Reference messagingPresenter) {
		((ChatPresenterBase) messagingPresenter.get()).checkMessageStatuses(true);
	}

	public void connectTyping(ThreadModel thread, final WeakReference messagingPresenter) {
		// Any previous socket is closed before a new one is opened, so at most one typing socket
		// is kept.
		closeSocket();
		closing = false;
		String err = null;
		// Each failed check overwrites err, so the last failing check is the reason given.
		boolean typeEnabled = SharedPreferenceManagerBase.getInstance(context).isTi();
		if (!typeEnabled) {
			err = "Typing indicator is disabled";
		}
		if (thread == null) {
			err = "Thread is null";
		}
		String threadPhoneNumber = thread == null ? null : thread.getThreadIdentifier(context, thread.getInternationalPhone(context));
		if (thread != null && threadPhoneNumber == null) {
			err = "Thread phone number is not valid";
		}
		String userPhone = StringUtils.getPhoneNumber2(context);
		if (userPhone != null && userPhone.equals(threadPhoneNumber)) {
			err = "Texting to self";
		}
		if (err != null) {
			if (messageCallback != null) {
				// 1000 is the WebSocket normal-closure code.
				messageCallback.close(1000, err);
			}
			return;
		}
		String pkgName = null;
		try {
			pkgName = context.getPackageName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (pkgName == null) {
			return;
		}

		Request request = new Request.Builder()
				.url("wss://typing.chatservice.example")
				.addHeader("origin", pkgName)
				.build();

		try {
			messageCallback = httpClient.newWebSocket(request, new WebSocketListener() {
				private void sendAuthPayload(final ThreadModel thread, final WebSocket callback) {
					if (context == null) {
						return;
					}

					String userPhone = StringUtils.getPhoneNumber2(context);
					if (userPhone == null) {
						return;
					}

					String orefAuth = RcsDatabaseHelper.getInstance(context).getAuthByPhone(userPhone);

					JsonObject jsonData = new JsonObject();
					JsonArray auth = new JsonArray();
					auth.add(userPhone);
					auth.add(orefAuth);

					String tPayload = "";
					String[] tContacts;
					if (thread.getContacts() != null && thread.getContacts().size() > 0) {
						tContacts = new String[thread.getContacts().size() + 1];
						for (int i = 0; i < thread.getContacts().size(); i++) {
							ContactModel contact = thread.getContacts().get(i);
							tContacts[i] = StringUtils.normalizePhoneNumber(context, contact.getPhoneNumber());
						}
						// The user's own number is added as the last participant before sorting.
						tContacts[tContacts.length - 1] = userPhone;
					} else {
						tContacts = new String[2];
						tContacts[0] = userPhone;
						tContacts[1] = StringUtils.normalizePhoneNumber(context, thread.getPhoneNumber());
					}

					// Sorting makes the identifier independent of participant order, e.g. {"+2",
					// "+1"} joins to "+1+2".
					Arrays.sort(tContacts);
					for (String pn : tContacts) {
						tPayload += pn;
					}

					jsonData.addProperty("t", tPayload);
					jsonData.add("a", auth);
					callback.send(jsonData.toString());
				}

				@Override
				public void onOpen(WebSocket webSocket, Response response) {
					setInBatch(ChatRepository.this, false);
					super.onOpen(webSocket, response);

				}

				@Override
				public void onMessage(WebSocket webSocket, String text) {
					super.onMessage(webSocket, text);
					setInBatch(ChatRepository.this, false);

					String message = text;
					if ("0".equals(message)) {
						// A "0" from the server is answered with the auth payload off the socket
						// callback thread.
						StringUtils.runAsync(() -> sendAuthPayload(thread, webSocket));
					} else if ("1".equals(message)) {
						// Once the presenter is gone, the socket is closed and nothing more is
						// reported.
						if (messagingPresenter == null || messagingPresenter.get() == null) {
							closeSocket();
							releaseScheduler();
							return;
						} else if (messagingPresenter != null && messagingPresenter.get() != null && !((ChatPresenterBase) messagingPresenter.get()).isPaused()) {
							long oTime = SharedPreferenceManagerBase.getInstance(context).getOTime();
							// -1 is treated as no offset.
							if (oTime == -1) {
								oTime = 0;
							}
							RcsDatabaseHelper rDb = RcsDatabaseHelper.getInstance(context);
							long curTime = System.currentTimeMillis();
							if (thread == null || thread.getPhoneNumber() == null || thread.getContacts().size() <= 0) {
								return;
							}

							String tPayload = thread.getThreadIdentifier(context, thread.getInternationalPhone(context));
							if (thread.getMessages().size() > 0) {
								MessageModel message1 = thread.getMessages().get(0);
								if (message1.getDate() > 0) {
									// Uses the newest known message time plus 100 ms, or the
									// current time when the thread has no dated message.
									curTime = message1.getDate() + 100;
								}
								rDb.updateSentStatus(tPayload, curTime + oTime);

							}

							Logger.logDebug("ChatRepository", "Typing Indicator: message == 1");
							thread.setLastDelivered(curTime);
							thread.setLastRead(curTime);
							thread.setLastThreadOpen(curTime);

							try {
								if (messagingPresenter == null || messagingPresenter.get() == null) {
									return;
								} else if (messagingPresenter == null || messagingPresenter.get() == null || ((ChatPresenterBase) messagingPresenter.get()).isPaused()) {
									return;
								} else {
									((ChatPresenterBase) messagingPresenter.get()).sendTypingIndicator();
									Completable.fromAction(() -> notifyChecked(messagingPresenter)).subscribeOn(ui.a_2.a()).subscribe();
								}
							} catch (Exception ignored) {

							}
						} else {
							// A paused presenter closes the socket instead of showing typing.
							closeSocket();
							if (message != null) {
								message.isEmpty();
							}
							Logger.logDebug("ChatRepository", "Typing Indicator: message");
						}
					}
				}

				@Override
				public void onMessage(WebSocket webSocket, ByteString bytes) {
					setInBatch(ChatRepository.this, false);
					super.onMessage(webSocket, bytes);

				}

				@Override
				public void onFailure(WebSocket webSocket, Throwable t, Response response) {
					String msgErr = t.getMessage();
					// Flags the failure except when its message is exactly "Socket closed".
					setInBatch(ChatRepository.this, !"Socket closed".equals(msgErr));
					super.onFailure(webSocket, t, response);
				}

				@Override
				public void onClosing(WebSocket webSocket, int code, String reason) {
					setInBatch(ChatRepository.this, false);
					super.onClosing(webSocket, code, reason);
				}

				@Override
				public void onClosed(WebSocket webSocket, int code, String reason) {
					setInBatch(ChatRepository.this, false);
					super.onClosed(webSocket, code, reason);
				}


			});

		} catch (Throwable bugFix) {
			ErrorReporter.logError("ChatRepository", bugFix, "Socket failed");
		}
	}

	public Single enableMessageThreadAsync(long threadId) {
		return Single.fromCallable(() -> enableMessageThread(threadId));
	}

	public Observable loadThreads(List list) {
		return Observable.defer(() -> createThreadsObservable(list));
	}

	public void reconnectTyping(ThreadModel thread, ChatPresenterBase presenter) {
		// Reconnects only while the closing flag is set.
		if (closing) {
			connectTyping(thread, new WeakReference<>(presenter));
		}
	}

	public Single disableMessageThreadAsync(long threadId) {
		return Single.fromCallable(() -> disableMessageThread(threadId));
	}

	public void refreshAsync(int value) {
		StringUtils.executeAsync(() -> refresh(value));
	}

	public Single markThreadAsync(long threadId) {
		return Single.fromCallable(() -> markThread(threadId));
	}

	public Observable loadThread(long threadId) {
		return Observable.defer(() -> createThreadObservable(threadId));
	}

	public Single logInfo() {
		return logAdditionalInfo(context);
	}

	public Single loadMessageList(List list, long id) {
		return Single.defer(() -> deleteMessagesByUri(list, id));
	}

	public boolean isReady() {
		return SharedPreferenceManagerBase.getInstance(context).isTmsEnabled();
	}

	public Single unblockContactAsync(ThreadModel threadModel) {
		// The contact count is read when this method is called, not when the Single is subscribed.
		final boolean singleContact = threadModel != null && threadModel.getContacts().size() == 1;
		return Single.fromCallable(() -> unblockContactNumber(singleContact, threadModel));
	}

	/**
	 * Looks up the subscription of an SMS without one through the IMSI stored with it,
	 * when more than one SIM is present.
	 *
	 * @return true when a subscription was found
	 */
	public boolean resolveSubscriptionId(MessageModel message) {
		// The lookup runs only for an SMS without a subscription that was not already found
		// unmatched, and only with more than one SIM.
		if (message.getSubscriptionId() == -1 && getContext() != null && !ColorUtils.getUnmatchedSimMessageIds(getContext()).contains(message.getId())
				&& SimManager.getInstance().getSimCards() != null && SimManager.getInstance().getSimCards().length > 1) {
			// Queries the content provider, so it must not run on the main thread.
			ThreadGuard.assertBackgroundThread();
			Cursor cursor = null;
			try {
				Uri uri = Uri.withAppendedPath(Uri.parse("content://sms/"), String.valueOf(message.getId()));
				cursor = context.getContentResolver().query(uri, null, null, null, null);
			} catch (SQLiteException | NullPointerException | IllegalStateException ignored) {
			}
			if (cursor != null && cursor.moveToFirst()) {
				try {
					String imsi = cursor.getString(cursor.getColumnIndexOrThrow("sim_imsi"));
					for (SimInfo sim : SimManager.getInstance().getSimCards()) {
						if (sim.getImsi().equals(imsi)) {
							// When several SIMs share the IMSI, the last match wins.
							message.setSubscriptionId(sim.getSubscriptionId());
						}
					}
					if (message.getSubscriptionId() != -1) {
						cursor.close();
						return true;
					}
					// The message id is remembered so that an SMS with no matching SIM is not
					// looked up again. A missing sim_imsi column throws before this line, so such
					// a message is not remembered.
					ColorUtils.addUnmatchedSimMessageId(getContext(), message.getId());
				} catch (Exception ignored) {
				}
				cursor.close();
			} else if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

	public void toggleAsync(int value, boolean enabled) {
		StringUtils.executeAsync(() -> toggle(enabled, value));
	}

	public Single unblockNumberAsync(String str) {
		return Single.fromCallable(() -> normalizeAndSaveAddress(str));
	}

	public Observable loadRecipients(String[] addresses) {
		return Observable.defer(() -> createRecipientsObserver(addresses));
	}

	static class SenderInfo {
		long threadId;
		String phoneNumber;
	}

	public static class RecipientSummary {
		private final ArrayList contacts;
		private final HashSet phoneNumbers;
		private String addresses = "";
		private String title = "";

		public RecipientSummary(ContactModel[] contactModel, String address) {
			contacts = new ArrayList();
			phoneNumbers = new HashSet();
			for (int i = 0; i < contactModel.length; i++) {
				// The contact whose number equals address is left out of contacts, numbers and
				// addresses.
				if (address == null || !address.equals(contactModel[i].getPhoneNumber())) {
					if (i != 0) {
						addresses += " ";
					} else {
						// The title is built only from the contact at index 0 and counts all the
						// others, e.g. Ann, Bob, Cy give "Ann + 2". If that contact is left out,
						// the title stays empty.
						title += (contactModel[i].getDisplayName() + " + " + (contactModel.length - 1));
					}
					// Addresses hold digits only, separated by spaces.
					addresses += StringUtils.stripToDigits(contactModel[i].getPhoneNumber());
					contacts.add(contactModel[i]);
					phoneNumbers.add(contactModel[i].getPhoneNumber());
				}
			}
		}

		public String getTitle() {
			return title;
		}

		public ArrayList getContacts() {
			return contacts;
		}

		public String getAddresses() {
			return addresses;
		}

		public HashSet getPhoneNumbers() {
			return phoneNumbers;
		}
	}

}
