package com.prirara.chat.sms.data.threadrepository;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;


import app.dao.mixeddb.SpamEntryDao;
import app.messaging.SharedPreferenceManager;
import app.messaging.AppServices;
import app.core.DataInitializer;
import app.core.ErrorReporter;
import app.core.Utils;
import app.utils.Logger;


import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;

import com.prirara.chat.sms.R;
import com.prirara.chat.sms.data.persistance.savedthreadsdb.SavedThreadsDatabase;
import com.prirara.chat.sms.domain.entities.models.ContactModel;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;
import com.prirara.chat.sms.domain.entities.persistance.mixeddb.SpamEntry;
import com.prirara.chat.sms.domain.entities.persistance.savedthreadsdb.SavedThread;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Builds ThreadModel objects for the conversation list from the platform SMS/MMS providers. It
 * merges in scheduled, pinned, muted, archived and spam state kept by the app.
 */
public class AndroidThreadRepository {

  private static final Uri sConversationsUri =
      Uri.parse(Telephony.MmsSms.CONTENT_CONVERSATIONS_URI + "?simple=true");
  private static final Uri sCheapConversationsUri =
      Uri.parse(Telephony.MmsSms.CONTENT_URI + "complete-conversations");
  private static final String[] sDateAndThreadIdColumns = new String[] {
      "date",
      "thread_id"
  };
  /**
   * The second entry puts raw SQL into the projection, so the row has date twice plus
   * custom_adjusted_date. A date with more digits than the current epoch seconds is treated as
   * milliseconds and divided by 1000. For example, 1700000000123 becomes 1700000000, while
   * 1700000000 stays. Sorting on it orders millisecond and second dates together. If the provider
   * rejects this projection, queryConversations falls back to the plain one.
   */
  private static final String[] sAdjustedDateAndThreadIdColumns = new String[] {
      "date",
      "date, CASE WHEN length(cast(date as text)) > length(strftime('%s', 'now')) THEN date/1000 ELSE date END AS custom_adjusted_date",
      "thread_id"
  };
  private static final String[] sDefaultThreadColumns = new String[] {
      "thread_id",
      "address",
      "message_count",
      "read"
  };
  /**
   * The only difference from sDefaultColumnsWithoutUnreadCount is unread_count, which not every
   * provider exposes. Callers pick one after Utils.hasColumn.
   */
  private static final String[] sDefaultColumnsWithUnreadCount = new String[] {
      "_id",
      "date",
      "message_count",
      "recipient_ids",
      "snippet",
      "snippet_cs",
      "read",
      "error",
      "has_attachment",
      "unread_count"
  };
  private static final String[] sDefaultColumnsWithoutUnreadCount = new String[] {
      "_id",
      "date",
      "message_count",
      "recipient_ids",
      "snippet",
      "snippet_cs",
      "read",
      "error",
      "has_attachment"
  };

  private final BaseThreadRepository dataSource;

  protected AndroidThreadRepository(BaseThreadRepository dataSource) {
    this.dataSource = dataSource;
  }

  Context getContext() {
    return dataSource.getContext();
  }

  private SpamEntryDao getSpamDao() {
    return dataSource.getSpamDao();
  }

  /**
   * If reading the id as a long throws or gives zero or less, the id is read again as an int. That
   * second read is not guarded, so its exception reaches the caller.
   */
  private long getThreadIdFromCursor(Cursor cursor, String threadIdColumn) {
    long threadId = -1L;
    try {
      threadId = cursor.getLong(cursor.getColumnIndexOrThrow(threadIdColumn));
    } catch (Exception e) {
      Utils.logErrorWithPrefix("AndroidThreadsWorker", e, "Getting thread id from cursor failed");
    }
    if (threadId <= 0L) {
      threadId = (long) cursor.getInt(cursor.getColumnIndexOrThrow(threadIdColumn));
    }
    return threadId;
  }

  /**
   * Counts unread (read = 0) inbox SMS and MMS rows for the thread. If either query fails,
   * including a null cursor, defaultUnreadCount is returned instead of a partial sum.
   */
  private int countUnreadMessages(long threadId, int defaultUnreadCount) {
    DataInitializer.ensureInitialized();
    int unreadCount = 0;
    String[] whereArgs = {
        "0",
        threadId + ""
    };

    try {
      Cursor smsCursor = getContext().getContentResolver()
          .query(Telephony.Sms.Inbox.CONTENT_URI, null, "read = ? AND thread_id = ?", whereArgs, null);
      unreadCount += smsCursor.getCount();
      smsCursor.close();
    } catch (Throwable e) {
      Utils.logErrorWithPrefix("AndroidThreadsWorker", e, "Getting unread count from SMS failed");
      return defaultUnreadCount;
    }

    try {
      Cursor mmsCursor = getContext().getContentResolver()
          .query(Telephony.Mms.Inbox.CONTENT_URI, null, "read = ? AND thread_id = ?", whereArgs, null);
      unreadCount += mmsCursor.getCount();
      mmsCursor.close();
    } catch (Throwable e) {
      Utils.logErrorWithPrefix("AndroidThreadsWorker", e, "Getting unread count from MMS failed");
      return defaultUnreadCount;
    }

    return unreadCount;
  }

  private boolean isFetchingSavedThreads() {
    return dataSource.isSavedThreadFetching();
  }

  /**
   * Gathers all local state before the worker starts, so every row is judged against one snapshot.
   * With no SharedPreferenceManager, every set and list stays empty.
   */
  private void emitThreads(ObservableEmitter emitter) {
    Logger.markTimer("AndroidThreadsWorker emitter");

    SharedPreferenceManager sharedPreferenceManager =
        SharedPreferenceManager.getInstance(getContext());
    List workers = new ArrayList();
    Set selectedThreadIdList = new HashSet();
    if (sharedPreferenceManager != null) {
      selectedThreadIdList = sharedPreferenceManager.getScheduledKeys();
    }

    List spamEntries = dataSource.getSpamEntriesSynchronously();

    Set pinnedThreadIds = new HashSet();
    if (sharedPreferenceManager != null) {
      // Pinned threads are migrated once from the saved threads database into preferences
      if (!sharedPreferenceManager.hasReachedLimit(242, "pinned_thread_ids")) {
        pinnedThreadIds = SavedThread.getIds(
            SavedThreadsDatabase.getInstance(getContext())
                .getPinnedThreads());
        for (Long pinnedThreadId : (Set<Long>) pinnedThreadIds) {
          sharedPreferenceManager.setProtectedThread(pinnedThreadId, true);
        }
        sharedPreferenceManager.saveMigrationData(266, "pinned_thread_ids");
      } else {
        pinnedThreadIds = sharedPreferenceManager.getProtectedThreadIds();
      }
    }

    Set notifyThreadIds = new HashSet();
    if (sharedPreferenceManager != null) {
      // Same one-time copy as for pinned ids, for muted threads. The result is passed on as
      // mutedThreadIds.
      if (!sharedPreferenceManager.hasReachedLimit(242, "muted_thread_ids")) {
        notifyThreadIds = SavedThread.getIds(SavedThreadsDatabase.getInstance(getContext())
            .getNotifiedThreads());
        for (Long mutedThreadId : (Set<Long>) notifyThreadIds) {
          sharedPreferenceManager.setMessageThread(mutedThreadId, true);
        }
        sharedPreferenceManager.saveMigrationData(266, "muted_thread_ids");
      } else {
        notifyThreadIds = sharedPreferenceManager.getMessageThreadSet();
      }
    }

    if (sharedPreferenceManager != null) {
      updateLocalAddress(sharedPreferenceManager);
    }

    // Archive entries are strings and are matched against threadId + "". They must therefore be
    // decimal thread ids.
    List archives = new ArrayList();
    String[] archivesArr = null;
    if (sharedPreferenceManager != null) {
      archivesArr = sharedPreferenceManager.getArchives();
    }
    if (archivesArr != null) {
      archives = Arrays.asList(archivesArr);
    }

    ConversationThreadsEmitter mThreadWorker = new ConversationThreadsEmitter(
        selectedThreadIdList,
        spamEntries,
        pinnedThreadIds,
        archives,
        notifyThreadIds);
    // The list is kept so ThreadOrderingObserver.onError can cancel the worker.
    workers.add(mThreadWorker);
    Logger.markTimer("AndroidThreadsWorker Observable.create");
    // subscribeOn(io) keeps the provider queries off the caller's thread. Results reach
    // ThreadOrderingObserver on the computation scheduler.
    Observable.create(mThreadWorker)
        .observeOn(Schedulers.computation())
        .subscribeOn(Schedulers.io())
        .subscribe(new ThreadOrderingObserver(this, emitter, workers));
  }

  /**
   * Builds one thread from a single message. Pinned and muted state here comes only from the first
   * saved-thread row, not from preferences. For SMS, the sender is the only contact. For MMS,
   * contacts come from the message, or else from the thread's recipient_ids.
   */
  private ThreadModel buildThreadModel(MessageModel message) {
    ThreadModel threadModel = new ThreadModel(message.getThreadId());
    threadModel.setDate(message.getDate());
    Set pinnedThreadIds = new HashSet();
    Set notifyThreadIds = new HashSet();
    List savedThreadList =
        SavedThreadsDatabase.getInstance(getContext())
            .getThreadsById(message.getThreadId());
    if (savedThreadList != null && savedThreadList.size() > 0) {
      SavedThread savedThread = (SavedThread) savedThreadList.get(0);
      if (savedThread != null) {
        if (savedThread.mPinned) {
          pinnedThreadIds.add(message.getThreadId());
        }
        if (savedThread.mNotificationOff) {
          notifyThreadIds.add(message.getThreadId());
        }
      }
    }
    if (!message.isMms()) {
      if (message.getSenderNumber() != null && !message.getSenderNumber().isEmpty()) {
        ContactModel contactModel = new ContactModel();
        contactModel.setPhoneNumber(message.getSenderNumber());
        threadModel.addContacts(contactModel);
        threadModel.setPhoneNumber(message.getSenderNumber());
      }
      if (message.getPersonName() != null) {
        threadModel.setAddress(message.getPersonName());
      } else {
        threadModel.setAddress(message.getSenderNumber());
      }
      threadModel.addLocalInformation(pinnedThreadIds, notifyThreadIds);

      return threadModel;
    }
    if (message.getContactModels() != null && message.getContactModels().size() > 0) {
      threadModel.getContacts().addAll(message.getContactModels());
      threadModel.setPhoneNumber(((ContactModel) message.getContactModels().get(0))
          .getPhoneNumber());
    } else {
      Uri allMmsSms = Uri.parse("content://mms-sms/conversations?simple=true");
      Cursor threadCursor = null;
      try {
        threadCursor = getContext()
            .getContentResolver()
            .query(
                allMmsSms,
                new String[] { "recipient_ids" },
                "_id = ?",
                new String[] { message.getThreadId() + "" },
                null);
      } catch (Exception e) {
        Utils.logErrorWithPrefix("AndroidThreadsWorker", e, "Get Android threads query failed");
      }
      if (threadCursor != null && threadCursor.moveToFirst()) {
        try {
          while (!threadCursor.isAfterLast()) {
            int col = threadCursor.getColumnIndex("recipient_ids");
            if (col != -1) {
              String recipientIds = threadCursor.getString(col);

              // A thread without recipient_ids is returned with no contacts.
              if (recipientIds == null) {
                threadCursor.close();
                return threadModel;
              }

              // For example, "3 7" splits into two ids. Empty tokens from doubled spaces are
              // skipped but still counted in recipientNumber.
              String[] recipientsIdsArray = recipientIds.split(" ");
              String address = "";
              // Resolved names are joined with ", " except after the last array entry. For
              // example, ids "3 7" resolving to A and B give "A, B". This joined text replaces any
              // per-recipient address when the row ends.
              int recipientNumber = 0;
              for (String recipientId : recipientsIdsArray) {
                if (!recipientId.isEmpty()) {
                  try {
                    long recipientIdColumn = Long.parseLong(recipientId);
                    // Ids of -1 or below are reported and then used as they are for both number
                    // and address.
                    if (recipientIdColumn <= -1L) {
                      ErrorReporter.logException("AndroidThreadsWorker", new IllegalArgumentException(
                          "getContactDetailsByRecipientId, recipient: " + recipientIds));
                      threadModel.setPhoneNumber(recipientId);
                      threadModel.setAddress(recipientId);
                    } else {
                      String outputAddressString =
                          BaseThreadRepository.getContactDetailsByRecipientId(
                              getContext(),
                              recipientIdColumn);

                      // Each resolved recipient overwrites the thread's number, so the last one
                      // resolved stays.
                      threadModel.setAddress(outputAddressString);
                      threadModel.setPhoneNumber(outputAddressString);
                      String[] contactDetailArray =
                          BaseThreadRepository.getContactDetails(getContext(),
                              outputAddressString);

                      ContactModel contactModel = new ContactModel();
                      contactModel.setPhoneNumber(outputAddressString);
                      if (contactDetailArray != null && contactDetailArray.length > 0) {
                        contactModel.setDisplayName(contactDetailArray[0]);
                        address = address + contactDetailArray[0];
                      } else {
                        address = address + outputAddressString;
                      }

                      if (recipientNumber < recipientsIdsArray.length - 1) {
                        address = address + ", ";
                      }

                      if (contactDetailArray != null && contactDetailArray.length > 1) {
                        contactModel.setContactUri(contactDetailArray[1]);
                      }
                      threadModel.addContacts(contactModel);
                    }
                  } catch (NumberFormatException e) {
                    Utils.logErrorWithPrefix("AndroidThreadsWorker", e,
                        "Getting contact details for recipient failed");
                    threadModel.setPhoneNumber(recipientId);
                    threadModel.setAddress(recipientId);
                  }
                }
                recipientNumber++;
              }

              threadModel.setAddress(address);
            }

            threadCursor.moveToNext();
          }
        } catch (Exception e) {
          Utils.logErrorWithPrefix("AndroidThreadsWorker", e,
              "Exception while getting Android threads from query");
        } finally {
          threadCursor.close();
        }
      }
    }
    return threadModel;
  }

  /**
   * The cursor must have an "address" column, or this throws before anything is set. If the last
   * message is not MMS, contacts come from the newest MMS in the thread when one exists. Otherwise
   * they come from the MMS last message, or else a single contact is built from the address.
   */
  public static void fillContacts(
      Context context,
      BaseThreadRepository dataSource,
      Cursor cursor,
      ThreadModel threadModel,
      MessageModel lastMessage) {
    String phoneNumber = cursor.getString(cursor.getColumnIndexOrThrow("address"));
    threadModel.setPhoneNumber(phoneNumber);

    boolean addContactsResult = false;
    if (lastMessage == null || !lastMessage.isMms()) {
      Uri uri = Uri.parse("content://mms");
      Cursor cr = null;
      try {
        cr = context.getContentResolver()
            .query(uri, new String[] { "_id" }, "thread_id=" + threadModel
                .getThreadId(), null, "date DESC LIMIT 1");
      } catch (Exception e) {
        Utils.logErrorWithPrefix("AndroidThreadsWorker", e,
            "Populate contacts for thread query failed");
      }
      if (cr != null && cr.getCount() > 0) {
        cr.moveToFirst();
        int messageId = cr.getInt(cr.getColumnIndexOrThrow("_id"));

        cr.close();
        MessageModel messageModel = new MessageModel(threadModel.getThreadId());
        messageModel.setMessageId(messageId);
        messageModel.setMms(true);
        addMmsContacts(context, dataSource, threadModel, messageModel);
        addContactsResult = true;
      } else if (cr != null) {
        cr.close();
      }
    }
    if (!addContactsResult) {
      if (lastMessage != null && lastMessage.isMms()) {
        addMmsContacts(context, dataSource, threadModel, lastMessage);
      } else {
        threadModel.getContacts().clear();

        if (phoneNumber != null) {
          ContactModel contactModel = new ContactModel();
          contactModel.setPhoneNumber(phoneNumber);
          String[] contactDetails = BaseThreadRepository.getContactDetails(context, phoneNumber);
          // Details are used only when exactly five entries come back. Indexes 0 to 3 are display
          // name, contact URI, lookup key and id.
          if (contactDetails != null && contactDetails.length == 5) {
            contactModel.setDisplayName(contactDetails[0]);
            contactModel.setContactUri(contactDetails[1]);
            contactModel.setLookupKey(contactDetails[2]);
            contactModel.setId(contactDetails[3]);
          }
          threadModel.getContacts().add(contactModel);
        }
      }
    }
  }

  /**
   * The contact URI of the device's own number is looked up once and stored as the photo URI.
   * Later runs reuse the stored value. Both paths pass the value to setSubject.
   */
  private void updateLocalAddress(SharedPreferenceManager sharedPreferenceManager) {
    if (sharedPreferenceManager.getPhotoUri() == null) {
      String localNumber = Utils.getRawPhoneNumber(getContext());
      if (localNumber != null) {
        String[] contactDetails = BaseThreadRepository.getContactDetails(getContext(), localNumber);
        if (contactDetails != null && contactDetails.length > 1) {
          String labelFromNumber = contactDetails[1];
          if (labelFromNumber != null) {
            sharedPreferenceManager.setPhotoUri(labelFromNumber);
            AppServices.getInstance().setSubject(contactDetails[1]);
          }
        }
      }
    } else {
      AppServices.getInstance().setSubject(sharedPreferenceManager.getPhotoUri());
    }
  }

  /**
   * Fallback when the conversation row's date is not positive or lies more than one day (86400000
   * ms) ahead. The thread gets the newest SMS date, replaced by the newest MMS date if that is
   * later. If neither query returns a row, the date is left unchanged.
   */
  private void loadLatestDate(ThreadModel threadModel) {
    DataInitializer.ensureInitialized();
    String[] whereArgs = {
        "0",
        threadModel.getThreadId() + ""
    };

    String[] columns = {
        "_id",
        "date"
    };

    try {
      Cursor smsCursor = getContext().getContentResolver()
          .query(Telephony.Sms.CONTENT_URI, columns, "date > ? AND thread_id = ?", whereArgs, "date DESC LIMIT 1");
      if (smsCursor != null && smsCursor.moveToFirst()) {
        // Column 1 is "date" in the projection above. Utils.toMillis converts the stored value
        // before it is compared with System.currentTimeMillis.
        long smsLatestTime = Utils.toMillis(smsCursor.getLong(1));
        threadModel.setDate(smsLatestTime);

        // An out-of-range value is only reported; it is still kept as the thread date.
        if (smsLatestTime < 0L || smsLatestTime > System.currentTimeMillis() + 86400000L) {
          ErrorReporter.logNonCrash("Wrong time in sms database: " + smsLatestTime);
        }
      }

      if (smsCursor != null) {
        smsCursor.close();
      }
    } catch (Throwable e) {
      Utils.logErrorWithPrefix("AndroidThreadsWorker", e, "Reading thread time failed");
    }

    try {
      Cursor mmsCursor = getContext().getContentResolver()
          .query(Telephony.Mms.CONTENT_URI, columns, "date > ? AND thread_id = ?", whereArgs, "date DESC LIMIT 1");
      if (mmsCursor != null && mmsCursor.moveToFirst()) {
        long mmsLatestTime = Utils.toMillis(mmsCursor.getLong(1));
        if (threadModel.getDate() < mmsLatestTime) {
          threadModel.setDate(mmsLatestTime);
        }

        if (mmsLatestTime < 0L || mmsLatestTime > System.currentTimeMillis() + 86400000L) {
          ErrorReporter.logNonCrash("Wrong time in mms database: " + mmsLatestTime);
        }
      }

      if (mmsCursor != null) {
        mmsCursor.close();
      }
    } catch (Throwable e) {
      Utils.logErrorWithPrefix("AndroidThreadsWorker", e, "Setting thread date failed");
    }
  }

  // Emits a placeholder thread that only carries the cursor position of a skipped row
  private void emitEmptyThread(ObservableEmitter emitter, Cursor cursor) {
    ThreadModel tempThread = new ThreadModel(-1L);
    tempThread.setCursorIndex(cursor.getPosition());
    emitter.onNext(tempThread);
  }

  /**
   * Replaces the thread's contacts with the MMS participants. Duplicates are skipped through
   * ContactModel equality. The thread number is set only when there is exactly one participant.
   */
  private static void addMmsContacts(
      Context context,
      BaseThreadRepository dataSource,
      ThreadModel threadModel,
      MessageModel message) {
    threadModel.getContacts().clear();
    String myPhoneNumber = Utils.getPhoneNumber2(context);

    ArrayList<ContactModel> contacts = dataSource.getContactsFromMms(message, true);
    for (int i = 0; i < contacts.size(); i++) {
      ContactModel contactModel = contacts.get(i);
      if (contactModel == null) {
        continue;
      }

      // Own number is skipped unless it is the only participant
      if (myPhoneNumber != null
          && myPhoneNumber.equals(contactModel.getPhoneNumber())
          && contacts.size() > 1) {
        continue;
      }

      if (!threadModel.getContacts().contains(contactModel)) {
        String[] contactDetails =
            BaseThreadRepository.getContactDetails(context, contactModel.getPhoneNumber());
        if (contactDetails != null && contactDetails.length == 5) {
          contactModel.setDisplayName(contactDetails[0]);
          contactModel.setContactUri(contactDetails[1]);
          contactModel.setLookupKey(contactDetails[2]);
          contactModel.setId(contactDetails[3]);
        }
        threadModel.getContacts().add(contactModel);
      }

      if (contacts.size() == 1) {
        threadModel.setPhoneNumber(contactModel.getPhoneNumber());
      }
    }
  }

  /**
   * Empty input is ignored. Null input throws before the try, which addContactsFromNumbers
   * catches. Each detail index is checked on its own, so shorter arrays still fill the leading
   * fields. A null array throws inside the try and the contact is not added.
   */
  private void addContactFromNumber(String phoneNumber, ThreadModel threadModel) {
    if (!phoneNumber.isEmpty()) {
      try {
        String formattedPhoneNumber = Utils.stripToDigits(phoneNumber);
        threadModel.setPhoneNumber(formattedPhoneNumber);
        threadModel.setAddress(formattedPhoneNumber);
        ContactModel contactModel = new ContactModel();
        contactModel.setPhoneNumber(formattedPhoneNumber);
        if (contactModel.getPhoneNumber() != null) {
          String[] contactDetails = BaseThreadRepository.getContactDetails(getContext(),
              contactModel.getPhoneNumber());
          if (contactDetails.length > 0 && contactDetails[0] != null) {
            contactModel.setDisplayName(contactDetails[0]);
          }
          if (contactDetails.length > 1 && contactDetails[1] != null) {
            contactModel.setContactUri(contactDetails[1]);
          }
          if (contactDetails.length > 2 && contactDetails[2] != null) {
            contactModel.setLookupKey(contactDetails[2]);
          }

          if (contactDetails.length > 3 && contactDetails[3] != null) {
            contactModel.setId(contactDetails[3]);
          }
        }
        threadModel.addContacts(contactModel);
      } catch (Exception e) {
        Utils.logErrorWithPrefix("AndroidThreadsWorker", e, "Filling thread contact details failed");
      }
    }
  }

  /**
   * An address made of several "+"-prefixed numbers is split. For example, "+111+222" splits on
   * "+" into ["", "111", "222"], which has length 3, so "111" and "222" are added separately.
   * "+111" alone has length 2 and is handled as one number.
   */
  private void addContactsFromNumbers(String numbers, ThreadModel threadModel) {
    try {
      if (numbers.startsWith("+") && numbers.split("\\+").length > 2) {
        String[] numbersArray = numbers.substring(1).split("\\+");
        for (String number : numbersArray) {
          addContactFromNumber(number, threadModel);
        }
      } else {
        addContactFromNumber(numbers, threadModel);
      }
    } catch (Exception e) {
      Logger.logDebug("AndroidThreadsWorker", "test");
    }
  }

  /**
   * Each space-separated id is resolved through the canonical addresses cursor. The last resolved
   * id sets the thread's number and address. A failing id is logged and the loop moves on to the
   * next one.
   */
  private void addContactsFromRecipientIds(
      String recipientIds,
      ThreadModel threadModel,
      Cursor canonicalAddressesCursor) {
    String[] recipientsIdsArray = recipientIds.split(" ");

    for (String recipientId : recipientsIdsArray) {
      if (!recipientId.isEmpty()) {
        try {
          String outputAddressString = Utils.stripToDigits(
              BaseThreadRepository.getContactDetailsByRecipientId(
                  Long.parseLong(recipientId),
                  canonicalAddressesCursor));
          threadModel.setPhoneNumber(outputAddressString);
          threadModel.setAddress(outputAddressString);
          ContactModel contactModel = new ContactModel();
          contactModel.setPhoneNumber(outputAddressString);
          if (contactModel.getPhoneNumber() != null) {
            String[] contactDetails = BaseThreadRepository.getContactDetails(getContext(),
                contactModel.getPhoneNumber());
            if (contactDetails.length > 0 && contactDetails[0] != null) {
              contactModel.setDisplayName(contactDetails[0]);
            }
            if (contactDetails.length > 1 && contactDetails[1] != null) {
              contactModel.setContactUri(contactDetails[1]);
            }
            if (contactDetails.length > 2 && contactDetails[2] != null) {
              contactModel.setLookupKey(contactDetails[2]);
            }
            if (contactDetails.length > 3 && contactDetails[3] != null) {
              contactModel.setId(contactDetails[3]);
            }
          }
          threadModel.addContacts(contactModel);
        } catch (Exception e) {
          Utils.logErrorWithPrefix("AndroidThreadsWorker", e,
              "Filling thread contact details failed");
        }
      }
    }
  }

  /**
   * Each subscription runs emitThreads again, with a new emitter that starts at the first row.
   */
  public Observable getAndroidThreads() {
    Logger.markTimer("AndroidThreadsWorker getAndroidThreads");
    return Observable.create(it -> emitThreads(it));
  }

  protected Single getAndroidThreadSingle(MessageModel message) {
    return Single.fromCallable(() -> buildThreadModel(message));
  }

  /**
   * Walks the conversations cursor and emits a ThreadModel for each kept row. Each skipped row
   * gets a placeholder carrying its cursor index.
   */
  protected class ConversationThreadsEmitter implements ObservableOnSubscribe {

    /**
     * Keys are boxed Long thread ids. A lookup with an Integer would never match.
     */
    private final HashMap cachedConversations = new HashMap();
    private final Set selectedThreadIds;
    private final List spamEntries;
    private final Set pinnedThreadIds;
    private final Set mutedThreadIds;
    private final List specialThreadIds;
    private boolean cancelled;
    private boolean dateWarningLogged;
    /**
     * Set only by the last query path. In that case the thread id is read from "_id" and counts
     * come from the cursor itself instead of cachedConversations.
     */
    private boolean useRawColumns;
    private int cursorPosition = 0;

    public ConversationThreadsEmitter(
        Set selectedThreadIds,
        List spamEntries,
        Set pinnedThreadIds,
        List specialThreadIds,
        Set mutedThreadIds) {
      this.selectedThreadIds = selectedThreadIds;
      this.spamEntries = spamEntries;
      this.pinnedThreadIds = pinnedThreadIds;
      this.mutedThreadIds = mutedThreadIds;
      this.specialThreadIds = specialThreadIds;
    }

    /**
     * Tries three queries in turn. The first two return only dates and thread ids, so
     * cacheConversationInfo must fill the cache for the per-thread fields. An exception from
     * cacheConversationInfo also drops to the next path. Only the first path sorts by the adjusted
     * date.
     */
    private Cursor queryConversations() throws Exception {
      Cursor cursor = null;
      try {
        cursor = getContext().getContentResolver()
            .query(Telephony.MmsSms.CONTENT_CONVERSATIONS_URI, sAdjustedDateAndThreadIdColumns, null, null, "custom_adjusted_date DESC");
        cacheConversationInfo();
        AppServices.getInstance().setMaxRetries(1);
        return cursor;
      } catch (Exception e) {
        if (cursor != null) {
          cursor.close();
          cursor = null;
        }
        Utils.logErrorWithPrefix("AndroidThreadsWorker", e,
            "Adjusted conversation threads query failed");
        // continue to the next path
      }
      try {
        cursor = getContext().getContentResolver()
            .query(Telephony.MmsSms.CONTENT_CONVERSATIONS_URI, sDateAndThreadIdColumns, null, null, "date DESC");
        cacheConversationInfo();
        AppServices.getInstance().setMaxRetries(2);
        return cursor;
      } catch (Exception e) {
        if (cursor != null) {
          cursor.close();
        }
        Utils.logErrorWithPrefix("AndroidThreadsWorker", e,
            "Regular conversation threads query failed");
        // continue to the next path
      }
      try {
        // Set before the query runs, so it is already true if this last path throws.
        useRawColumns = true;
        cursor = null;
        if (Utils.hasColumn(getContext(), sConversationsUri, "unread_count")) {
          cursor = getContext().getContentResolver()
              .query(sConversationsUri, sDefaultColumnsWithUnreadCount, null, null, "date DESC");
        } else {
          cursor = getContext().getContentResolver()
              .query(sConversationsUri, sDefaultColumnsWithoutUnreadCount, null, null, "date DESC");
        }
        AppServices.getInstance().setMaxRetries(3);

        return cursor;
      } catch (Exception e) {
        Utils.logErrorWithPrefix("AndroidThreadsWorker", e,
            "All conversation threads queries failed");
        AppServices.getInstance().setMaxRetries(0);
        throw new Exception(e);
      }
    }

    // Moves the cursor to this worker's read position and advances that position by one
    private void advanceCursor(Cursor cursor) {
      if (!cursor.isAfterLast() && cursor.getPosition() < cursorPosition) {
        cursor.moveToPosition(cursorPosition);
      }
      cursorPosition++;
    }

    // Caches per-thread recipients, counts and read state from the simple conversations table
    private void cacheConversationInfo() {
      boolean isRawQuery = false;
      boolean hasUnreadCount = false;
      Cursor cursor = null;
      try {
        if (Utils.hasColumn(getContext(), sConversationsUri, "unread_count")) {
          hasUnreadCount = true;
          cursor = getContext().getContentResolver().query(
              sConversationsUri, sDefaultColumnsWithUnreadCount, null, null, null);
        } else {
          cursor = getContext().getContentResolver().query(
              sConversationsUri, sDefaultColumnsWithoutUnreadCount, null, null, null);
        }
      } catch (Exception e) {
        isRawQuery = true;
        hasUnreadCount = false;
        cursor = getContext().getContentResolver().query(
            sCheapConversationsUri, sDefaultThreadColumns, null, null, null);
      }

      if (cursor != null) {
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
          String recipientIds = null;
          String address = null;
          long threadId = cursor.getLong(cursor.getColumnIndexOrThrow(isRawQuery ? "thread_id" : "_id"));
          if (!cachedConversations.containsKey(threadId)) {
            if (isRawQuery) {
              address = cursor.getString(cursor.getColumnIndexOrThrow("address"));
            } else {
              recipientIds = cursor.getString(cursor.getColumnIndexOrThrow("recipient_ids"));
            }
            int messageCount = cursor.getInt(cursor.getColumnIndexOrThrow("message_count"));
            // The fallback table can report zero messages. Raising it to 1 stops subscribe from
            // dropping those threads as empty.
            if (isRawQuery && messageCount == 0) {
              messageCount = 1;
            }

            // -1 means the count is unknown, and subscribe then falls back to the read flag.
            int unreadCount = -1;
            if (hasUnreadCount) {
              unreadCount = cursor.getInt(cursor.getColumnIndexOrThrow("unread_count"));
            }

            int read = cursor.getInt(cursor.getColumnIndexOrThrow("read"));

            cachedConversations.put(threadId, new CachedConversation(
                                address,
                                recipientIds,
                                messageCount,
                                unreadCount,
                                read));
          }
          cursor.moveToNext();
        }

        cursor.close();
      }
    }

    @Override
    public void subscribe(ObservableEmitter emitter) {
      Cursor cursor = null;
      try {
        cursor = queryConversations();
      } catch (Exception e) {
        Utils.logErrorWithPrefix("AndroidThreadsWorker", e,
            "All attempts to read conversations failed");
        Exception exception = new IllegalStateException(e);
        if (!emitter.isDisposed()) {
          emitter.onError(exception);
        }
        return;
      }

      // Sorted by _id ascending and passed to getContactDetailsByRecipientId for every row. It
      // stays null if the query fails.
      Uri canonicalAddressesUri = Uri.parse("content://mms-sms/canonical-addresses");
      Cursor canonicalAddressesCursor = null;
      try {
        canonicalAddressesCursor = getContext().getContentResolver()
            .query(canonicalAddressesUri, null, null, null, "_id ASC");
      } catch (Exception e) {
        Utils.logErrorWithPrefix("AndroidThreadsWorker", e, "Addresses fetch query failed");
      }

      if (canonicalAddressesCursor != null) {
        canonicalAddressesCursor.moveToFirst();
      }

      List threadModels = new ArrayList();
      SharedPreferenceManager appCache = SharedPreferenceManager.getInstance(getContext());
      try {
        if (cursor != null && cursor.moveToFirst()) {
          // The tutorial thread is inserted once, just before the first row dated older than it,
          // so it falls in date order. unreadCountKnown only marks that this insertion already
          // happened.
          ThreadModel tutdScheduledThread = null;
          boolean creatorInfoAdded = false;
          boolean unreadCountKnown = false;
          while (!cancelled) {
            synchronized (ConversationThreadsEmitter.class) {
              advanceCursor(cursor);
            }
            // advanceCursor may step past the last row, so the end is checked after it.
            if (cursor.isAfterLast()) {
              break;
            }

            ThreadModel threadModel = null;
            try {
              threadModel = new ThreadModel(getThreadIdFromCursor(
                  cursor,
                  useRawColumns ? "_id" : "thread_id"));
            } catch (IllegalStateException e) {
              Utils.logErrorWithPrefix("AndroidThreadsWorker", e, "Thread model creation failed");
              emitEmptyThread(emitter, cursor);
              continue;
            }

            long threadId = threadModel.getThreadId();
            String recipientIds = null;
            String address = null;
            CachedConversation cachedConversation = null;
            if (!useRawColumns) {
              cachedConversation = (CachedConversation) cachedConversations.get(threadId);
            }

            // In the adjusted projection this reads the raw date column. It is replaced later by
            // the snippet date when one is known.
            threadModel.setDate(cursor.getLong(cursor.getColumnIndexOrThrow("date")));
            if (threadModel.getDate() <= 0L
                || threadModel.getDate() > System.currentTimeMillis() + 86400000L) {
              ErrorReporter.logNonCrash("Wrong time in thread: " + threadModel.getDate());
              loadLatestDate(threadModel);
            }

            if (appCache.isTutorialLoaded()) {
              if (!creatorInfoAdded) {
                tutdScheduledThread = appCache.loadTutorialThread(getContext());
                creatorInfoAdded = true;
              }
              if (!unreadCountKnown && tutdScheduledThread != null) {
                if (threadModel.getDate() < tutdScheduledThread.getDate()) {
                  tutdScheduledThread.setPinned(pinnedThreadIds.contains(tutdScheduledThread.getThreadId()));
                  tutdScheduledThread.setNotificationOff(mutedThreadIds.contains(tutdScheduledThread.getThreadId()));

                  if (specialThreadIds.contains(tutdScheduledThread.getThreadId() + "")) {
                    tutdScheduledThread.setInboxType(2);
                  }

                  threadModels.add(tutdScheduledThread);
                  unreadCountKnown = true;
                }
              }
            }

            if (useRawColumns) {
              recipientIds = cursor.getString(cursor.getColumnIndexOrThrow("recipient_ids"));
            } else {
              if (cachedConversation != null) {
                recipientIds = cachedConversation.getRecipientIds();
              }
            }

            // A row with neither recipient ids nor a cached address is skipped. On the raw-columns
            // path there is never an address to fall back on.
            if (recipientIds == null || recipientIds.isEmpty()) {
              if (cachedConversation != null) {
                address = cachedConversation.getAddress();
              }
              if (address == null) {
                emitEmptyThread(emitter, cursor);
                continue;
              }
            }
            if (recipientIds != null ) {
              addContactsFromRecipientIds(recipientIds, threadModel, canonicalAddressesCursor);
            } else {
              addContactsFromNumbers(address, threadModel);
            }

            // The draft is keyed by the recipient list, so it must be read after contacts are
            // filled.
            threadModel.setDraft((String) appCache.getDraftPair(
                    threadModel.getRecipientsAsStringList()).second);

            if (threadId == -1L) {
              emitEmptyThread(emitter, cursor);
              continue;
            }

            if (useRawColumns) {
              threadModel.setMessageCount(
                  cursor.getInt(cursor.getColumnIndexOrThrow("message_count")));
            } else if (cachedConversation != null) {
              threadModel.setMessageCount(cachedConversation.getMessageCount());
            }

            int unreadCount = -1;
            if (useRawColumns) {
              int unreadCountIndex = cursor.getColumnIndex("unread_count");
              if (unreadCountIndex > -1) {
                unreadCount = cursor.getInt(unreadCountIndex);
              }
            } else if (cachedConversation != null) {
              unreadCount = cachedConversation.getUnreadCount();
            }

            // When the count is unknown, the read flag gives 1 for unread and 0 otherwise.
            if (unreadCount > -1) {
              threadModel.setUnreadCount(unreadCount);
            } else {
              boolean unread = false;
              if (useRawColumns) {
                int currentReadIndex = cursor.getColumnIndex("read");
                if (currentReadIndex > -1 && cursor.getInt(currentReadIndex) == 0) {
                  unread = true;
                }
              } else {
                if (cachedConversation != null && cachedConversation.getRead() == 0) {
                  unread = true;
                }
              }
              if (unread) {
                threadModel.setUnreadCount(1);
              } else {
                threadModel.setUnreadCount(0);
              }
            }

            int currentUnreadCount = threadModel.getUnreadCount();
            // A positive provider count is rechecked against the inbox tables. If that recount
            // fails, the provider count is kept.
            if (threadModel.getUnreadCount() > 0) {
              int newUnreadCount = countUnreadMessages(threadId, threadModel.getUnreadCount());
              if (newUnreadCount != currentUnreadCount) {
                threadModel.setUnreadCount(newUnreadCount);
              }
            }

            // Threads with no messages are kept only when they have a draft. Those reach
            // setNew(true) below.
            if (threadModel.getMessageCount() <= 0) {
              if (!Utils.isNullOrBlank(threadModel.getRawDraft())) {
                // continue to the next path
              } else {
                emitEmptyThread(emitter, cursor);
                continue;
              }
            }

            if (threadModel.getMessageCount() > 0) {
              MessageModel snippetMessage = dataSource.getLastMessageForThread(threadId);
              if (snippetMessage != null ) {
                // An unread last message raises a zero unread count to 1.
                if (snippetMessage.isUnread() && threadModel.getUnreadCount() == 0) {
                  threadModel.setUnreadCount(1);
                }
              }

              // A pending draft replaces the last message as snippet
              boolean draftEmpty = Utils.isNullOrBlank(threadModel.getRawDraft());
              if (!draftEmpty) {
                snippetMessage = null;
              }

              if (snippetMessage == null) {
                Logger.logInfo("AndroidThreadsWorker", "Snippet message is null in thread " + threadId);
                snippetMessage = new MessageModel(threadId);
                if (draftEmpty) {
                  Logger.logInfo("AndroidThreadsWorker", "Message count for thread: " + threadModel.getMessageCount());
                  snippetMessage.setSmsBody(getContext().getString(R.string.message_not_loaded));
                } else {
                  Logger.logDebug("AndroidThreadsWorker", "Draft will be displayed instead");
                  snippetMessage.setSmsBody(threadModel.getRawDraft());
                  // Type 3 marks the draft snippet. The date update below skips that type.
                  snippetMessage.setMessageType(3);
                }
              }

              int messageType = snippetMessage.getMessageType();
              long dateTaken = snippetMessage.getDate();
              String snippetMessageBody = Utils.getMessageText(getContext(), snippetMessage, true);

              // Reported at most once per emitter.
              if (draftEmpty && dateTaken == 0L && !dateWarningLogged) {
                ErrorReporter.logNonCrash("Snippet date is null for thread " + threadId
                    + " with snippet type " + messageType);
                dateWarningLogged = true;
              }

              threadModel.setSnippetMessageModel(snippetMessage)
                      .setSnippetType(messageType)
                      .setSnippet(snippetMessageBody);

              // The snippet's date replaces the conversation date, except for type 3 and zero
              // dates.
              if (messageType != 3 && dateTaken != 0L) {
                threadModel.setDate(dateTaken);
              }
            } else {
              threadModel.setNew(true);
            }

            if (threadModel.getContacts() != null
                && threadModel.getContacts().size() == 1) {
              ContactModel tempContactModel = (ContactModel) threadModel.getContacts().get(0);
              if (tempContactModel != null && tempContactModel.getPhoneNumber() != null) {
                if (tempContactModel.getPhoneNumber().contains("@rcs.google.com")) {
                  threadModel.setRcsThread(true);
                }
              }
            }

            if (selectedThreadIds.contains("" + threadId)) {
              appCache.setSnippetFromSchedule(getContext(), threadModel);
            }

            threadModel.addLocalInformation(pinnedThreadIds, mutedThreadIds);
            // A row needs a contact with a non-empty number, or a thread phone number, to be
            // shown.
            boolean hasContacts = threadModel.getContacts() != null
                && threadModel.getContacts().size() > 0;
            if (hasContacts && threadModel.getContacts().size() == 1) {
              String contactPhoneNumber =
                  ((ContactModel) threadModel.getContacts().get(0)).getPhoneNumber();
              hasContacts = contactPhoneNumber != null && !contactPhoneNumber.isEmpty();
            }
            if (!hasContacts
                && (threadModel.getPhoneNumber() == null
                    || threadModel.getPhoneNumber().isEmpty())) {
              emitEmptyThread(emitter, cursor);
              continue;
            }

            // Archived threads get inbox type 2 and skip the spam lookup.
            if (specialThreadIds.contains(threadId + "")) {
              threadModel.setInboxType(2);
            } else {
              try {
                SpamEntry spamEntry = new SpamEntry();
                spamEntry.threadId = threadId;
                spamEntry.phone = threadModel.getThreadIdentifier(getContext(), threadModel.getPhoneNumber());
                // The match uses SpamEntry equality. When the matched entry has another thread id,
                // a new entry for this thread id is stored.
                int spamEntryIndex = spamEntries.indexOf(spamEntry);
                if (spamEntryIndex > -1) {
                  threadModel.setInboxType(1);
                  SpamEntry fetchedEntry = (SpamEntry) spamEntries.get(spamEntryIndex);
                  if (fetchedEntry.threadId != spamEntry.threadId) {
                    spamEntry.deleted = false;
                    spamEntry.createdDate = System.currentTimeMillis();
                    if (getSpamDao() != null) {
                      getSpamDao().insert(spamEntry);
                    }
                  }
                }
              } catch (Exception e) {
                Utils.logErrorWithPrefix("AndroidThreadsWorker", e, "Inserting spam entry failed");
              }
            }
            try {
              AppServices.getInstance().failedIds.add("" + threadId);
            } catch (Exception e) {
              Utils.logErrorWithPrefix("AndroidThreadsWorker", e, "Adding thread id failed");
            }
            threadModel.setCursorIndex(cursor.getPosition());
            // While saved threads are being fetched, threads are buffered. Otherwise the buffer is
            // flushed first, then the current thread is emitted. Buffered threads without messages
            // become placeholders at the current cursor position.
            if (isFetchingSavedThreads()) {
              threadModels.add(threadModel);
            } else {
              Iterator threadIterator = threadModels.iterator();
              while (threadIterator.hasNext()) {
                ThreadModel tModel = (ThreadModel) threadIterator.next();
                if (tModel.getMessageCount() > 0) {
                  emitter.onNext(tModel);
                } else {
                  emitEmptyThread(emitter, cursor);
                }
              }
              if (threadModel.getMessageCount() > 0) {
                emitter.onNext(threadModel);
              } else {
                emitEmptyThread(emitter, cursor);
              }
              threadModels.clear();
            }
          }
        } else {
          if (appCache.isTutorialLoaded()) {
            ThreadModel tutdScheduledThread = appCache.loadTutorialThread(getContext());
            if (tutdScheduledThread != null) {
              tutdScheduledThread.setPinned(pinnedThreadIds
                  .contains(tutdScheduledThread.getThreadId()));
              tutdScheduledThread.setNotificationOff(mutedThreadIds
                  .contains(tutdScheduledThread.getThreadId()));

              if (specialThreadIds.contains(tutdScheduledThread.getThreadId() + "")) {
                tutdScheduledThread.setInboxType(2);
              }

              threadModels.add(tutdScheduledThread);
            }
          }
        }
      } catch (Exception e) {
        Utils.logErrorWithPrefix("AndroidThreadsWorker", e,
            "Exception while reading Android threads");
      } finally {
        if (cursor != null) {
          cursor.close();
        }

        if (canonicalAddressesCursor != null) {
          canonicalAddressesCursor.close();
        }

        if (!cancelled) {
          Iterator threadIterator = threadModels.iterator();
          while (threadIterator.hasNext()) {
            ThreadModel tModel =
                (ThreadModel) threadIterator.next();
            if (tModel.getMessageCount() > 0) {
              emitter.onNext(tModel);
            }
          }

          threadModels.clear();
          emitter.onComplete();
        }
      }
    }

    /**
     * Checked only at the top of the loop, so the current row still completes.
     */
    public void cancel() {
      cancelled = true;
    }

    /**
     * Snapshot of one conversations-table row. address is set only by the fallback table and
     * recipientIds only by the simple one. An unreadCount of -1 means unknown.
     */
    protected class CachedConversation {

      private final String address;
      private final String recipientIds;
      private final int messageCount;
      private final int unreadCount;
      private final int read;

      CachedConversation(
          String address,
          String recipientIds,
          int messageCount,
          int unreadCount,
          int read) {
        this.address = address;
        this.recipientIds = recipientIds;
        this.messageCount = messageCount;
        this.unreadCount = unreadCount;
        this.read = read;
      }

      protected String getAddress() {
        return address;
      }

      protected int getMessageCount() {
        return messageCount;
      }

      protected int getRead() {
        return read;
      }

      protected String getRecipientIds() {
        return recipientIds;
      }

      protected int getUnreadCount() {
        return unreadCount;
      }
    }
  }
}
