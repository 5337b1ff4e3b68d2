/*
 * Inserts an incoming SMS into the system SMS provider and reads the new row back as a
 * MessageModel. It also loads the five newest rows of a conversation, turning each MMS part into
 * its own entry, and saves a status row for an incoming message in a local database. insertSms and
 * loadThreadMessages wrap their subscriber classes in Observable.defer, so the provider work runs
 * only when subscribed. saveMessageSingle wraps insertIncomingMessage in a Single. Thread ids come
 * from getThreadId and contact details from getContactDetails, both inherited from
 * BaseThreadRepository, and every query goes through the stored Context.
 */
package app.messaging;

import androidx.core.content.ContextCompat;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.Single;


import app.dao.mixeddb.SpamEntryDao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;


import com.prirara.chat.sms.data.threadrepository.BaseThreadRepository;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.entities.models.MmsModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.core.RcsDatabaseHelper;
import app.core.StringUtils;

import app.utils.Logger;

public class InsertMessageRepository extends BaseThreadRepository {

  /**
   * Used to read back the inserted SMS row; of these columns only address, body, thread_id, _id,
   * date and type are read.
   */
  public static final String[] PROJECTION_SMS = {"_id", "thread_id", "address", "body", "date", "type", "sub_id"};
  public static final String[] PROJECTION_SMS_BASIC = {"_id", "thread_id", "address", "body", "date", "type"};

  /**
   * Covers both SMS and MMS rows of the mixed conversation provider: transport_type tells them
   * apart, msg_box gives the MMS direction and read drives the unread flag.
   */
  static final String[] PROJECTION_BASIC = {"_id", "thread_id", "address", "body", "date", "type", "read", "transport_type", "ct_cls", "msg_box"};

  /**
   * The long entry is a raw column expression that adds custom_adjusted_date, dividing date by
   * 1000 when its digit count exceeds that of the current Unix time in seconds. For example, when
   * the seconds value has 10 digits, 1700000000000 (13 digits) becomes 1700000000, while a
   * 10-digit value is kept as is. This lets rows stored in milliseconds and rows stored in seconds
   * sort on one scale.
   */
  static final String[] PROJECTION_ADJUSTED_DATE = {"_id", "thread_id", "address", "body",
      "date",
      "date, CASE WHEN length(cast(date as text)) > length(strftime('%s', 'now')) THEN date/1000 ELSE date END AS custom_adjusted_date",
      "type", "read", "transport_type", "ct_cls", "msg_box"};
  private Context context;

  public InsertMessageRepository(Context context) {
    this.context = context;
  }

  /**
   * This repository does no spam filtering, so the base-class hooks get an empty list here and a
   * null DAO below.
   */
  @Override
  protected List getSpamEntriesSynchronously() {
    return new ArrayList<>();
  }

  @Override
  protected SpamEntryDao getSpamDao() {
    return null;
  }

  @Override
  protected Context getContext() {
    return context;
  }

  /**
   * ObservableSource that performs the insert each time it is subscribed and emits one
   * MessageModel built from the stored row.
   */
  class SmsInsertSubscriber implements ObservableSource<MessageModel> {

    private MessageModel message;

    public SmsInsertSubscriber(MessageModel message) {
      this.message = message;
    }

    @Override
    public void subscribe(Observer<? super MessageModel> observer) {
      ContentResolver contentResolver = context.getContentResolver();

      ContentValues contentValues = new ContentValues();

      contentValues.put("address", message.getSenderNumber());
      contentValues.put("body", message.getSmsBody());
      // The model's date is written only to date_sent; the date on the emitted model is taken from
      // the row as it is read back.
      contentValues.put("date_sent", message.getDate());

      // -1 means no thread was found; thread_id is then left out of the insert, and the incoming
      // model keeps its old thread id.
      long threadId = getThreadId(context, message.getSenderNumber());
      if (threadId != -1) {
        contentValues.put("thread_id", threadId);
        message.setThreadId(threadId);
      }

      Uri newMessageUri;
      try {
        newMessageUri = contentResolver.insert(Uri.parse("content://sms/inbox"), contentValues);
      } catch (Exception e) {
        e.printStackTrace();
        // A failed insert ends the stream with that error, and no read-back is attempted.
        observer.onError(e);
        return;
      }

      try {
        // The inserted URI names a single row, so the loop normally runs once. If the cursor is
        // null or empty, the emitted model carries only the thread id given to its constructor.
        Cursor myMessage = context.getContentResolver().query(newMessageUri, PROJECTION_SMS, null,
            null, null);
        MessageModel messageModel = new MessageModel(threadId);
        if (myMessage != null) {
          if (myMessage.moveToFirst()) {
            while (!myMessage.isAfterLast()) {
              messageModel.setSenderNumber(
                  myMessage.getString(myMessage.getColumnIndexOrThrow("address")));
              messageModel.setSmsBody(myMessage.getString(myMessage.getColumnIndexOrThrow("body")));

              try {
                // getLong is tried first; if it throws, the value is read again with getInt.
                messageModel.setThreadId(myMessage.getLong(myMessage.getColumnIndexOrThrow("thread_id")));
              } catch (Exception e) {
                messageModel.setThreadId(myMessage.getInt(myMessage.getColumnIndexOrThrow("thread_id")));
              }

              messageModel.setMessageId(myMessage.getInt(myMessage.getColumnIndexOrThrow("_id")));
              messageModel.setDate(myMessage.getLong(myMessage.getColumnIndexOrThrow("date")));
              messageModel.setMessageType(
                  myMessage.getInt(myMessage.getColumnIndexOrThrow("type")));

              // On this insert path the contact name and image are looked up only when
              // READ_CONTACTS is granted; the conversation loader uses a settings flag instead.
              String readContactPermission = "android.permission.READ_CONTACTS";

              String contactName = null, contactImage = null;
              if (ContextCompat.checkSelfPermission(context, readContactPermission) == PackageManager.PERMISSION_GRANTED) {
                String[] contactPair = getContactDetails(context, messageModel.getSenderNumber());
                if (contactPair.length > 0) {
                  contactName = contactPair[0];
                  messageModel.setPersonName(contactName);
                }

                if (contactPair.length > 1) {
                  contactImage = contactPair[1];
                }
              }

              // An empty image string is treated the same as no image.
              if (contactImage != null && !contactImage.isEmpty()) {
                messageModel.setContactImage(contactImage);
              }

              myMessage.moveToNext();
            }
          }
        }

        if (myMessage != null && !myMessage.isClosed()) {
          myMessage.close();
        }

        // The model is emitted even when no row was read, followed by completion.
        observer.onNext(messageModel);
        observer.onComplete();
      } catch (Exception e) {
        observer.onError(e);
      }
    }
  }

  /**
   * Each subscription builds a new SmsInsertSubscriber, so every subscribe inserts the message
   * again, on whatever thread the subscription runs.
   */
  public Observable<MessageModel> insertSms(MessageModel message) {
    return Observable.defer((Callable<ObservableSource<MessageModel>>) () -> new SmsInsertSubscriber(message));
  }

  /**
   * Static forwarder used from the inner ConversationSubscriber, which passes the enclosing
   * instance explicitly.
   */
  private static MessageModel buildMmsModel(InsertMessageRepository repository,
      long messageThreadId,
      int messageId, int messageType) {
    return repository.queryMmsModel(messageThreadId, messageId, messageType);
  }

  private MessageModel queryMmsModel(long threadId, int mmsId, int messageType) {
    String selectionPart = "mid=?";

    MessageModel mmsMessage = new MessageModel(threadId);
    MmsModel mmsModel;
    Uri partUri = Uri.parse("content://mms/part");

    Cursor cursor = context.getContentResolver().query(partUri, null, selectionPart,
        new String[]{mmsId + ""}, null);

    try {
      if (cursor != null) {
        if (cursor.moveToFirst()) {
          do {
            String partId = cursor.getString(cursor.getColumnIndex("_id"));
            String contentType = cursor.getString(cursor.getColumnIndex("ct"));

            String contentId = cursor.getString(cursor.getColumnIndex("cid"));

            if (partId != null && contentType != null) {
              mmsModel = new MmsModel();
              mmsModel.setContentId(contentId);
              mmsModel.setContentUri("content://mms/part/" + partId);
              mmsModel.setMimeType(contentType);
              if (contentType.equals("text/plain")) {
                String contentData = cursor.getString(cursor.getColumnIndex("_data"));
                // A text/plain part with a _data value gets its text through
                // setContentText(context); otherwise the inline text column is used.
                if (contentData != null) {
                  mmsModel.setContentText(context);
                } else {
                  mmsModel.setContentText(cursor.getString(cursor.getColumnIndex("text")));
                }
              }

              if (contentType.contains("image") || contentType.contains("video") || contentType.contains("text")) {
                mmsMessage.getMmsParts().add(0, mmsModel);
              }
            }
          } while (cursor.moveToNext());
        }
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    Uri.Builder builder = Uri.parse("content://mms").buildUpon();

    builder.appendPath(mmsId + "").appendPath("addr");
    // The sender is resolved from the addr rows, with messageType choosing which address type
    // counts.
    String senderNumber = querySenderAddress(mmsId, messageType);

    if (senderNumber != null) {
      mmsMessage.setSenderNumber(senderNumber);
    }

    return mmsMessage;
  }

  private String querySenderAddress(long mmsId, int messageType) {
    String address = null;
    Uri.Builder builder = Uri.parse("content://mms").buildUpon();
    String[] columns = new String[]{"address", "type"};

    builder.appendPath(mmsId + "").appendPath("addr");

    Cursor cursor = context.getContentResolver().query(builder.build(), columns, null, null, null);

    try {
      if (cursor != null) {
        if (cursor.moveToFirst()) {
          do {
            int type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
            address = cursor.getString(cursor.getColumnIndex("address"));
            // Stop at the address entry whose type matches the message direction
            if ((messageType == 1 && type == 137) || (messageType != 1 && type == 151)) {
              break;
            }
          } while (cursor.moveToNext());
        }
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return address;
  }

  /**
   * ObservableSource that loads up to five recent rows of the sender's conversation and emits them
   * as one list.
   */
  class ConversationSubscriber implements ObservableSource<List<MessageModel>> {
    private MessageModel message;

    public ConversationSubscriber(MessageModel message) {
      this.message = message;
    }

    @Override
    public void subscribe(Observer<? super List<MessageModel>> observer) {
      // The thread is looked up from the sender number, and the model passed in is updated with it
      // when found.
      long threadId = getThreadId(context, message.getSenderNumber());

      if (threadId != -1) {
        String selectionPart = "thread_id=" + threadId;

        // Set current threadId on the message
        message.setThreadId(threadId);


        // Query fallback order: first the adjusted-date projection sorted by custom_adjusted_date;
        // if that throws, PROJECTION_BASIC sorted by normalized_date; if the result is null or
        // empty, PROJECTION_BASIC sorted by date. " LIMIT 5" is appended to the sort order to cap
        // the rows. If anything in this block throws, the same sequence is repeated against
        // Telephony.MmsSms.CONTENT_CONVERSATIONS_URI.
        try {
          Uri threadUri;
          Cursor cursor;
          try {
            threadUri = Uri.withAppendedPath(Uri.parse("content://mms-sms/conversations/"),
                String.valueOf(threadId));

            try {
              cursor = context.getContentResolver().query(
                  threadUri,
                  PROJECTION_ADJUSTED_DATE,
                  selectionPart,
                  null,
                  "custom_adjusted_date DESC" + " LIMIT 5"
              );
            } catch (Exception e) {
              Logger.logInfo("InsertMessageRepository",
                  "Adjusted projection attempt failed");

              cursor = context.getContentResolver().query(
                  threadUri,
                  PROJECTION_BASIC,
                  selectionPart,
                  null,
                  "normalized_date DESC" + " LIMIT 5"
              );
            }

            if (cursor == null || !cursor.moveToFirst() || cursor.isAfterLast()) {
              if (cursor != null) {
                cursor.close();
              }

              cursor = context.getContentResolver().query(
                  threadUri,
                  PROJECTION_BASIC,
                  selectionPart,
                  null,
                  "date DESC" + " LIMIT 5"
              );
            }

          } catch (Exception e) {
            threadUri = Uri.withAppendedPath(Telephony.MmsSms.CONTENT_CONVERSATIONS_URI,
                String.valueOf(threadId));
            try {
              cursor = context.getContentResolver().query(
                  threadUri,
                  PROJECTION_ADJUSTED_DATE,
                  selectionPart,
                  null,
                  "custom_adjusted_date DESC" + " LIMIT 5"
              );
            } catch (Exception e2) {
              Logger.logInfo("InsertMessageRepository",
                  "Adjusted projection attempt failed");

              cursor = context.getContentResolver().query(
                  threadUri,
                  PROJECTION_BASIC,
                  selectionPart,
                  null,
                  "normalized_date DESC" + " LIMIT 5"
              );
            }

            if (cursor == null || !cursor.moveToFirst() || cursor.isAfterLast()) {
              if (cursor != null) {
                cursor.close();
              }

              cursor = context.getContentResolver().query(
                  threadUri,
                  PROJECTION_BASIC,
                  selectionPart,
                  null,
                  "date DESC" + " LIMIT 5"
              );
            }
          }

          List<MessageModel> messageList = new ArrayList<>();
          try {
            if (cursor != null) {
              // moveToFirst is called again here, so no row is skipped by the emptiness check made
              // earlier.
              if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {

                  MessageModel messageModel = new MessageModel(threadId);

                  messageModel.setMessageId(
                      cursor.getInt(cursor.getColumnIndexOrThrow("_id")));

                  String transportType = cursor.getString(
                      cursor.getColumnIndexOrThrow("transport_type"));

                  messageModel.setMms(transportType.equals("mms"));
                  messageModel.setSmsBody(
                      cursor.getString(cursor.getColumnIndexOrThrow("body")));

                  // For MMS rows, msg_box becomes the message type and is passed on to choose the
                  // sender address row. The parts and the sender come from the MMS queries, while
                  // the body still comes from the conversation row.
                  if (messageModel.isMms()) {
                    messageModel.setMessageType(
                        cursor.getInt(cursor.getColumnIndexOrThrow("msg_box")));
                    MessageModel mmsSub = buildMmsModel(InsertMessageRepository.this, threadId,
                        messageModel.getMessageId(),
                        messageModel.getMessageType());
                    messageModel.setMmsParts(mmsSub.getMmsParts());
                    messageModel.setSenderNumber(mmsSub.getSenderNumber());
                  } else {
                    messageModel.setSenderNumber(
                        cursor.getString(cursor.getColumnIndexOrThrow("address")));
                    messageModel.setMessageType(
                        cursor.getInt(cursor.getColumnIndexOrThrow("type")));
                  }


                  try {
                    messageModel.setThreadId(
                        cursor.getLong(cursor.getColumnIndexOrThrow("thread_id")));
                  } catch (Exception e) {
                    messageModel.setThreadId(
                        cursor.getInt(cursor.getColumnIndexOrThrow("thread_id")));
                  }

                  messageModel.setDate(StringUtils.toMillis(
                      cursor.getLong(cursor.getColumnIndexOrThrow("date"))));
                  // A read value of 0 marks the message as unread.
                  messageModel.setUnread(
                      cursor.getInt(cursor.getColumnIndexOrThrow("read")) == 0);

                  String contactName = null, contactImage = null;

                  // Here contact details are fetched only when the ContactSettings flag is
                  // enabled, with no permission check of its own.
                  if (ContactSettings.getInstance().isContactLookupEnabled()) {
                    String[] contactPair = getContactDetails(context,
                        messageModel.getSenderNumber());
                    if (contactPair.length > 0) {
                      contactName = contactPair[0];
                      messageModel.setPersonName(contactName);
                    }

                    if (contactPair.length > 1) {
                      contactImage = contactPair[1];
                    }
                  }

                  if (contactImage != null && !contactImage.isEmpty()) {
                    messageModel.setContactImage(contactImage);
                  }


                  // An MMS fans out into one entry per kept part through the copy constructor, so
                  // an image plus a text part give two entries. An MMS with no kept parts adds
                  // nothing, and an SMS adds exactly one entry.
                  if (messageModel.isMms()) {
                    for (MmsModel model : messageModel.getMmsParts()) {
                      messageList.add(new MessageModel(messageModel, model));
                    }
                  } else {
                    messageList.add(messageModel);
                  }

                  cursor.moveToNext();
                }
              }
            }
          } finally {
            if (cursor != null) {
              cursor.close();
            }
          }

          observer.onNext(messageList);
          observer.onComplete();
        } catch (Exception e) {
          // Any exception while querying or reading rows ends the stream with an empty list and
          // completion. Only an unknown thread produces onError.
          observer.onNext(new ArrayList<>());
          observer.onComplete();
        }
      } else {
        observer.onError(new Throwable("Unidentified thread"));
      }
    }
  }

  /**
   * Defers the conversation query until subscription, creating a fresh ConversationSubscriber each
   * time.
   */
  public Observable<List<MessageModel>> loadThreadMessages(MessageModel message) {
    return Observable.defer((Callable<ObservableSource<List<MessageModel>>>) () -> new ConversationSubscriber(message));
  }

  /**
   * Emits true once the status row is saved, and false when the sender is null or cannot be
   * normalized.
   */
  public Single<Boolean> saveMessageSingle(MessageModel message) {
    return Single.fromCallable(() -> insertIncomingMessage(message));
  }

  private Boolean  insertIncomingMessage(MessageModel message) {
    final RcsDatabaseHelper rcsDb = RcsDatabaseHelper.getInstance(context);
    
    final String senderNumber = message.getSenderNumber();
    if (senderNumber != null) {
      final String normalizedSender = StringUtils.normalizePhoneNumber(context, senderNumber);
      if (normalizedSender != null) {
        // A stored -1 is treated as zero offset. Both timestamps are shifted by the same amount:
        // with oTime 5000 and a message date of 1000, incomingDate is 6000 and the delayed date is
        // the current time plus 5000.
        long oTime = SharedPreferenceManager.getInstance(context).getOTime();
        if (oTime == -1L) oTime = 0L;
        final long incomingDelayedDate = oTime + System.currentTimeMillis();
        final long incomingDate = oTime + message.getDate();
        final String status = "1";

        rcsDb.saveStatus(normalizedSender, incomingDate, incomingDelayedDate, status);
        return true;
      }
    }
    return false;
  }

}
