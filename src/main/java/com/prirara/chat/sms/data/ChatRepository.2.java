package com.prirara.chat.sms.data;

import prefs.ContactCache;
import prefs.ScheduledMessageStore;
import app.messaging.SharedPreferenceManagerBase;
import stream.EmitterSource;
import stream.ResultObserver;
import stream.ThreadEmitter;

import app.dao.mixeddb.PendingMessageDao;
import app.dao.mixeddb.SpamEntryDao;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import com.prirara.chat.sms.common.ContactConflictException;
import com.prirara.chat.sms.data.threadrepository.BaseThreadRepository;
import com.prirara.chat.sms.domain.entities.models.ContactModel;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.entities.models.MmsModel;
import com.prirara.chat.sms.domain.entities.models.ScheduleModel;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;
import com.prirara.chat.sms.domain.entities.persistance.mixeddb.SpamEntry;
import app.video.VideoCompressor;
import app.imagecompress.ImageCompressor;
import app.core.MediaDimensions;
import app.core.ErrorReporter;
import core.StringUtils;
import app.utils.Logger;
import app.utils.MChatPreferences;
import utils.UriUtils;
import event.AppEvent;
import logging.DebugLog;
import messaging.model.MessageContent;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChatRepository extends BaseThreadRepository {

  private Context context;
  private PendingMessageDao messageSender;
  private List pendingMessages;
  private SpamEntryDao contactStore;
  private com.bumptech.glide.k_2 requestManager;
  private boolean busy;

  private boolean tutorialShown;
  private boolean delivered;
  private boolean autoDownloadMms;
  private String lastAddress;
  private int pageSize;
  private int pageCount;
  private int sendDelay;
  private int batchSize;
  private boolean cancelled;

  static class SenderInfo {
    long threadId;
    String phoneNumber;
  }

  public static class GroupRecipients {
    private String addresses = "";
    private String title = "";
    private final ArrayList<ContactModel> contacts = new ArrayList<>();
    private final HashSet<String> phoneNumbers = new HashSet<>();

    // Collects all participants except the one whose number equals ownNumber
    public GroupRecipients(ContactModel[] models, String ownNumber) {
      for (int i = 0; i < models.length; i++) {
        if (ownNumber == null || !ownNumber.equals(models[i].getPhoneNumber())) {
          // Entries after index 0 are preceded by a space. The title comes from models[0] only and
          // counts every other model, including an excluded own number. With three models it reads
          // "<name> + 2".
          if (i != 0) {
            addresses = addresses + " ";
          } else {
            title = title + models[i].getDisplayName() + " + " + (models.length - 1);
          }
          addresses = addresses + StringUtils.stripToDigits(models[i].getPhoneNumber());
          contacts.add(models[i]);
          phoneNumbers.add(models[i].getPhoneNumber());
        }
      }
    }

    public String getTitle() {
      return title;
    }

    public ArrayList<ContactModel> getContacts() {
      return contacts;
    }

    public String getAddresses() {
      return addresses;
    }

    public HashSet<String> getPhoneNumbers() {
      return phoneNumbers;
    }
  }

  /**
   * Returns the bytes to attach, or null when processing fails or audio is too large. vCard and
   * audio are read unchanged, video and GIF go through their compressors, and every other type
   * goes through image compression. Only a video failure is reported to the observer.
   */
  private static byte[] compressAttachment(Context context, com.bumptech.glide.k_2 requestManager, StringBuilder logBuffer, ResultObserver observer, int mmsMaxSize, String mimeType, String path) {
    byte[] processedData = null;
    // set for images and unknown types, which go through the MMS part compression below
    boolean compressAsPart = false;
    boolean unknownMimeType = false;
    // Only the vCard match ignores case; the audio and video checks use substring matching, and
    // the image list requires exact lower-case types.
    if (mimeType != null && mimeType.equalsIgnoreCase("text/x-vCard")) {
      appendLogLine(logBuffer, mimeType);
      processedData = StringUtils.readUriBytes(context, path);
      return processedData;
    } else if (mimeType != null && mimeType.contains("audio")) {
      appendLogLine(logBuffer, mimeType);
      processedData = StringUtils.readUriBytes(context, path);

      // Audio exactly equal to mmsMaxSize is also rejected.
      if (processedData.length >= mmsMaxSize) {
        appendLogLine(logBuffer, "audio file is too large");
        return null;
      } else {
        return processedData;
      }
    }

    if (mimeType != null && mimeType.contains("video")) {
      try {
        appendLogLine(logBuffer, mimeType);
        processedData = new VideoCompressor().compress(context, requestManager, path, mmsMaxSize, logBuffer);
        appendLogLine(logBuffer, "compression complete at " + System.currentTimeMillis());
      } catch (Exception ex) {
        appendLogLine(logBuffer, ex.getLocalizedMessage());
        if (observer != null) observer.onError(ex);
      }
    } else if (mimeType != null && mimeType.equals("image/gif")) {
      appendLogLine(logBuffer, mimeType);
      processedData = ImageCompressor.compressGif(context, requestManager, path, mmsMaxSize, logBuffer);
      appendLogLine(logBuffer, "compression complete at " + System.currentTimeMillis());

    } else if (mimeType != null && (mimeType.equals("image/jpeg") || mimeType.equals("image/jpg") || mimeType.equals("image/heic") || mimeType.equals("image/png") || mimeType.equals("image/webp"))) {
      compressAsPart = true;
    } else {
      compressAsPart = true;
      unknownMimeType = true;
    }

    if (compressAsPart) {
      try {
        // Parts already stored as MMS parts are compressed by their part path; any other path is
        // parsed as a Uri.
        if (path.startsWith("content://mms/part/")) {
          appendLogLine(logBuffer, mimeType);
          processedData = ImageCompressor.compressBitmap(context, path, mimeType, mmsMaxSize, logBuffer);
          appendLogLine(logBuffer, "MMS Part compression complete at " + System.currentTimeMillis());
        } else {
          appendLogLine(logBuffer, mimeType);
          processedData = ImageCompressor.compressUri(context, Uri.parse(path), mimeType, mmsMaxSize, logBuffer);
          appendLogLine(logBuffer, "MMS Part compression complete at " + System.currentTimeMillis());
        }

        if (unknownMimeType) {
          if (processedData == null) {
            logMessage(logBuffer, "MMS Part compression failed with unknown Mime type: " + mimeType + " returns null object");
          } else {
            logMessage(logBuffer, "MMS Part compression succeeded with unknown Mime type: " + mimeType + " is not handled");
          }
        }
      } catch (Exception ex) {
        String errorMessage = ex.getLocalizedMessage();
        if (unknownMimeType) {
          logMessage(logBuffer, "MMS Part compression failed with unknown Mime type: " + mimeType + " is not handled: " + errorMessage);
        } else {
          logMessage(logBuffer, "MMS Part compression failed: " + errorMessage);
        }
      }
    }
    return processedData;
  }

  private EmitterSource createThreadSource(ThreadModel thread) {
    return new ThreadSource(thread);
  }

  /**
   * Sets the same type value that markAsFailed writes. The event is posted only for messages that
   * belong to a thread, meaning an id other than -1.
   */
  public static void markMmsLimitExceeded(MessageModel message) {
    message.setMessageType(5);
    if (message.getThreadId() != -1L) {
      StringUtils.postEvent(new AppEvent(message, AppEvent.Type.MMS_LIMIT_EXCEEDED));
    }
  }

  /**
   * An empty list yields null rather than an empty array.
   */
  private ContactModel[] toContactArray(List list) {
    if (list.size() == 0) {
      return null;
    }
    return (ContactModel[]) list.toArray(new ContactModel[list.size()]);
  }

  /**
   * Throws ContactConflictException when the number with and without a leading "+" normalizes to
   * two different non-empty addresses. Names are passed only when both are known. If the digits or
   * the normalized form are empty, the raw number is used as the address.
   */
  private ThreadModel createThreadForNumber(String phoneNumber) throws ContactConflictException {
    String digits = StringUtils.stripToDigits(phoneNumber);
    String address;
    if (digits != null && !digits.isEmpty() && (address = StringUtils.normalizePhoneNumber(context, digits)) != null && !address.isEmpty()) {
      // the number with a leading "+" may resolve to a different contact
      if (!address.equals(phoneNumber) && !address.equals("+" + phoneNumber)) {
        String prefixedNumber = "+" + phoneNumber;
        String prefixedAddress = StringUtils.normalizePhoneNumber(context, prefixedNumber);
        if (prefixedAddress != null && !prefixedAddress.isEmpty() && !prefixedAddress.equals(address)) {
          String[] numbers = {address, prefixedAddress};
          String firstName = ContactCache.getInstance().getContactName(StringUtils.toLookupKey(address));
          String secondName = ContactCache.getInstance().getContactName(StringUtils.toLookupKey(prefixedAddress));
          String[] names = firstName != null && secondName != null ? new String[]{firstName, secondName} : null;
          throw new ContactConflictException(numbers, names);
        }
      }
    } else {
      address = phoneNumber;
    }
    long threadId = BaseThreadRepository.getThreadId(context, address);
    // A negative thread id from the provider means no thread can be used, so this fails instead of
    // building a thread.
    if (threadId < 0L) {
      throw new IllegalArgumentException("Can not create thread");
    }
    ThreadModel thread = new ThreadModel(threadId);
    thread.setPhoneNumber(address);
    ContactModel contact = new ContactModel();
    contact.setPhoneNumber(address);
    // Contact details are fetched only when this check on READ_CONTACTS returns 0. The lookup uses
    // the raw number, not the normalized address. Index 0 holds the name, 1 the contact URI and an
    // optional index 2 the lookup key.
    if (androidx.core.content.a_2.a(context, "android.permission.READ_CONTACTS") == 0) {
      String[] contactDetails = BaseThreadRepository.getContactDetails(context, phoneNumber);
      if (contactDetails.length >= 2) {
        String displayName = contactDetails[0];
        if (displayName != null) {
          contact.setDisplayName(displayName);
          thread.setAddress(contactDetails[0]);
        } else {
          thread.setAddress(address);
        }
        String contactUri = contactDetails[1];
        if (contactUri != null) {
          contact.setContactUri(contactUri);
          thread.setContactUri(contactDetails[1]);
        }
        if (contactDetails.length > 2) {
          String lookupKey = contactDetails[2];
          if (lookupKey != null) {
            contact.setLookupKey(lookupKey);
          }
        }
      }
    }
    thread.addContacts(contact);
    return thread;
  }

  // Load SMS, MMS from Thread
  private static void emitThreadMessages(
          ThreadModel thread,
          ThreadEmitter emitter
  ) throws InterruptedException {
    List<MessageModel> messages = null;
    int count = 0;
    int initialCount = thread.getMessages().size();
    // if there are already messages, serve them immediately, so ui is not blocking on loading all the messages
    if (initialCount != 0) {
      // clone the list to avoid ConcurrentModificationException when messages are still being loaded
      for (MessageModel cached : new ArrayList<>(thread.getMessages())) {
        String aid = cached != null ? cached.getId() : "null";
        emitter.onNext(cached);
        DebugLog.log("[getThreadMessage - emitter.onNext] %s", aid);
      }
    }
    // while the thread is still loading, poll every 10ms and serve newly loaded messages
    while (thread.getLoadingStatus() != 2) {
      messages = new ArrayList<>(thread.getMessages());
      count = messages.size();
      String aid = "null";
      // Emits by index from the last count seen, so this only works while the thread appends
      // messages at the end; an insert before initialCount would be skipped and shift later ones.
      for (int i = initialCount; i < count; i ++) {
        aid = messages.get(i) != null ? messages.get(i).getId() : "null";
        emitter.onNext(messages.get(i));
        DebugLog.log("[getThreadMessage - emitter.onNext] %s", aid);
      }
      initialCount = count;
      // An interrupt here propagates out of the method before onComplete is sent.
      Thread.sleep(10);
    }
    // serve messages that are loaded same time as thread status changed
    messages = new ArrayList<>(thread.getMessages());
    count = messages.size();
    String aid = "null";
    for (int i = initialCount; i < count; i ++) {
      aid = messages.get(i) != null ? messages.get(i).getId() : "null";
      emitter.onNext(messages.get(i));
      DebugLog.log("[getThreadMessage - emitter.onNext] %s", aid);
    }
    DebugLog.log("[getThreadMessage - emitter.onComplete]");
    emitter.onComplete();
  }

  private void subscribeThreadMessages(ThreadModel thread, ThreadEmitter emitter) {
    getThreadMessages(thread).subscribe(new ThreadMessageRelay(this, emitter));
  }

  private static long getContentSize(Context context, MessageContent mediaResource) {
    long contentSize = StringUtils.getFileSize(context, mediaResource.getContent());
    return contentSize > 0 ? contentSize : 10240L;  //by default just take 10KB here
  }

  private EmitterSource createPassiveThreadSource(ThreadModel thread) {
    return new ThreadSource(thread, false);
  }

  private long getContentSize(MessageContent mediaResource) {
    long contentSize = StringUtils.getFileSize(getContext(), mediaResource.getContent());
    return contentSize > 0 ? contentSize : 10240L;  //by default just take 10KB here
  }

  private void markAsFailed(boolean isMms, int messageId) {
    Uri uri;
    ContentValues contentValues = new ContentValues();
    Integer failedType = 5;
    if (isMms) {
      uri = Telephony.Mms.CONTENT_URI;
      contentValues.put(Telephony.Mms.MESSAGE_BOX, failedType);
    } else {
      uri = Telephony.Sms.CONTENT_URI;
      contentValues.put(Telephony.Sms.TYPE, failedType);
    }
    try {
      // _ID is the same column name for SMS and MMS rows, so one selection serves both tables.
      final String WHERE_ID = Telephony.Mms._ID + " = ?";
      // Update failures are only printed; the row keeps its previous type.
      context.getContentResolver().update(uri, contentValues, WHERE_ID, new String[]{"" + messageId});
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private static MessageModel createMmsPartMessage(Context context, MessageContent mediaResource, MessageModel message, String text, int partCount, int position) {
    String content = mediaResource.getContent();
    String mimeType = (String) StringUtils.getMimeTypeResult(context, content).getValue();
    MmsModel mmsModel = new MmsModel();
    mmsModel.setMimeType(mimeType);
    mmsModel.setContentId(mediaResource.getContentId());
    // Any existing "ts" parameter is removed first, so the URI carries exactly one timestamp set
    // to now.
    mmsModel.setContentUri(UriUtils.setQueryParameter(UriUtils.removeQueryParameter(content, "ts"), "ts", System.currentTimeMillis()));
    // Parts are numbered in reverse, and a text part takes the first index. Example: with 3 parts
    // and text, position 0 gets index 3 and position 2 gets index 1. Only the last position keeps
    // its date visible.
    int lastPosition = partCount - 1;
    boolean hideDate = position != lastPosition;
    int reversedIndex = lastPosition - position;
    // a text part takes the first index
    int index = text != null && !text.isEmpty() ? reversedIndex + 1 : reversedIndex;
    message.addMmsPart(mmsModel);
    MessageModel partMessage = new MessageModel(message, mmsModel).cast();
    partMessage.setIndex(index);
    partMessage.hideDate(hideDate);
    return partMessage;
  }

  private EmitterSource createAddressesSource(String[] addresses) {
    return new AddressesSource(addresses);
  }

  /**
   * Returns null when there are neither contacts nor a thread phone number, or when every number
   * resolves to empty. The own number is skipped, and if that leaves nothing, the thread's phone
   * number is used instead.
   */
  private SenderInfo resolveThreadInfo(ThreadModel thread) {
    SenderInfo result = null;
    String myPhoneNumber = StringUtils.getOwnPhoneNumber(context);
    if (thread.getContacts() != null && thread.getContacts().size() > 0) {
      Set<String> recipients = new HashSet<>();
      String formattedNumber = "";
      String contactPhone = null;
      for (ContactModel aC : thread.getContacts()) {
        contactPhone = aC.getPhoneNumber();
        if (myPhoneNumber != null && myPhoneNumber.equals(contactPhone)) {
          continue;
        }
        recipients.add(contactPhone);
        if (!formattedNumber.isEmpty()) {
          formattedNumber += " ";
        }
        formattedNumber += StringUtils.stripToDigits(contactPhone);
        try {
          String normalizedNumber = StringUtils.normalizePhoneNumber(context, formattedNumber);
          if (normalizedNumber != null && !normalizedNumber.isEmpty()) {
            formattedNumber = normalizedNumber;
          }
          if (formattedNumber != null) {
            Logger.logInfo("ChatRepository", "Thread Info: Contact: " + StringUtils.maskCode(formattedNumber));
          } else {
            Logger.logInfo("ChatRepository", "Thread Info: Contact: null");
          }
        } catch (Exception e) {
          // lookup failures are ignored
        }
      }
      // A mismatch here is only logged and reported; the result is still built.
      if (recipients.size() == 1) {
        if (contactPhone != null && thread.getPhoneNumber() != null && !PhoneNumberUtils.compare(contactPhone, thread.getPhoneNumber())) {
          Logger.logError("CompareError", thread.getPhoneNumber() + " " + contactPhone);
          ErrorReporter.logException("ChatRepository", new Throwable("Phone numbers don't match"));
        }
      }
      if (TextUtils.isEmpty(formattedNumber)) {
        if (thread.getPhoneNumber() != null) {
          formattedNumber = StringUtils.stripToDigits(thread.getPhoneNumber());
          try {
            String normalizedNumber = StringUtils.normalizePhoneNumber(context, formattedNumber);
            if (normalizedNumber != null && !normalizedNumber.isEmpty()) {
              formattedNumber = normalizedNumber;
            }
            if (formattedNumber != null) {
              Logger.logInfo("ChatRepository", "Thread Info: Contact: " + StringUtils.maskCode(formattedNumber));
            } else {
              Logger.logError("ChatRepository", "Thread Info: Contact: null");
            }
          } catch (Exception e) {
            // lookup failures are ignored
          }
          if (!TextUtils.isEmpty(formattedNumber)) {
            result = new SenderInfo();
            result.threadId = thread.getThreadId();
            result.phoneNumber = formattedNumber;
            Logger.logInfo("ChatRepository", "CoreMessage: From contacts");
          }
        }
      } else {
        result = new SenderInfo();
        result.threadId = thread.getThreadId();
        result.phoneNumber = formattedNumber;
      }
    } else if (thread.getPhoneNumber() != null) {
      String formattedNumber = StringUtils.stripToDigits(thread.getPhoneNumber());
      try {
        String normalizedNumber = StringUtils.normalizePhoneNumber(context, formattedNumber);
        if (normalizedNumber != null && !normalizedNumber.isEmpty()) {
          formattedNumber = normalizedNumber;
        }
        if (formattedNumber != null) {
          Logger.logInfo("ChatRepository", "Thread Info: Contact: " + StringUtils.maskCode(formattedNumber));
        } else {
          Logger.logInfo("ChatRepository", "Thread Info: Contact: null");
        }
      } catch (Exception e) {
        // lookup failures are ignored
      }
      if (!TextUtils.isEmpty(formattedNumber)) {
        result = new SenderInfo();
        result.threadId = thread.getThreadId();
        result.phoneNumber = formattedNumber;
        Logger.logInfo("ChatRepository", "CoreMessage: From phone number");
      }
    }
    return result;
  }

  private void markThreadAsRead(long threadId) {
    markAllAsRead(context, "" + threadId);
  }

  private Boolean markThreadAsSpam(ThreadModel thread) {
    String threadID = null;
    if (thread.getContacts() != null && thread.getContacts().size() == 1) {
      ContactModel contact = thread.getContacts().get(0);
      if (contact != null) {
        if (!TextUtils.isEmpty(contact.getPhoneNumber()))
          threadID = contact.getPhoneNumber();
      }
    }
    // A single contact's number is passed as a hint; with several contacts the hint is null. The
    // spam entry is written and the archive flag removed only when an identifier is found, yet
    // true is returned either way.
    threadID = thread.getThreadIdentifier(context, threadID);
    if (threadID != null) {
      SpamEntry spamEntry = new SpamEntry();
      spamEntry.threadId = thread.getThreadId();
      spamEntry.phone = threadID;
      spamEntry.createdDate = System.currentTimeMillis();
      spamEntry.deleted = false;
      contactStore.insert(spamEntry);
      SharedPreferenceManagerBase.getInstance(context).removeArchive("" + thread.getThreadId());
    }
    return true;
  }

  private void deleteMessage(MessageModel messageModel) {
    // Only messages already flagged as deleted are removed from the provider.
    if (messageModel.getMessageDeleted()) {
      try {
        Uri.Builder builder = messageModel.isMms() ? Telephony.Mms.CONTENT_URI.buildUpon() : Telephony.Sms.CONTENT_URI.buildUpon();
        builder.appendPath("" + messageModel.getMessageId());
        Uri deleteUri = builder.build();
        // The deleted URI is saved only after the provider delete call returns without an
        // exception.
        context.getContentResolver().delete(deleteUri, null, null);
        MChatPreferences.getInstance(context).saveDeletedUri(deleteUri.toString());
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Returns an estimated byte size after scaling the shorter side down to targetWidth. Example: a
   * 4000x3000 image of 6,000,000 bytes with targetWidth 1000 gives 0.5 bytes per pixel and a scale
   * of 3, so about 1333 * 1000 * 0.5 ≈ 666,667. Audio and vCard count as a flat 100, while an
   * unknown mime type or zero width yields 0.
   */
  private double estimateCompressedSize(MessageContent mediaResource, int targetWidth) {
    double duration = 0;
    if (mediaResource.getMimeType() == null) {
      Logger.logInfo("ChatRepository", "Unknown mime type for media: " + (mediaResource.getContent() == null ? "unknown URI" : mediaResource.getContent()));
      ErrorReporter.logNonCrashWithTag("ChatRepository", "Unknown mime type for media");
      return 0;
    } else if (mediaResource.getMimeType().contains("audio")
            || mediaResource.getMimeType().equalsIgnoreCase("text/x-vCard")) {
      duration = 100;
    } else {
      MediaDimensions dimension = MediaDimensions.from(requestManager, mediaResource);
      float mSize = dimension.getSize();
      float mWidth = dimension.getWidth();
      float mHeight = dimension.getHeight();

      if (mWidth > 0) {
        Logger.logDebug("SEND - ChatRepository", "Width : " + mWidth + " | Height : " + mHeight + " | Size : " + mSize);
        float densityUnit = mSize / mWidth / mHeight;
        float minSize = Math.min(mWidth, mHeight);
        float maxSize = Math.max(mWidth, mHeight);
        float scaleFactor = minSize > targetWidth ? minSize / targetWidth : 1;
        duration = maxSize / scaleFactor * (minSize / scaleFactor) * densityUnit;

      } else {
        Logger.logError("SEND - ChatRepository", "firstFrame was null.");
      }
    }
    return duration;
  }

  private Boolean setArchived(long threadId) {
    SharedPreferenceManagerBase.getInstance(context).setArchive(threadId, true);
    return true;
  }

  /**
   * The model carries messageId, while parts are matched by mmsId in the part table's message id
   * column.
   */
  private MessageModel loadMessageWithParts(long messageId, int mmsId) {
    MessageModel messageModel = new MessageModel(messageId);
    Cursor cursor = null;

    try {
      Uri.Builder builder = Telephony.Mms.CONTENT_URI.buildUpon();
      builder.appendPath("part");
      String selection = Telephony.Mms.Part.MSG_ID + "=?";
      String[] selectionArgs = {"" + mmsId};
      cursor = context.getContentResolver().query(builder.build(), null, selection, selectionArgs, null);

      if (cursor == null || !cursor.moveToFirst()) {
        return messageModel;
      }

      // Displayable parts are inserted at index 0, so getMmsParts ends up in the reverse of cursor
      // order. Rows without an id or content type are dropped silently.
      do {
        String cid = cursor.getString(cursor.getColumnIndexOrThrow(Telephony.Mms.Part._ID));
        String ct = cursor.getString(cursor.getColumnIndexOrThrow(Telephony.Mms.Part.CONTENT_TYPE));
        String contentId = cursor.getString(cursor.getColumnIndexOrThrow(Telephony.Mms.Part.CONTENT_ID));
        if (cid == null || ct == null) {
          continue;
        }
        MmsModel mmsModel = new MmsModel();
        mmsModel.setContentId(contentId);
        mmsModel.setContentUri("content://mms/part/" + cid);
        mmsModel.setMimeType(ct);
        if (ct.equals("text/plain")) {
          // Text is read through the part file when _data is set, falling back to the TEXT column
          // when that gives nothing.
          String data = cursor.getString(cursor.getColumnIndexOrThrow(Telephony.Mms.Part._DATA));
          if (data != null) {
            mmsModel.setContentText(context);
          }
          if (mmsModel.getContentText() == null || mmsModel.getContentText().isEmpty()) {
            mmsModel.setContentText(cursor.getString(cursor.getColumnIndexOrThrow(Telephony.Mms.Part.TEXT)));
          }
        }
        if (ct.contains("image") || ct.contains("video") || ct.contains("text") || ct.contains("audio")) {
          messageModel.getMmsParts().add(0, mmsModel);
          continue;
        }

        // SMIL layout parts are neither shown nor reported as skipped
        if (ct.contains("smil")) {
          continue;
        }

        // Any type not shown and not SMIL is recorded so callers can tell that content was left
        // out.
        messageModel.getSkippedMms().add(ct);
      } while (cursor.moveToNext());
    } finally {
      // The cursor is closed on every path, including the early return for an empty result.
      if (cursor != null)
        cursor.close();
    }

    return messageModel;
  }

  private Boolean loadSettings() {
    SharedPreferenceManagerBase sharedPreferenceManager = SharedPreferenceManagerBase.getInstance(context);
    tutorialShown = sharedPreferenceManager.isTutorialShown();
    busy = sharedPreferenceManager.isInstabugShown();
    batchSize = sharedPreferenceManager.getTutorialPosition();
    cancelled = sharedPreferenceManager.isGroupMessagesEnabled();
    delivered = sharedPreferenceManager.isSendingSoundEnabled();
    pageSize = sharedPreferenceManager.getNotificationMode();
    pageCount = sharedPreferenceManager.getFontSize();
    sendDelay = sharedPreferenceManager.getSendDelay();
    autoDownloadMms = sharedPreferenceManager.isMSEnabled();
    lastAddress = sharedPreferenceManager.getSelectedDefaultMessage();
    // Copied into a new list so later changes here do not touch the returned collection.
    pendingMessages = new ArrayList<>(sharedPreferenceManager.getDeletedMessageStrings());
    return true;
  }

  private void saveSignature(String signatureUuid) {
    SharedPreferenceManagerBase.getInstance(context).removeChatTemplate(signatureUuid);
  }

  private ThreadModel createThreadForContacts(ArrayList contacts) {
    // Duplicate numbers collapse for the thread lookup, but every contact, duplicates included, is
    // added to the thread.
    Set<String> phoneNumbers = new HashSet<>();
    for (int i = 0; i < contacts.size(); i++) {
      phoneNumbers.add(((ContactModel) contacts.get(i)).getPhoneNumber());
    }
    long threadId = BaseThreadRepository.getThreadId(context, phoneNumbers);
    ThreadModel thread = new ThreadModel(threadId);
    thread.getContacts().addAll(contacts);
    return thread;
  }

  private void setThreadMuted(long threadId, boolean isGroup) {
    SharedPreferenceManagerBase.getInstance(context).setGroupStatus(threadId, isGroup);
  }

  private void setSubscription(int notificationMode) {
    SharedPreferenceManagerBase.getInstance(context).setNotificationMode(notificationMode);
  }

  private void saveScheduledMessage(MessageModel message, boolean includeParts, ScheduledMessageStore store, ScheduleModel schedule) {
    // The subscription id must be set before serializing so that it is stored in the JSON.
    if (getSubscriptionInfo() != null) {
      message.setSubscriptionId(getSubscriptionInfo().getSubscriptionId());
    }
    com.google.gson.j_2 jsonObject = message.getJsonObject(includeParts, null);
    // The message is stored before its alarm is scheduled under the same thread and message ids.
    store.saveMessage(message.getThreadId(), message.getMessageId(), jsonObject);
    scheduleAlarm(message.getThreadId(), message.getMessageId(), schedule.getScheduledDate());
  }

}
