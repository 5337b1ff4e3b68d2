/*
 * Holds one conversation thread for the thread list and the conversation screen: its recipients as
 * ContactModels, message entries with the most recently added at index 0, snippet and draft text,
 * counters, and delivery, read and thread-open timestamps. Instances are built from a database
 * Cursor (either a contacts row or a search row), a single MessageModel, a SavedThread, a bare
 * thread id, or a Parcel, and the Parcel reader must follow writeToParcel field by field. Snippet
 * text, snippet status and last-message time are derived on demand: from the loaded messages when
 * there are any, and from stored snippet fields otherwise. Scheduled messages held by
 * SharedPreferenceManager can take the snippet slot. Receipt timestamps arrive as JSON through
 * updateReadOrDeliveryReceipts and setDeliverAndRead, shifted by a static offset that all
 * instances share. Two comparators order threads for display.
 */
package com.prirara.chat.sms.domain.entities.models;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.prirara.chat.sms.AndroidApplicationBase;
import com.prirara.chat.sms.R;
import com.prirara.chat.sms.data.threadrepository.BaseThreadRepository;
import com.prirara.chat.sms.domain.entities.persistance.savedthreadsdb.SavedThread;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;
import app.messaging.SharedPreferenceManager;
import app.core.AppConstants;
import app.core.DataInitializer;
import app.core.ErrorReporter;
import app.core.RcsDatabaseHelper;
import app.core.Utils;
import app.analytics.ThreadDraftCache;
import event.AppEvent;
import messaging.model.Message2;
import app.time.DateFormatter;
import app.utils.ColorUtils;
import app.utils.Logger;

/**
 * Model of a conversation thread.
 */
public class ThreadModel implements Parcelable {

    /**
     * Rebuilds instances through the protected Parcel constructor, so any field added to
     * writeToParcel has to be read back there at the same position.
     */
    public static final Creator<ThreadModel> CREATOR = new Creator<ThreadModel>() {
        @Override
        public ThreadModel createFromParcel(Parcel in) {
            return new ThreadModel(in);
        }

        @Override
        public ThreadModel[] newArray(int size) {
            return new ThreadModel[size];
        }
    };
    /**
     * Thread id of the tutorial thread.
     */
    public static final int TUTORIAL_THREAD_ID = -200;
    private static final String TAG = "ThreadModel";
    /**
     * key for {@link #mContactId} contact id.
     */
    public final static String KEY_CONTACT_ID = "ci";
    public final static String KEY_PHONE = "ph";
    public final static String KEY_CONTACTS = "c";
    public final static String KEY_THREAD_ID = "t";
    public final static String KEY_ADDRESS = "a";
    public final static String KEY_DATE = "d";
    public final static String KEY_LAST_DELIVERED = "ld";
    public final static String KEY_LAST_READ = "lr";
    public final static String KEY_LAST_THREAD_OPEN = "lto";
    public final static String KEY_GROUP_MESSAGE_COUNT = "gmc";
    public final static String KEY_ONE_TO_ONE_MESSAGE_COUNT = "ooc";
    public final static String KEY_IS_DELETED = "isd";
    public final static String KEY_LOOKUP_KEY = "lk";
    public final static String KEY_CONTACT_URI = "cu";
    public final static String KEY_HASH_CODE = "rh";
    public final static String KEY_PINNED = "pi";
    public final static String KEY_NOTIFICATION_OFF = "n";
    public final static String KEY_SNIPPET_TYPE = "st";
    public final static String KEY_SNIPPET = "s";
    public final static String KEY_MESSAGES_COUNT = "mc";
    public final static String KEY_UNREAD = "u";
    /**
     * columns used to create a thread model from a {@link Cursor}
     */
    public static final String[] columns = new String[]{
            "thread_id",
            "address",
            "display_name",
            "body",
            "date",
            "_id",
            "contact_id",
            "lookup",
            "is_contact",
            "custom_title",
            "contact_uri"
    };
    /**
     * Static offset subtracted from every receipt timestamp in setDeliverAndRead and added back
     * when matching the outgoing stamp. -1 means not loaded yet. Once set, either to the stored
     * value or to 0 when the first call has no Context, it is shared by all instances and not
     * reloaded.
     */
    private static long sOffset = -1;
    /**
     * Static start offset for color assignment, shared by all instances. getColorIndex(0) resets
     * it from the current title, so later calls with higher indices continue from whichever thread
     * last passed index 0.
     */
    private static int startIndex = 0;
    private ArrayList<ContactModel> mContacts = new ArrayList<>();
    /**
     * Message entries with the most recently added at index 0, because addMessage inserts at the
     * front. Several entries may share one message id, and methods such as getLastSentMessage and
     * getMessagesSize group consecutive entries by that id.
     */
    private ArrayList<MessageModel> mMessages = new ArrayList<>();
    private String mSnippet;
    private String mCustomTitle;
    private String mDraftMessage;
    private String mContactUri;
    private String mAddress;
    private String mContactId;
    private String mPhoneNumber;
    private String mLookupKey;
    /**
     * android thread id
     */
    private long mThreadId = -1;
    private long mDate;
    private boolean mIsSelected;
    private int mScheduledMessageId;
    private boolean mIsInAppEvent;
    private boolean mReadingStarted;
    private int mUnreadCount;
    private int mOneToOneMessagesCount;
    private int mGroupMessagesCount;
    private String mSignature;
    /**
     * Filled lazily by getContext from the application context; none of the constructors set it.
     */
    private Context mContext;
    private MessageModel mSnippetMessageModel;
    /**
     * Created in the Cursor, Parcel and MessageModel constructors, so it records the call stack at
     * the moment the model was built. The SavedThread and thread-id constructors, and therefore
     * copy, leave it null.
     */
    private Exception mException;
    private boolean mIsMultiple;
    private int mStackWeight;
    private boolean mIsLinkPreviewEnabled;
    /**
     * time of the last delivery receipts in ms
     */
    private long mLastDelivered = 0L;
    /**
     * time of the last read receipts in ms
     */
    private long mLastRead = 0L;
    /**
     * time of the last thread open in ms
     */
    private long mLastThreadOpen = 0L;
    private boolean isSavedThread;
    private boolean mIsDeleted;
    private int colorIndex;
    private boolean mSnippetEmpty;
    /**
     * Set only by setDeliverAndRead when the receipt document's outgoing stamp matches this
     * thread's date. It is read by getSnippetMessageStatus when no messages are loaded.
     */
    private boolean mIsOutgoing;
    private boolean mNotificationOff;
    private boolean mCreatedFromNotification;
    private boolean mPinned;
    /**
     * Indicates whether a thread is an RCS thread.
     */
    private boolean mRcsThread;
    /**
     * Number of new messages in a thread.
     */
    private int mNewMessagesCount;
    /**
     * An indication that the thread model is new.
     */
    private boolean mIsNew;
    /**
     * The number of new (incoming) message parts.
     */
    private int newIncomingMessageParts;
    /**
     * An alternative thread ID.
     */
    private long mAlternateThreadId = -1;
    /**
     * Position of the row in its source list; -1 by default, and CursorIndexComparator sorts on
     * it.
     */
    private int mCursorIndex = -1;
    /**
     * Returned by reference from getBackUpMessages; nothing in this class adds to it.
     */
    private ArrayList<MessageModel> backUpMessages = new ArrayList<>();
    private int mInboxType = 0;
    /**
     * -1 until set. getSnippetMessageStatus, getSnippetMessageText and isLastMessageByMe branch on
     * specific values of it when no messages are loaded.
     */
    private int mSnippetType = -1;
    /**
     * -1 until set; parseSavedThread treats zero or less as a thread without messages.
     */
    private int mMessageCount = -1;
    /**
     * an id used for searching threads.
     */
    private int mSearchId = -1;
    /**
     * Limited to the LoadingStatus constants by the annotation. It starts at NOT_LOADED and is
     * moved on by setLoading and setLoaded.
     */
    @LoadingStatus
    private int loadingStatus = LoadingStatus.NOT_LOADED;
    private boolean mIsContactThread;

    /**
     * Chooses between two row shapes by column count. Five columns or fewer are read as a contacts
     * row by createThreadModel. Anything wider is read as a search row whose column names match
     * the columns array, which is what the eleven values of getColumnValuesForSearchCursor
     * describe.
     */
    public ThreadModel(Context context, Cursor cursor) {
        mException = new Exception();

        if (cursor.getColumnCount() <= 5)
            createThreadModel(context, cursor);
        else {
            // getColumnIndex returns -1 for a column the cursor lacks, so each field below is read
            // only when its column is present and otherwise keeps its default.
            int idxThreadId = cursor.getColumnIndex("thread_id");
            int idxAddress = cursor.getColumnIndex("address");
            int idxName = cursor.getColumnIndex("display_name");
            int idxSnippet = cursor.getColumnIndex("body");
            int idxDate = cursor.getColumnIndex("date");

            int idxID = cursor.getColumnIndex("_id");
            int idxContactId = cursor.getColumnIndex("contact_id");
            int idxLookupKey = cursor.getColumnIndex("lookup");

            int idxCustomTitle = cursor.getColumnIndex("custom_title");
            int idxContactUri = cursor.getColumnIndex("contact_uri");

            if (idxCustomTitle != -1) {
                mCustomTitle = cursor.getString(idxCustomTitle);
            }

            if (idxContactUri != -1) {
                mContactUri = cursor.getString(idxContactUri);
            }

            // A failure while reading is_contact is printed and skipped, so the rest of the row
            // still loads.
            try {
                int idxIsContact = cursor.getColumnIndex("is_contact");
                if (idxIsContact != -1) {
                    mIsContactThread = cursor.getInt(idxIsContact) == 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // If reading the id as a long throws, it is read again as an int. When the column is
            // absent the id stays -1.
            if (idxThreadId != -1) {
                try {
                    mThreadId = cursor.getLong(idxThreadId);
                } catch (Exception e) {
                    mThreadId = cursor.getInt(idxThreadId);
                }
            }

            // The address column feeds mPhoneNumber and display_name feeds mAddress.
            // getColumnValuesForSearchCursor writes them back in the same crossed order, so a row
            // round-trips into the same fields.
            if (idxAddress != -1)
                mPhoneNumber = cursor.getString(idxAddress);

            if (idxName != -1)
                mAddress = cursor.getString(idxName);

            if (idxSnippet != -1)
                mSnippet = cursor.getString(idxSnippet);

            if (idxDate != -1)
                mDate = Utils.toMillis(cursor.getLong(idxDate));

            // With no display name, the number stands in as the address. getSenderFirstLetter and
            // hasContactSaved later detect this case by comparing the two.
            if (mAddress == null)
                mAddress = mPhoneNumber;

            // The row's _id becomes the search id, not the thread id.
            if (idxID != -1)
                mSearchId = cursor.getInt(idxID);

            if (idxContactId != -1)
                mContactId = cursor.getString(idxContactId);

            // A ContactModel is built only when the lookup column exists. Search rows without it
            // end with an empty contact list, and getTitle then falls back to mAddress.
            if (idxLookupKey != -1) {
                mLookupKey = cursor.getString(idxLookupKey);

                //create a contact for this row
                ContactModel temp = new ContactModel();
                temp.setDisplayName(mAddress);
                temp.setPhoneNumber(mPhoneNumber);
                // The log call is wrapped so that a failure while masking or writing the number
                // cannot stop the row from loading.
                try {
                    // mask the phone number in logs
                    Logger.logInfo(TAG, "Create Thread: " + Utils.maskCode(mPhoneNumber));
                } catch (Throwable e) {
                }
                temp.setId(mContactId);
                temp.setLookupKey(mLookupKey);
                mContacts.add(temp);
            }

            // Both branches leave the message list empty; entries come later through addMessage or
            // through the other constructors.
            mMessages = new ArrayList<>();
        }

        // Runs for both row shapes. A thread id still at -1 is logged with masked fields, except
        // when the cursor's first column is contact_id.
        String[] columnNames = cursor.getColumnNames();


        if (mThreadId == -1 && (columnNames != null && columnNames.length > 0 && !columnNames[0].equals("contact_id"))) {
            String obfuscatedPhoneNumber = Utils.maskCode(mPhoneNumber);
            Logger.logInfo(TAG, "Thread has ID -1" + "\n" +
                    "mAlternateThreadId: " + mAlternateThreadId + "\n" +
                    "mScheduledMessageId: " + mScheduledMessageId + "\n" +
                    "mDate: " + mDate + "\n" +
                    "Obfuscated phone number: " + obfuscatedPhoneNumber + "\n" +
                    "Address: " + Utils.maskCode(mAddress) + "\n" +
                    "Custom title: " + Utils.maskCode(mCustomTitle) + "\n" +
                    "Snippet: " + Utils.maskCode(mSnippet));
        }


    }

    /**
     * An empty thread model with the given thread id.
     */
    public ThreadModel(long threadId) {
        // Fields other than the id keep their declared defaults, including mSnippetType and
        // mMessageCount at -1 and mException at null.
        mThreadId = threadId;
        mMessages = new ArrayList<>();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, including bytes for the earlier
     * booleans and ints for the last three flags. Changing either side alone shifts every value
     * that follows.
     */
    protected ThreadModel(Parcel in) {
        mException = new Exception();
        mThreadId = in.readLong();

        mContacts = in.createTypedArrayList(ContactModel.CREATOR);
        mAddress = in.readString();
        mPhoneNumber = in.readString();
        // If the message list cannot be allocated, the model continues with an empty list instead
        // of propagating the error.
        try {
            mMessages = in.createTypedArrayList(MessageModel.CREATOR);
        } catch (OutOfMemoryError e) {
            mMessages = new ArrayList<>();
        }
        mDate = in.readLong();
        mUnreadCount = in.readInt();
        mIsSelected = in.readByte() != 0;
        mContactUri = in.readString();
        mContactId = in.readString();
        mSnippet = in.readString();
        mSnippetType = in.readInt();
        mMessageCount = in.readInt();
        mSearchId = in.readInt();
        mIsMultiple = in.readByte() != 0;
        mIsInAppEvent = in.readByte() != 0;
        mLastDelivered = in.readLong();
        mLastRead = in.readLong();
        mLastThreadOpen = in.readLong();
        Logger.logDebug(TAG, "Read Receipts: constructor from parcel, lastRead: " + mLastRead);
        mLookupKey = in.readString();
        mGroupMessagesCount = in.readInt();
        mOneToOneMessagesCount = in.readInt();
        mIsContactThread = in.readByte() != 0;
        mRcsThread = in.readByte() != 0;
        mAlternateThreadId = in.readLong();

        // A -1 id on a non-contact thread prints a stack trace, but the model is still built.
        if (mThreadId == -1 && !mIsContactThread)
            new Exception().printStackTrace();

        mInboxType = in.readInt();
        mPinned = in.readInt() != 0;
        mNotificationOff = in.readInt() != 0;
        mCreatedFromNotification = in.readInt() != 0;
    }

    /**
     * Seeds a one-message thread from a message. The id, sender number, name, avatar, contact id
     * and contacts all come from that message.
     */
    public ThreadModel(MessageModel message) {
        mException = new Exception();
        mThreadId = message.getThreadId();
        mMessages = new ArrayList<>();
        mMessages.add(message);

        mPhoneNumber = message.getSenderNumber();
        mAddress = message.getPersonName();
        mContactUri = message.getContactImage();
        mContactId = message.getContactId();

        // getSnippetMessage is consulted here, which also reads this id's scheduled messages from
        // SharedPreferenceManager through the application context. The message becomes the
        // snippet, with type 1, only when that result is not a scheduled message.
        if (mMessages.size() > 0 && !getSnippetMessage().isScheduled()) {
            mSnippet = message.getText();
            mSnippetMessageModel = message;
            mSnippetType = 1;
        }

        mContacts = new ArrayList<>();
        mContacts.addAll(message.getContactModels());


        // A non-positive message date is replaced by the current time, so such threads sort as
        // newest under ThreadComparator.
        mDate = message.getDate();
        if (mDate <= 0) {
            mDate = new Date().getTime();
        }

        if (mThreadId == -1) {
            new Exception().printStackTrace();
        }
    }

    /**
     * Copies the persisted row field by field and marks the model as saved, which makes
     * isAndroidThread return false.
     */
    private ThreadModel(SavedThread savedThread) {
        isSavedThread = true;
        mThreadId = savedThread.mThreadId;
        mAddress = savedThread.mAddress;
        mPhoneNumber = savedThread.mPhone;

        mDate = savedThread.mDate;
        mUnreadCount = savedThread.mUnreadCount;

        mContactUri = savedThread.mContactUri;
        mContactId = savedThread.mContactId;
        mSnippetType = savedThread.mSnippetType;
        mMessageCount = savedThread.mMessageCount;
        mLastDelivered = savedThread.mLastDelivered;
        mLastRead = savedThread.mLastRead;
        mLastThreadOpen = savedThread.mLastThreadOpen;
        mPinned = savedThread.mPinned;
        mNotificationOff = savedThread.mNotificationOff;
        mLookupKey = savedThread.mLookupKey;
        mIsDeleted = savedThread.mIsDeleted;

        mDraftMessage = savedThread.mDraftMessage;

        mGroupMessagesCount = savedThread.mGroupMessageCount;
        mOneToOneMessagesCount = savedThread.mOneToOneMessageCount;

        // Only the text after the marker is kept. String.replace removes every occurrence of the
        // marker, not only the leading one.
        mSnippet = savedThread.mSnippet;
        if (mSnippet != null && mSnippet.startsWith("part/text/plain:"))
            mSnippet = mSnippet.replace("part/text/plain:", "");

        // A blank snippet sets mSnippetEmpty, which equalsDataSource compares between models.
        if (Utils.isNullOrBlank(mSnippet))
            mSnippetEmpty = true;

        mMessages = new ArrayList<>();

        // Recipients come only from the stored JSON. If it is blank, unparsable or an empty array,
        // the contact list stays empty.
        updateContactsFromJson(savedThread.mContactsJson);
    }

    /**
     * Package-level access to the cursor index, used by CursorIndexComparator.
     */
    static int cursorIndexOf(ThreadModel recipient) {
        return recipient.mCursorIndex;
    }

    /**
     * Maps a running index to a color slot, spreading consecutive indices across the color groups.
     */
    private int colorSuffix(int colorIndexFrom) {
        // Splits the index into a column (index mod 6) and a row (index / 6). The row wraps at
        // that column's width in colorIndexTuples and is offset by the widths of the earlier
        // columns. For 8: column 2, row 1, width 5, so 1 % 5 = 1, plus 6 + 2, gives 9. The widths
        // add up to 32, so results run from 0 to 31.
        int multiplier = colorIndexFrom / 6;
        int[] colorIndexTuples = {6, 2, 5, 7, 6, 6};
        int accumulator = 0;
        int colorIndexTuplesIndex = colorIndexFrom % 6;
        int multiplierReduced = multiplier % colorIndexTuples[colorIndexTuplesIndex];

        for (int i = 0; i < colorIndexTuplesIndex; i++) {
            accumulator += colorIndexTuples[i];
        }
        return accumulator + multiplierReduced;
    }

    /**
     * Create a ThreadModel from a contacts {@link Cursor}.
     *
     * @param context a {@link Context} instance.
     * @param cursor  a {@link Cursor} instance.
     */
    private void createThreadModel(Context context, Cursor cursor) {

        // Reads a contacts row by column name. getColumnIndexOrThrow throws
        // IllegalArgumentException for a missing column. The catch keeps whatever was read up to
        // that point, then sets the snippet to the number and the date to -1.
        try {
            mPhoneNumber = cursor.getString(cursor.getColumnIndexOrThrow("data1"));
            mContactId = cursor.getString(cursor.getColumnIndexOrThrow("contact_id"));
            mAddress = cursor.getString(cursor.getColumnIndexOrThrow("display_name"));
            mLookupKey = cursor.getString(cursor.getColumnIndexOrThrow("lookup"));
            mContactUri = cursor.getString(cursor.getColumnIndexOrThrow("photo_thumb_uri"));

            if (mAddress == null)
                mAddress = mPhoneNumber;

            // The number is replaced by its normalized form when Utils.normalizePhoneNumber
            // returns one, and that form is what the contact and the snippet receive.
            mPhoneNumber = getInternationalPhone(context);
            mIsContactThread = true;

            //construct contacts
            ContactModel temp = new ContactModel();
            temp.setDisplayName(mAddress);
            temp.setPhoneNumber(mPhoneNumber);
            temp.setId(mContactId);
            temp.setLookupKey(mLookupKey);
            temp.setContactUri(mContactUri);
            mContacts.add(temp);

            mSnippet = mPhoneNumber;
            // A date of -1 makes getLastMessageTime return an empty string for this row.
            mDate = -1;

        } catch (IllegalArgumentException e) {
            mSnippet = mPhoneNumber;
            mDate = -1;
        }

    }

    /**
     * @param colorIndexFrom a color index from the given Constants file.
     * @return a color from a given resource file.
     */
    private int getColorIndexFrom(int colorIndexFrom) {
        // Indices outside colorResIds throw and fall back to the brown color resource. This
        // includes the -1 that getIndexFromTitle returns for a null title.
        try {
            return AppConstants.colorResIds[colorIndexFrom];
        } catch (Exception e) {
            return R.color.colorBrown;
        }

    }

    /**
     * Falls back to the application context when none was stored, so preference-backed methods
     * work on models built without a context.
     */
    private Context getContext() {
        if (mContext == null) {
            mContext = AndroidApplicationBase.getAppContext();
        }
        return mContext;
    }

    /**
     * @param modBy the total number of items to modulate by
     * @return an index derived from the title characters
     */
    private int getIndexFromTitle(int modBy) {

        // Sums the title's char codes and reduces the sum mod modBy. For the title AB, 65 + 66 =
        // 131, which gives 5 for 6 and 3 for 32. A null title returns -1.
        String string = getTitle();
        if (string != null) {
            int accumulator = 0;
            for (int i = 0; i < string.length(); i++) {
                char c = string.charAt(i);
                accumulator += c;
            }

            return accumulator % modBy;
        }

        return -1;
    }

    /**
     * @param context      a {@link Context} object.
     * @param savedThreads a {@link SavedThread} object.
     * @return a new list of {@link ThreadModel}s based on the {@link SavedThread}s.
     */
    public static List<ThreadModel> parseSavedThread(Context context, SavedThread... savedThreads) {
        // Builds models from saved rows, dropping some and adjusting others. A row whose
        // processing throws is logged and left out, so one bad row does not stop the rest.
        List<ThreadModel> savedThreadsList = new ArrayList<>();
        SharedPreferenceManager cache = SharedPreferenceManager.getInstance(context);
        // The scheduled-message JSON and its key set are read once before the loop, so every row
        // is checked against the same snapshot.
        JsonObject statuses = cache.getScheduledJson();
        Set<String> keysSafe = cache.getKeysSafe(statuses);
        for (SavedThread savedThread : savedThreads) {
            try {
                ThreadModel threadModel = new ThreadModel(savedThread);

                // Without messages and draft, a thread is only listed when it has a snippet.
                if (threadModel.getMessageCount() <= 0 &&
                        Utils.isNullOrBlank(threadModel.getRawDraft())) {
                    if (TextUtils.isEmpty(threadModel.getSnippet()))
                        continue;
                } else if (threadModel.getMessageCount() <= 0) {
                    // Empty models with a draft are marked as new.
                    threadModel.setNew(true);
                }

                // A one-recipient thread whose number contains the address suffix tested below is
                // not listed.
                if (threadModel.getContacts() != null && threadModel.getContacts().size() == 1) {
                    ContactModel contact = threadModel.getContacts().get(0);
                    if (contact != null && contact.getPhoneNumber() != null && contact.getPhoneNumber().contains("@rcs.google.com"))
                        continue;
                }

                // Threads whose id appears among the scheduled keys get their snippet updated
                // through setSnippetFromList. The draft cache is then applied to every thread that
                // is kept.
                if (keysSafe.contains("" + threadModel.getThreadId()))
                    cache.setSnippetFromList(context, threadModel, statuses);
                ThreadDraftCache.getInstance().applyDraft(threadModel);
                savedThreadsList.add(threadModel);
            } catch (Exception e) {
                Logger.logInfo(TAG, e.getLocalizedMessage());
            }
        }
        return savedThreadsList;
    }

    /**
     * @param contactModels contacts to be added
     */
    public void addContacts(ContactModel contactModels) {
        mContacts.add(contactModels);
    }

    /**
     * add data from local database, pinned threads, notifications off...
     *
     * @param pinnedList              a list of ids which are pinned
     * @param notificationOffThreadId a list of ids where notification is off
     */
    public void addLocalInformation(Set<Long> pinnedList, Set<Long> notificationOffThreadId) {
        // Overwrites both flags from the sets, so a thread missing from a set ends with that flag
        // false even if it was set before.
        mPinned = pinnedList.contains(mThreadId);
        mNotificationOff = notificationOffThreadId.contains(mThreadId);
    }

    /**
     * @param message to be added to this recipient
     */
    public void addMessage(MessageModel message) {
        // Inserts at the front, keeping index 0 as the newest entry, which the snippet,
        // last-message and fast-answer code read.
        mMessages.add(0, message);
    }

    /**
     * clear all markers for failed messages
     *
     * @param context to be used
     */
    public void clearFailedIds(Context context) {
        // DataInitializer.initialize runs before the preferences are touched; with a null context
        // nothing is removed.
        DataInitializer.initialize();
        if (context != null)
            SharedPreferenceManager.getInstance(context.getApplicationContext()).removeFailedMessages(mThreadId);
    }

    /**
     * @return copied object of this thread-model
     */
    public ThreadModel copy() {
        // Builds a new model whose message and contact lists are new but hold the same element
        // objects, so a change to a message shows in both copies. Several fields are not carried
        // over, among them the selection, contact-thread, outgoing and snippet-empty flags, the
        // snippet message model and the cursor index.
        ThreadModel newInstance = new ThreadModel(getThreadId());
        newInstance.setPhoneNumber(mPhoneNumber);
        newInstance.setAddress(mAddress);
        newInstance.setMessageCount(mMessageCount);
        newInstance.setDate(mDate);
        newInstance.setUnreadCount(getUnreadCount());
        newInstance.mInboxType = mInboxType;
        newInstance.mMessages.addAll(getMessages());
        newInstance.mContacts.addAll(getContacts());
        newInstance.mContactUri = mContactUri;
        newInstance.mSnippet = mSnippet;
        newInstance.mSnippetType = mSnippetType;
        newInstance.mSearchId = mSearchId;
        newInstance.mIsMultiple = mIsMultiple;
        newInstance.mIsInAppEvent = mIsInAppEvent;
        newInstance.mStackWeight = mStackWeight;
        newInstance.mLastDelivered = mLastDelivered;
        newInstance.mLastRead = mLastRead;
        newInstance.mLastThreadOpen = mLastThreadOpen;
        newInstance.mLookupKey = mLookupKey;
        newInstance.mReadingStarted = mReadingStarted;
        newInstance.mGroupMessagesCount = mGroupMessagesCount;
        newInstance.mOneToOneMessagesCount = mOneToOneMessagesCount;
        newInstance.mPinned = mPinned;
        newInstance.mNotificationOff = mNotificationOff;
        newInstance.mCreatedFromNotification = mCreatedFromNotification;
        newInstance.mDraftMessage = mDraftMessage;
        newInstance.mCustomTitle = mCustomTitle;
        newInstance.mContactId = mContactId;
        newInstance.mAlternateThreadId = mAlternateThreadId;
        newInstance.mRcsThread = mRcsThread;
        newInstance.isSavedThread = isSavedThread;
        newInstance.mIsDeleted = mIsDeleted;

        return newInstance;
    }

    /**
     * Posts UPDATE_GROUP_STATUS only on the step that brings the count to zero. At zero it does
     * nothing, so the count never goes negative.
     */
    public void decrementGroupMessages() {
        if (mGroupMessagesCount > 0) {
            mGroupMessagesCount--;

            if (mGroupMessagesCount == 0)
                Utils.postStatusEvent(new AppEvent(null, AppEvent.AppEventType.UPDATE_GROUP_STATUS));
        }
    }

    /**
     * Same rule as decrementGroupMessages, applied to the one-to-one count.
     */
    public void decrementOneToOneMessages() {
        if (mOneToOneMessagesCount > 0) {
            mOneToOneMessagesCount--;

            if (mOneToOneMessagesCount == 0)
                Utils.postStatusEvent(new AppEvent(null, AppEvent.AppEventType.UPDATE_GROUP_STATUS));
        }
    }


    @Override
    public boolean equals(Object obj) {
        // Two models with the same thread id other than -1 are equal, and a model also equals a
        // SavedThread with that id. Otherwise identity decides through Object.equals.
        if (obj instanceof ThreadModel) {
            ThreadModel megaBlob = (ThreadModel) obj;
            if (mThreadId == megaBlob.mThreadId && mThreadId != -1)
                return true;
        } else if (obj instanceof SavedThread) {
            SavedThread mega = (SavedThread) obj;
            if (mThreadId == mega.mThreadId && mThreadId != -1)
                return true;
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Matches equals for real ids by hashing only the id; models at -1 use the identity hash,
        // as equals does.
        if (mThreadId != -1)
            return Objects.hash(mThreadId);
        return super.hashCode();
    }

    /**
     * Compares thread fields that showed directly on UI in thread list.
     */
    public boolean equalsDataSource(ThreadModel other) {
        // Compares the fields the thread list shows and returns false at the first difference.
        if (other == null)
            return false;

        // Snippet text is compared only when one of the snippet messages is not an MMS
        if ((getSnippetMessageModel() != null && !getSnippetMessageModel().isMms())
                || (other.getSnippetMessageModel() != null && !other.getSnippetMessageModel().isMms())) {
            if (isSnippetEmpty() != other.isSnippetEmpty())
                return false;

            if (!Utils.equalsNullable(getSnippet(), other.getSnippet()))
                return false;
        }

        // getSnippetMessageStatus may consult the loaded messages and the stored scheduled
        // messages, so this check costs more than the plain field comparisons that follow.
        if (getSnippetMessageStatus() != other.getSnippetMessageStatus())
            return false;

        if (getDate() != other.getDate())
            return false;

        if (getLastThreadOpen() != other.getLastThreadOpen())
            return false;

        if (getSnippetType() != other.getSnippetType())
            return false;

        if (getUnreadCount() != other.getUnreadCount())
            return false;

        if (getMessageCount() != other.getMessageCount())
            return false;

        return true;

    }

    /**
     * @return String
     */
    public String getAddress() {
        return mAddress;
    }

    /**
     * @return the alternate thread id
     */
    public long getAlternateThreadId() {
        return mAlternateThreadId;
    }

    /**
     * @return the backed up messages of this thread
     */
    public ArrayList<MessageModel> getBackUpMessages() {
        return backUpMessages;
    }

    /**
     * A non-negative index assigns and caches a color resource. Index 0 first resets the shared
     * startIndex from the title mod 6, then index + startIndex goes through colorSuffix and
     * colorResIds. For the title AB, index 0 sets startIndex to 5 and picks slot 26, and index 1
     * then gives colorSuffix(6) = 1. A negative index returns the cached value if it is positive,
     * otherwise a slot from the title mod 32.
     */
    public int getColorIndex(int index) {
        if (index >= 0) {
            if (index == 0) {
                int indexFromTitle = getIndexFromTitle(6);
                if (indexFromTitle > -1) {
                    startIndex = indexFromTitle;
                }
            }
            colorIndex = getColorIndexFrom(colorSuffix((index + startIndex)));
        } else {
            if (colorIndex > 0) {
                return colorIndex;
            } else {
                return getColorIndexFrom(getIndexFromTitle(32));
            }
        }
        return colorIndex;
    }

    /**
     * Row values in the order of {@link #columns}.
     */
    public Object[] getColumnValuesForSearchCursor() {
        // Values line up one-to-one with columns, so a row built from them reads back through the
        // Cursor constructor's search-row branch, with the boolean carried as 1 or 0.
        return new Object[]{mThreadId, mPhoneNumber, mAddress, mSnippet, mDate,
                mSearchId, mContactId, mLookupKey, mIsContactThread ? 1 : 0, mCustomTitle, mContactUri};
    }

    /**
     * Delegates to BaseThreadRepository and uses no state of this model.
     */
    public String[] getContactDetails(Context context, String query) {
        return BaseThreadRepository.getContactDetails(context, query);
    }

    /**
     * @return the contact id only if its a one on one conversation, otherwise return null
     */
    public String getContactId() {
        // Works on a copy of the contact list. An explicit mContactId wins, and only with exactly
        // one contact is that contact's id used in its place.
        ArrayList<ContactModel> contacts = new ArrayList<>(mContacts);
        if (mContactId == null && contacts.size() == 1 && contacts.get(0) != null) {
            return contacts.get(0).getId();
        }
        return mContactId;
    }

    public List<String> getContactNames() {
        List<String> contactNames = new ArrayList<>();
        for (ContactModel currentContact : mContacts) {
            contactNames.add(currentContact.getDisplayName());
        }
        return contactNames;
    }

    /**
     * @return the contact uri only if its a one on one conversation, otherwise return null
     */
    public String getContactUri() {
        // Same rule as getContactId, applied to the avatar uri.
        ArrayList<ContactModel> contacts = new ArrayList<>(mContacts);
        if (mContactUri == null && contacts.size() == 1 && contacts.get(0) != null) {
            return contacts.get(0).getContactUri();
        }
        return mContactUri;
    }

    /**
     * @return ContactModels instance
     */
    public ArrayList<ContactModel> getContacts() {
        return mContacts;
    }

    public int getCursorIndex() {
        return mCursorIndex;
    }

    /**
     * @return the custom title of this {@link ThreadModel}.
     */
    public String getCustomTitle(boolean addBlockSymbol) {
        // The block mark is appended once if any contact is blocked; a null title stays null.
        if (mCustomTitle != null && addBlockSymbol && mContacts != null && mContacts.size() > 0) {
            for (ContactModel contact : mContacts) {
                if (contact.getBlocked()) {
                    return mCustomTitle + " \u2716";
                }
            }
        }
        return mCustomTitle;
    }

    /**
     * @return the date of this {@link ThreadModel}.
     */
    public long getDate() {
        return mDate;
    }

    /**
     * @return a {@link String} representing the drafted content, and additional label.
     */
    public String getDraft(Context context, boolean needRaw) {
        // A null or blank draft is returned unchanged, so callers get null or the blank string,
        // never a bare label.
        if (Utils.isNullOrBlank(mDraftMessage)) {
            return mDraftMessage;
        }
        if (needRaw) {
            return mDraftMessage;
        }
        return context.getString(R.string.draft) + ": " + mDraftMessage;
    }

    public Exception getException() {
        return mException;
    }

    /**
     * @return an array of local failed message ids for this thread
     */
    public int[] getFailedIds(Context context) {
        // Returns an empty array rather than null when no context is given.
        DataInitializer.initialize();
        if (context != null)
            return SharedPreferenceManager.getInstance(context.getApplicationContext()).getFailedMessageIds(mThreadId);
        else
            return new int[0];

    }

    /**
     * @return the snippet of this thread
     */
    public String getFormattedSnippet() {
        return mSnippet;
    }

    /**
     * gets the group messages count.
     */
    public int getGroupMessagesCount() {
        return mGroupMessagesCount;
    }

    /**
     * create hash from the recipients which identify this thread
     */
    public int getHashCode() {
        // Hashes the recipient strings in the order the contacts are stored, so the same people in
        // another order can give another value.
        return getHashCode(getRecipientsAsStringList());
    }

    /**
     * @return the inbox type the thread belongs to
     */
    public int getInboxType() {
        return mInboxType;
    }

    /**
     * @return the contact phone number converted to the international format
     */
    public String getInternationalPhone(Context context) {
        // Falls back to the stored number when there is no context or when normalization returns
        // null.
        if (context != null) {
            String internationalNumber = Utils.normalizePhoneNumber(context, mPhoneNumber);
            if (internationalNumber != null)
                return internationalNumber;
        }
        return mPhoneNumber;
    }

    /**
     * @return when the the last message was successfully delivered.
     */
    public long getLastDelivered() {
        return mLastDelivered;
    }

    /**
     * Get the last five messages starting from the newest message.
     */
    public ArrayList<MessageModel> getLastFiveMessages() {
        // Starts from the newest entry. The result is empty when that entry has no text, because
        // getPreviousFiveMessages requires it to have some.
        if (mMessages != null && mMessages.size() > 0)
            return getPreviousFiveMessages(mMessages.get(0));
        else
            return new ArrayList<>();
    }

    public String getLastMessageId() {
        if (mMessages.size() == 0)
            return "";

        return mMessages.get(0).getId();
    }

    public String getLastMessageText() {
        if (mMessages.size() > 0) {
            MessageModel messageModel = mMessages.get(0);
            if (messageModel != null)
                return messageModel.getText();
        }
        return null;
    }

    public String getLastMessageTime(Context context) {
        // A negative date, as set for contact rows, yields an empty string before anything else is
        // checked.
        if (mDate < 0)
            return "";

        if (context != null) {
            // With a context and loaded messages, mDate is overwritten by the snippet message's
            // date as a side effect, so later sorting sees the new value.
            if (mMessages != null && !mMessages.isEmpty())
                mDate = getSnippetMessage().getDate();

            return DateFormatter.formatRelativeTimeSpan(context, new Date(mDate), ColorUtils.is24HourFormat());
        } else {
            return Utils.getTimeAgo(mDate);
        }

    }

    public long getLastRead() {
        return mLastRead;
    }

    /**
     * @return the latest received message in this thread.
     */
    public MessageModel getLastReceivedMessage() {
        // Scans from the newest entry and returns the first entry of type 1, or null if there is
        // none.
        for (int i = 0; i < mMessages.size(); i++) {
            MessageModel msg = mMessages.get(i);
            if (msg != null && msg.getMessageType() == 1)
                return msg;
        }
        return null;
    }

    /**
     * @return an Array list of {@link MessageModel}s of the latest sent message, which share one message id.
     */
    public ArrayList<MessageModel> getLastSentMessage() {
        // Skips leading type-1 entries, then collects the first other entry and every directly
        // following entry with the same message id, stopping at the first different id. For types
        // [1, 2, 2, 2] with ids [4, 6, 6, 8], it returns the two entries with id 6.
        ArrayList<MessageModel> messages = new ArrayList<>();

        int msgId = -1;
        for (int i = 0; i < mMessages.size(); i++) {
            MessageModel msg = mMessages.get(i);
            if (msg == null)
                continue;

            if (msgId == -1) {
                if (msg.getMessageType() != 1) {
                    msgId = msg.getMessageId();
                    messages.add(msg);
                } else {
                    continue;
                }
            } else {
                if (msg.getMessageId() == msgId) {
                    messages.add(msg);
                } else {
                    return messages;
                }
            }
        }
        return messages;
    }

    public long getLastThreadOpen() {
        return mLastThreadOpen;
    }

    public ArrayList<MessageModel> getLatestMessages() {
        ArrayList<MessageModel> message = new ArrayList<>();
        if (mMessages != null && mMessages.size() > 0) {
            // Takes at most the five newest entries, skipping nulls.
            int count = mMessages.size() < 5 ? mMessages.size() : 5;

            for (int i = 0; i < count; i++) {
                try {
                    MessageModel msg = mMessages.get(i);
                    if (msg != null)
                        message.add(msg);
                } catch (Exception e) {
                    // skip entries that can't be read
                    continue;
                }
            }
        }
        return message;
    }

    /**
     * @return a status from {@link LoadingStatus} set for this {@link ThreadModel}.
     */
    public int getLoadingStatus() {
        return loadingStatus;
    }

    /**
     * @return The lookup key of the corresponding contact.
     */
    public String getLookupKey() {
        return mLookupKey;
    }

    public String getMessage(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list.
        return mMessages.get(position).getSmsBody();
    }

    /**
     * @return the total number of messages in this {@link ThreadModel}.
     */
    public int getMessageCount() {
        return mMessageCount;
    }

    /**
     * Returns the first entry with that id, which is the newest one when several parts share it.
     */
    public MessageModel getMessageModelFromId(int messageId) {
        ArrayList<MessageModel> messageList = getMessages();
        for (MessageModel msg : messageList) {
            if (msg.getMessageId() == messageId) {
                return msg;
            }
        }

        return null;
    }

    public ArrayList<MessageModel> getMessages() {
        return mMessages;
    }

    public int getMessagesSize() {
        // Counts runs of equal message ids, skipping null and scheduled entries. Parts of one
        // message count once, but an id that reappears after another counts again: ids [7, 7, 9,
        // 7] give 3.
        ArrayList<Integer> mIds = new ArrayList<>();

        int lastId = -1;
        for (int i = 0; i < mMessages.size(); i++) {
            MessageModel msg = mMessages.get(i);
            if (msg == null || msg.isScheduled())
                continue;

            int currId = mMessages.get(i).getMessageId();

            if (currId != lastId) {
                mIds.add(currId);
                lastId = currId;
            }
        }

        return mIds.size();
    }

    /**
     * Collects every entry with the id and reverses them, so the result runs from the oldest part
     * to the newest.
     */
    public ArrayList<MessageModel> getModelsFromId(int messageId) {
        ArrayList<MessageModel> messageList = getMessages();
        ArrayList<MessageModel> models = new ArrayList<>();

        for (MessageModel msg : messageList) {
            if (msg.getMessageId() == messageId) {
                models.add(msg);
            }
        }
        Collections.reverse(models);
        return models;
    }

    public int getNewIncomingMessageParts() {
        return newIncomingMessageParts;
    }

    public int getNewMessagesCount() {
        return mNewMessagesCount;
    }

    public int getOneToOneMessagesCount() {
        return mOneToOneMessagesCount;
    }

    /**
     * @return the phone number.
     */
    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    /**
     * Returns the distinct non-empty contact numbers, or the thread's own number when no contact
     * has one.
     */
    public Set<String> getPhoneNumbersInSet() {
        Set<String> phoneNumbers = new HashSet<>();
        if (getContacts() != null) {
            for (int i = 0; i < getContacts().size(); i++) {
                ContactModel contact = getContacts().get(i);
                if (contact != null && !TextUtils.isEmpty(contact.getPhoneNumber())) {
                    phoneNumbers.add(contact.getPhoneNumber());
                }
            }
        }
        if (phoneNumbers.size() == 0 && !TextUtils.isEmpty(getPhoneNumber())) {
            phoneNumbers.add(getPhoneNumber());
        }
        return phoneNumbers;
    }

    /**
     * Counts the message's index plus one extra step for each day change between adjacent entries
     * before it. With the message at index 2, entries 0 and 1 on one day and entry 2 on another,
     * the result is 3. A message not in the list gives -1.
     */
    public int getPosition(MessageModel msgModel) {
        int position = -1;
        for (int i = 0; i <= mMessages.indexOf(msgModel); i++) {
            position++;
            if (i < mMessages.indexOf(msgModel)) {
                MessageModel containedInMessage = mMessages.get(i);
                MessageModel nextMessage = mMessages.get(i + 1);

                if (containedInMessage != null && nextMessage != null) {
                    // if the date is the same , place the position for only one
                    if (!DateFormatter.isSameDayOf(nextMessage.getCreatedAt(), containedInMessage.getCreatedAt()))
                        position++;
                }
            }
        }

        return position;
    }

    /**
     * Get up to five messages with text, starting from the given message.
     */
    public ArrayList<MessageModel> getPreviousFiveMessages(MessageModel lastMessageInPage) {
        // Walks from the given message toward higher indices, collecting up to five entries that
        // have text. It returns an empty list if the starting message has no text or is not in the
        // list.
        ArrayList<MessageModel> message = new ArrayList<>();
        if (mMessages == null) {
            return message;
        }
        String lastMessage = lastMessageInPage.getText();
        if (mMessages != null && lastMessage != null && !lastMessage.isEmpty()) {
            int nextIndex = mMessages.indexOf(lastMessageInPage);
            if (nextIndex < 0) return message;
            //collect up to 5 messages with text, starting at the given message.
            int i = nextIndex;
            int count = 0;

            while (i < mMessages.size()) {
                MessageModel msg = null;
                try {
                    msg = mMessages.get(i);
                } catch (Exception e) {
                }
                if (msg != null) {
                    String text = msg.getText();
                    if (text != null && !text.isEmpty()) {
                        message.add(msg);
                        count++;
                        if (count == 5) {
                            return message;
                        }
                    }
                }
                i++;
            }
        }
        return message;
    }

    public String getRawDraft() {
        return mDraftMessage;
    }

    public List<String> getRecipientsAsStringList() {
        return ContactModel.getRecipientsAsStringList(mContacts);
    }

    /**
     * @return the scheduled message id associated with this {@link ThreadModel}.
     */
    public int getScheduledMessageId() {
        return mScheduledMessageId;
    }

    public int getSearchId() {
        return mSearchId;
    }

    /**
     * @return the first letter of the sender's name.
     */
    public String getSenderFirstLetter() {
        // The address is used only when it is a real name, meaning non-blank and not just the
        // number. Otherwise a single contact supplies the letter, and groups get an empty string.
        if (mAddress != null && !mAddress.equals(mPhoneNumber) && !mAddress.trim().isEmpty()) {
            return Utils.capitalizeFirst(mAddress);
        } else if (mContacts.size() == 1 && mContacts.get(0) != null) {
            return mContacts.get(0).getSenderFirstLetter();
        } else {
            return "";
        }
    }

    public String getSignature() {
        return mSignature;
    }

    public String getSnippet() {
        return mSnippet;
    }

    /**
     * @return the message shown as the snippet of this thread.
     */
    public MessageModel getSnippetMessage() {
        // Reads the stored scheduled messages for this thread on every call, then scans the loaded
        // entries from the newest. An unread, non-scheduled entry wins at once. An entry flagged
        // as previously scheduled is held while the scan continues. The first plain entry, or any
        // later non-scheduled entry once one is held, ends the scan, and a held entry becomes the
        // result. Stored scheduled messages, when present, then replace the scan's result with the
        // earliest-dated one.
        SharedPreferenceManager cache = SharedPreferenceManager.getInstance(getContext());
        ArrayList<MessageModel> scheduledMessages = cache.getScheduledMessages(mThreadId);
        boolean scheduledEmpty = scheduledMessages.isEmpty();
        MessageModel scheduledMsg = null;

        // With neither loaded nor stored scheduled messages, there is no snippet message.
        if ((mMessages == null || mMessages.size() == 0) && scheduledEmpty) {
            return null;
        }

        MessageModel newest = mMessages.isEmpty() ? null : mMessages.get(0);

        for (int j = 0; j < mMessages.size(); j++) {
            newest = mMessages.get(j);
            if (newest == null) continue;
            //a message without text may be followed by more models with the same id;
            // take one of them that carries text.
            if (Utils.isNullOrBlank(newest.getText()) && j + 1 < mMessages.size()) {
                MessageModel next = mMessages.get(j + 1);
                MessageModel candidate = next;
                int k = 0;

                while (next != null && next.getMessageId() == newest.getMessageId()) {
                    if (mMessages.size() == (j + k + 1))
                        break;
                    k++;
                    candidate = next;
                    next = mMessages.get(j + k);
                }
                // When the text-bearing candidate shares the blank entry's message id, j jumps
                // past the group of parts walked over, so they are not examined again.
                if (candidate != null && !Utils.isNullOrBlank(candidate.getText()) && candidate.getMessageId() == newest.getMessageId()) {
                    j += k;
                    newest = candidate;
                }
            }
            if (!newest.getScheduled()) {
                if (newest.isUnread()) {
                    return newest;
                }
                if (!newest.wasScheduled() || scheduledMsg != null) {
                    if (scheduledMsg != null)
                        newest = scheduledMsg;
                    break;
                }
                scheduledMsg = newest;
            }
        }

        // On equal dates the later message in the stored list is kept, because the comparison is
        // <=.
        if (scheduledMessages.size() > 0) {
            newest = scheduledMessages.get(0);
            for (MessageModel m : scheduledMessages) {
                if (m.getDate() <= newest.getDate())
                    newest = m;
            }
        }

        return newest;
    }

    public MessageModel getSnippetMessageModel() {
        return mSnippetMessageModel;
    }

    public Message2.MessageStatus getSnippetMessageStatus() {
        // With no loaded messages the status is inferred. Snippet type -5 maps to SCHEDULED, and
        // -1 with an outgoing match maps to SENT. Otherwise the receipt stamps are compared with
        // the thread date before the remaining snippet types are mapped.
        if (mMessages.size() == 0) {
            //no loaded messages: the status comes from the snippet type and the receipts
            if (mSnippetType == -5) {
                return Message2.MessageStatus.SCHEDULED;
            } else if (mSnippetType == -1 && mIsOutgoing) {
                return Message2.MessageStatus.SENT;
            }

            // Worked case: with date 1000, read 0, delivered 1100 and thread open 1200 the result
            // is READ; with thread open 900 it is DELIVERED. With mDate -1, as on contact rows,
            // the default read stamp of 0 already gives READ.
            if (mLastRead >= mDate)
                return Message2.MessageStatus.READ;
            else if (mLastDelivered >= mDate)
                if (mLastThreadOpen >= mDate)
                    return Message2.MessageStatus.READ;
                else
                    return Message2.MessageStatus.DELIVERED;
            else if (mSnippetMessageModel != null && mSnippetMessageModel.getMessageType() == 2 && mSnippetMessageModel.isDelivered())
                return Message2.MessageStatus.DELIVERED;

            if (mSnippetType == 5)
                return Message2.MessageStatus.FAILED;
            else if (mSnippetType == 3) {
                // For type 3, a snippet message whose own type is not 3 reports its own status;
                // otherwise the result is RETRYING.
                if (mSnippetMessageModel != null && mSnippetMessageModel.getMessageType() != 3) {
                    return mSnippetMessageModel.getStatus();
                }
                return Message2.MessageStatus.RETRYING;
            } else if (mSnippetType == 4) {
                return Message2.MessageStatus.IN_PROGRESS;
            } else
                return Message2.MessageStatus.SENT;
        }

        // With messages loaded, the status comes from getSnippetMessage, or NONE when that returns
        // null.
        MessageModel lastMessage = getSnippetMessage();
        return lastMessage != null ? lastMessage.getStatus() : Message2.MessageStatus.NONE;
    }

    public String getSnippetMessageText() {
        // This overload reads the newest entry's SMS body directly. The overload below goes
        // through getSnippetMessage and Utils.getMessageText instead.
        if (mMessages.size() == 0) {
            return mSnippet;
        } else if (mMessages.get(0) != null) {
            return mMessages.get(0).getSmsBody();
        }

        return mSnippet;
    }

    /**
     * @return a {@link String} representing the last updated message.
     */
    public String getSnippetMessageText(Context context, boolean needRaw) {
        // For the tutorial thread, until the tutorial is marked as shown, the text is the entry at
        // the stored tutorial position, or the last entry when the position is negative. A
        // position past the end of the list falls through to the normal path.
        if (mThreadId == TUTORIAL_THREAD_ID && context != null) {
            SharedPreferenceManager cache = SharedPreferenceManager.getInstance(context);
            if (!cache.isTutorialShown()) {
                //while the tutorial is running, show the message at the tutorial position
                int pos = cache.getTutorialPosition();
                if (pos < 0)
                    pos = mMessages.size() - 1;

                if (pos >= 0 && mMessages != null && mMessages.size() > pos)
                    return mMessages.get(pos).getText();
            }
        }

        if (mMessages == null || mMessages.size() == 0 || mMessages.get(0) == null) {
            if (mSnippetType == -1)
                return getFormattedSnippet();

            // Without loaded messages, snippet types 2, 3, 4, 5 and -5 get the draft label when a
            // context is given and raw text is not requested. Type -1 and all other types return
            // the stored snippet.
            if (context != null && !needRaw && (mSnippetType == 3 || mSnippetType == -5 || mSnippetType == 5 || mSnippetType == 4
                    || mSnippetType == 2))
                return context.getString(R.string.draft) + ": " + getFormattedSnippet();
            else
                return getFormattedSnippet();
        }

        MessageModel msg = getSnippetMessage();

        // When unread messages are counted but the chosen snippet message is not unread, the
        // stored snippet is shown instead of that message's text.
        if (mUnreadCount > 0 && !msg.isUnread()) {
            return getSnippet();
        } else {
            String text = Utils.getMessageText(context, msg, needRaw);

            // Entries of any type other than 1 get the draft label unless raw text is requested.
            if (context != null && msg.getMessageType() != 1 && !needRaw)
                return context.getString(R.string.draft) + ": " + text;
            else
                return text;
        }
    }

    public int getSnippetType() {
        return mSnippetType;
    }

    public int getStackWeight() {
        return mStackWeight;
    }

    public String getSubtitle() {
        // Overwrites mAddress with the current title and may fill mPhoneNumber and mAddress from
        // the first contact, so calling it changes state that hasContactSaved and
        // getSenderFirstLetter read. Threads with more than one contact get an empty subtitle.
        mAddress = getTitle();
        if (mAddress == null || mAddress.equals(mPhoneNumber)) {
            if (mPhoneNumber == null && mContacts.size() > 0 && mContacts.get(0) != null && mContacts.get(0).getPhoneNumber() != null) {
                mPhoneNumber = mContacts.get(0).getPhoneNumber();
                mAddress = mContacts.get(0).getDisplayName();
                return mContacts.size() > 1 ? "" : mPhoneNumber;
            } else {
                return "";
            }
        } else {
            return mContacts.size() > 1 ? "" : mPhoneNumber;
        }

    }

    public long getThreadId() {
        return mThreadId;
    }

    /**
     * Normalizes each contact number, sorts the results as strings and concatenates them without a
     * separator. The same set of numbers therefore gives the same key whatever the contact order.
     * Numbers that fail to normalize are left out, and if none remain the given fallback is
     * returned.
     */
    public String getThreadIdentifier(Context c, String existingValue) {
        if (mContacts == null) {
            return existingValue;
        }

        List<String> stringList = new ArrayList<String>();

        for (ContactModel m : mContacts) {
            if (m.getPhoneNumber() != null) {
                String number = Utils.normalizePhoneNumber(c, m.getPhoneNumber());
                if (number != null) {
                    stringList.add(number);
                }
            }
        }

        if (stringList.size() > 0) {
            String[] stringArray = stringList.toArray(new String[stringList.size()]);
            Arrays.sort(stringArray);
            StringBuilder sb = new StringBuilder();

            for (String number : stringArray) {
                sb.append(number);
            }
            return sb.toString();
        }
        return existingValue;
    }

    /**
     * @return the |title| or a name of this conversation, the title takes all string values from all {@link ContactModel}s
     * associated to this thread recipient.
     */
    public String getTitle() {
        return getTitle(false);
    }

    /**
     * @return the title, with a block mark after blocked contacts when {@code separated} is set.
     */
    public String getTitle(boolean separated) {
        // Joins contact names, or Utils.stripToDigits of the number when a name is blank, with
        // commas, and stops after the second contact to add a count of the rest. For contacts A,
        // B, C, D the title is "A, B + 2", and for A, B it is "A, B". If the joined text is blank,
        // or the list is null, mAddress is returned.
        if (mContacts != null) {
            StringBuilder title = new StringBuilder();
            int i = 0;

            for (ContactModel c : mContacts) {
                if (!Utils.isNullOrBlank(c.getDisplayName())) {
                    title.append(c.getDisplayName());
                } else if (!Utils.isNullOrBlank(c.getPhoneNumber())) {
                    title.append(Utils.stripToDigits(c.getPhoneNumber()));
                }

                //then adding a blocked symbol to separate those blocked vs non blocked.
                if (c.getBlocked() && separated) {
                    title.append(" \u2716");
                }

                i++;


                if (i < mContacts.size()) {
                    if (i == 2) {
                        title.append(" + ");
                        title.append(mContacts.size() - 2);
                        return title.toString();
                    }
                    title.append(", ");
                }
            }

            if (!Utils.isNullOrBlank(title.toString()))
                return title.toString();
        }

        return mAddress;
    }

    /**
     * @return the number of unread messages
     */
    public int getUnreadCount() {
        return mUnreadCount;
    }

    /**
     * @return unread messages ids from this thread
     */
    public String[] getUnreadIds() {
        // Uses a set, so several unread parts with one message id yield a single id, prefixed mms/
        // or sms/ by type. If the list changes during the scan, the ids collected so far are
        // returned.
        Set<String> ids = new HashSet<>();
        if (mMessages == null) {
            return new String[0];
        }
        try {
            for (int j = 0; j < mMessages.size(); j++) {
                try {
                    MessageModel msg = mMessages.get(j);

                    if (msg == null)
                        continue;

                    if (msg.isUnread()) {
                        if (msg.isMms()) {
                            ids.add("mms/" + msg.getMessageId());
                        } else {
                            ids.add("sms/" + msg.getMessageId());
                        }
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
        }

        return ids.toArray(new String[ids.size()]);
    }

    public boolean hasContactSaved() {
        // More than one contact counts as saved. Otherwise the thread counts as saved when its
        // number differs from its address, since the cursor constructors copy the number into the
        // address when no name exists. A missing number is first taken from the first contact,
        // which changes mPhoneNumber.
        if (mContacts != null && mContacts.size() > 1) {
            return true;
        }

        if (mPhoneNumber == null && mContacts.size() > 0 && mContacts.get(0) != null && mContacts.get(0).getPhoneNumber() != null) {
            mPhoneNumber = mContacts.get(0).getPhoneNumber();
            return !mPhoneNumber.equals(mAddress);
        } else if (mPhoneNumber != null)
            return !mPhoneNumber.equals(mAddress);
        else
            return false;
    }

    public boolean hasReadingStarted() {
        return mReadingStarted;
    }

    public void incrementGroupMessages() {
        // The event is posted before the count leaves zero, mirroring decrementGroupMessages,
        // which posts when the count returns to zero.
        if (mGroupMessagesCount == 0)
            Utils.postStatusEvent(new AppEvent(null, AppEvent.AppEventType.UPDATE_GROUP_STATUS));

        mGroupMessagesCount++;
    }

    public void incrementNewMessagesCount() {
        mNewMessagesCount++;
    }

    public void incrementOneToOneMessages() {
        if (mOneToOneMessagesCount == 0)
            Utils.postStatusEvent(new AppEvent(null, AppEvent.AppEventType.UPDATE_GROUP_STATUS));
        mOneToOneMessagesCount++;
    }

    /**
     * Increments the total number of unread messages for this {@link ThreadModel}
     */
    public void incrementUnreadCount() {
        mUnreadCount++;
    }

    /**
     * True unless the model came from a SavedThread or setSavedThread marked it as saved; copy
     * carries the flag over.
     */
    public boolean isAndroidThread() {
        return !isSavedThread;
    }

    public boolean isBlocked() {
        for (ContactModel c : mContacts) {
            if (c.getBlocked()) {
                return true;
            }
        }
        return false;
    }

    public boolean isContactThread() {
        return mIsContactThread;
    }

    public boolean isCreatedFromNotification() {
        return mCreatedFromNotification;
    }

    public boolean isCustom() {
        return false;
    }

    public boolean isDeleted() {
        return mIsDeleted;
    }

    public boolean isInAppEvent() {
        return mIsInAppEvent;
    }

    /**
     * @return whether the last message of this {@link ThreadModel} was sent by the user.
     */
    public boolean isLastMessageByMe() {
        // Without loaded messages, snippet type -1 reads as not mine and any type other than 1
        // reads as mine. With messages, the snippet message's type decides in the same way.
        if (mMessages.size() == 0) {
            return mSnippetType == -1 ? false : mSnippetType != 1;
        }

        return getSnippetMessage().getMessageType() != 1;
    }

    public boolean isLinkPreviewEnabled() {
        return mIsLinkPreviewEnabled;
    }

    public boolean isMultiple() {
        return mIsMultiple;
    }

    public boolean isNew() {
        return mIsNew;
    }

    public boolean isNotificationOff() {
        return mNotificationOff;
    }

    public boolean isPinned() {
        return mPinned;
    }

    public boolean isRcsThread() {
        return mRcsThread;
    }

    public boolean isSavedThread() {
        return isSavedThread;
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    public boolean isSnippetEmpty() {
        return mSnippetEmpty;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Identity comparison that bypasses the thread-id rule in equals.
     */
    public boolean superEquals(ThreadModel o) {
        return super.equals(o);
    }

    @Override
    public String toString() {
        return "{mThreadId=" + mThreadId +
                ", Contact='" + getContactNames().toString() +
                ", isSavedThread=" + isSavedThread +
                ", isDeleted=" + mIsDeleted +
                ", isPinned=" + mPinned +
                ", mUnreadCount=" + mUnreadCount +
                ", mDate=" + mDate +
                '}';
    }

    /**
     * Clears the unread flag on every entry with the id, but lowers the unread count only once and
     * never below zero. The id is compared as a decimal string against getMessageId.
     */
    public void markMessageAsRead(String messageId) {

        for (int i = 0; i < mMessages.size(); i++) {
            MessageModel msg = mMessages.get(i);
            if (msg != null)
                if (messageId.equals("" + msg.getMessageId())) {
                    msg.setUnread(false);

                }
        }

        if (mUnreadCount > 0) {
            mUnreadCount--;
        }
    }

    public boolean needFastAnswers() {
        // True only when the newest entry exists and is of type 1.
        if (mMessages != null && mMessages.size() != 0 && (MessageModel) mMessages.get(0) != null) {
            return mMessages.get(0).getMessageType() == 1;
        } else {
            return false;
        }
    }

    /**
     * Remove the messages with the given id from {@link #mMessages}.
     */
    public void removeMessage(String messageId, OnMessageRemoveListener listener) {
        // Integer.parseInt throws NumberFormatException for a non-numeric id before anything is
        // removed. Every entry with the id is removed, and i is stepped back after each removal so
        // the entry that shifts into that slot is checked too.
        int msgId = Integer.parseInt(messageId);
        for (int i = 0; i < mMessages.size(); i++) {
            MessageModel msg = mMessages.get(i);

            if (msg == null)
                continue;

            int id = msg.getMessageId();

            if (id == msgId) {
                mMessages.remove(i);

                // Each removed unread part lowers the unread count, which never goes below zero.
                if (msg.isUnread()) {
                    if (mUnreadCount > 0) {
                        mUnreadCount--;
                    }
                }

                // The failed marker is cleared in the background without waiting; the removal from
                // the list does not depend on it.
                if (msg.getStatus() == Message2.MessageStatus.FAILED) {
                    // Runs on the io scheduler. It clears the failed marker using the context
                    // from getContext.
                    Completable.fromAction(() -> {
                        Context context = getContext();
                        if (context != null)
                            SharedPreferenceManager.getInstance(context.getApplicationContext()).removeFailedMessage(mThreadId, msgId);
                    }).subscribeOn(Schedulers.io()).subscribe();
                }

                // Group and one-to-one counters are adjusted only for threads with more than one
                // contact.
                if (getContacts().size() > 1) {
                    if (msg.isGroupMms(true))
                        decrementGroupMessages();
                    else if (msg.isMultipleSmsOrMms(true))
                        decrementOneToOneMessages();
                }
                // The listener receives the removed entry's string id, once for each removed part.
                if (listener != null)
                    listener.onRemove(msg.getId());

                i--;
            }
        }
    }

    /**
     * Resets the unread count
     */
    public void resetUnreadCounter() {
        mUnreadCount = 0;
    }

    /**
     * @param address the display address of this thread.
     */
    public ThreadModel setAddress(String address) {
        this.mAddress = address;
        return this;
    }

    /**
     * @param alternateId the alternate id for the given thread
     */
    public ThreadModel setAlternateThreadId(long alternateId) {
        mAlternateThreadId = alternateId;
        return this;
    }

    /**
     * @param id contact id of the given thread
     */
    public ThreadModel setContactId(String id) {
        this.mContactId = id;
        return this;
    }

    /**
     * @param uri contact uri for the avatar
     */
    public ThreadModel setContactUri(String uri) {
        this.mContactUri = uri;
        return this;
    }

    /**
     * @param mContacts list of {@link ContactModel}s
     */
    public ThreadModel setContacts(ArrayList<ContactModel> mContacts) {
        this.mContacts = mContacts;
        return this;
    }

    public ThreadModel setCreatedFromNotification(boolean createdFromNotification) {
        mCreatedFromNotification = createdFromNotification;
        return this;
    }

    public ThreadModel setCursorIndex(int cursorIndex) {
        mCursorIndex = cursorIndex;
        return this;
    }

    /**
     * @param title the custom title; a blank title clears it
     */
    public ThreadModel setCustomTitle(String title) {
        // Blank titles are stored as null, which getCustomTitle then returns as is.
        if (Utils.isNullOrBlank(title)) {
            title = null;
        }
        this.mCustomTitle = title;
        return this;
    }

    /**
     * @param date a date in timestamp
     */
    public ThreadModel setDate(long date) {
        this.mDate = date;
        return this;
    }

    /**
     * Each top-level key is expected to map to an object whose keys 1, 2 and 3 carry the
     * delivered, read and thread-open stamps; other values are skipped. Stamps are shifted by
     * sOffset and only ever move forward. The result is true when a stamp that was already
     * non-zero advances or the outgoing stamp matches, so a first stamp arriving on a zero field
     * updates silently.
     */
    public boolean setDeliverAndRead(Context context, JsonObject delivery) {
        // sOffset is loaded on the first call that has a context. A first call without one sets it
        // to 0 for every later call.
        if (context != null) {
            if (sOffset == -1L)
                sOffset = SharedPreferenceManager.getInstance(context).getOTime();
        }

        if (sOffset == -1L)
            sOffset = 0L;

        boolean changed = false;

        long lastDelivered;
        long lastRead;
        long lastThreadOpen;

        // The newest sent group is found once, and each stamp is pushed onto its entries when it
        // is newer than theirs.
        ArrayList<MessageModel> lastSentMessages = getLastSentMessage();

        Set<String> allKeys = delivery.keySet();

        for (String key : allKeys) {
            if (!delivery.has(key) || !delivery.get(key).isJsonObject())
                continue;

            JsonObject recipients = delivery.get(key).getAsJsonObject();

            if (recipients.has("1")) {
                // Example: with sOffset 500, a stored 10500 becomes 10000, which replaces an
                // mLastDelivered of 9000 and reports a change. Replacing 0 would store it without
                // reporting a change.
                lastDelivered = recipients.get("1").getAsLong() - sOffset;

                if (mLastDelivered < lastDelivered) {
                    if (mLastDelivered > 0) {
                        changed = true;
                    }
                    mLastDelivered = lastDelivered;
                }
                if (lastSentMessages != null) {
                    for (MessageModel msg : lastSentMessages) {
                        if (msg.getLastDelivered() < lastDelivered)
                            msg.setLastDelivered(lastDelivered);
                    }
                }
            }

            if (recipients.has("2")) {
                lastRead = recipients.get("2").getAsLong() - sOffset;

                if (mLastRead < lastRead) {
                    if (mLastRead > 0) {
                        changed = true;
                    }
                    Logger.logDebug("Read Receipt", "doc: " + delivery.toString() + "\n" + "receipt: " + recipients.toString());
                    mLastRead = lastRead;
                }

                if (lastSentMessages != null) {
                    for (MessageModel msg : lastSentMessages) {
                        if (msg.getLastRead() < lastRead)
                            msg.setLastRead(lastRead);
                    }
                }
            }

            if (recipients.has("3")) {
                lastThreadOpen = recipients.get("3").getAsLong() - sOffset;

                if (mLastThreadOpen < lastThreadOpen) {
                    if (mLastThreadOpen > 0) {
                        changed = true;
                    }
                    mLastThreadOpen = lastThreadOpen;
                }

                if (lastSentMessages != null) {
                    for (MessageModel msg : lastSentMessages) {
                        if (msg.getLastThreadOpen() < lastThreadOpen)
                            msg.setLastThreadOpen(lastThreadOpen);
                    }
                }
            }
        }

        // The outgoing value is compared with the date shifted by the same offset that the
        // receipts lose. An UnsupportedOperationException from getAsLong is printed and ignored.
        if (delivery.has("outgoing") && !delivery.get("outgoing").isJsonNull()) {
            try {
                long outgoing = delivery.get("outgoing").getAsLong();
                if (outgoing == mDate + sOffset) {
                    mIsOutgoing = true;
                    changed = true;
                }
            } catch (UnsupportedOperationException e) {
                e.printStackTrace();
            }
        }
        return changed;
    }

    /**
     * @param draft drafted message
     */
    public ThreadModel setDraft(String draft) {
        this.mDraftMessage = draft;
        return this;
    }

    public void setGroupMessagesCount(int mGroupMessagesCount) {
        this.mGroupMessagesCount = mGroupMessagesCount;
    }

    public ThreadModel setInAppEvent(boolean inAppEvent) {
        mIsInAppEvent = inAppEvent;
        return this;
    }

    public ThreadModel setInboxType(int type) {
        this.mInboxType = type;
        return this;
    }

    public ThreadModel setIsDeleted(boolean deleted) {
        mIsDeleted = deleted;
        return this;
    }

    public ThreadModel setLastDelivered(long lastDelivered) {
        this.mLastDelivered = lastDelivered;
        return this;
    }

    public ThreadModel setLastRead(long lastRead) {
        this.mLastRead = lastRead;
        return this;
    }

    public ThreadModel setLastThreadOpen(long lastThreadOpen) {
        this.mLastThreadOpen = lastThreadOpen;
        return this;
    }

    public void setLinkPreviewEnabled(boolean linkPreviewEnabled) {
        mIsLinkPreviewEnabled = linkPreviewEnabled;
    }

    public void setLoaded() {
        loadingStatus = LoadingStatus.LOADED;
    }

    public void setLoading() {
        loadingStatus = LoadingStatus.LOADING;
    }

    public ThreadModel setMessageCount(int count) {
        this.mMessageCount = count;
        return this;
    }

    public ThreadModel setMultiple(boolean mutli) {
        mIsMultiple = mutli;
        return this;
    }

    /**
     * Set this model as a new one.
     */
    public ThreadModel setNew(boolean isNew) {
        mIsNew = isNew;
        return this;
    }

    /**
     * Sets the number of new (incoming) message parts.
     */
    public ThreadModel setNewIncomingMessageParts(int newIncomingMessageParts) {
        this.newIncomingMessageParts = newIncomingMessageParts;
        return this;
    }

    /**
     * Set the number of new messages received on a thread.
     */
    public ThreadModel setNewMessagesCount(int newMessagesCount) {
        this.mNewMessagesCount = newMessagesCount;
        return this;
    }

    public ThreadModel setNotificationOff(boolean isNotificationOff) {
        mNotificationOff = isNotificationOff;
        return this;
    }

    public void setOneToOneMessagesCount(int mOneToOneMessagesCount) {
        this.mOneToOneMessagesCount = mOneToOneMessagesCount;
    }

    public ThreadModel setPhoneNumber(String mPhoneNumber) {
        this.mPhoneNumber = mPhoneNumber;
        return this;
    }

    public ThreadModel setPinned(boolean mPinned) {
        this.mPinned = mPinned;
        return this;
    }

    public ThreadModel setRcsThread(boolean rcsThread) {
        mRcsThread = rcsThread;
        return this;
    }

    public ThreadModel setReadingStarted(boolean readingStarted) {
        mReadingStarted = readingStarted;
        return this;
    }

    public ThreadModel setSavedThread(boolean savedThread) {
        isSavedThread = savedThread;
        return this;
    }

    /**
     * @param scheduledMessageId a scheduled message id
     */
    public ThreadModel setScheduledMessageId(int scheduledMessageId) {
        this.mScheduledMessageId = scheduledMessageId;
        return this;
    }

    public ThreadModel setSearchId(int searchId) {
        this.mSearchId = searchId;
        return this;
    }

    public ThreadModel setSelected(boolean selected) {
        this.mIsSelected = selected;
        return this;
    }

    public ThreadModel setSignature(String signature) {
        this.mSignature = signature;
        return this;
    }

    /**
     * @param snippet the snippet text; when blank it is taken from the snippet message.
     */
    public ThreadModel setSnippet(String snippet) {
        // A blank snippet is replaced by the snippet message's text, and if that is blank for an
        // MMS with parts, by an attachment label. With no snippet message, the blank value is
        // stored.
        if (Utils.isNullOrBlank(snippet)) {
            MessageModel lastMsg = getSnippetMessage();
            if (lastMsg != null) {
                snippet = lastMsg.getText();
                if (Utils.isNullOrBlank(snippet) && lastMsg.isMms() && lastMsg.getMmsParts().size() > 0)
                    snippet = Utils.getAttachmentLabel(getContext(), lastMsg.getMimeType(), lastMsg.isSticker());
            }
        }

        this.mSnippet = snippet;
        return this;
    }

    /**
     * Identifies whether the snippet is empty.
     */
    public ThreadModel setSnippetEmpty(boolean snippetEmpty) {
        mSnippetEmpty = snippetEmpty;
        return this;
    }

    /**
     * @param mSnippetMessageModel the message used as the snippet
     */
    public ThreadModel setSnippetMessageModel(MessageModel mSnippetMessageModel) {
        this.mSnippetMessageModel = mSnippetMessageModel;
        return this;
    }

    public ThreadModel setSnippetType(int snippetType) {
        this.mSnippetType = snippetType;
        return this;
    }

    public ThreadModel setStackWeight(int weight) {
        mStackWeight = weight;
        return this;
    }

    public ThreadModel setThreadId(long threadId) {
        this.mThreadId = threadId;
        return this;
    }

    public ThreadModel setUnreadCount(int unreadCount) {
        this.mUnreadCount = unreadCount;
        return this;
    }

    /**
     * @param json value from the recipients
     */
    public void updateContactsFromJson(String json) {
        // Replaces the contacts only when the JSON is a non-empty array; blank input or an empty
        // array keeps the current list. A parse error is reported with the JSON content and any
        // other failure as a non-crash. In that case the list is either unchanged or partly
        // rebuilt, depending on where the failure happened.
        if (!Utils.isNullOrBlank(json)) {
            try {
                JsonArray contacts =
                        JsonParser.parseString(json).getAsJsonArray();
                if (contacts.size() > 0) {
                    // replace the existing recipients
                    mContacts = new ArrayList<>();
                    for (int i = 0; i < contacts.size(); ++i) {
                        ContactModel contact = new ContactModel(contacts.get(i).getAsJsonObject());
                        mContacts.add(contact);
                    }
                }
            } catch (JsonSyntaxException e) {
                ErrorReporter.logThrowable(e, "Json content :" + json);
            } catch (Throwable ignored) {
                ErrorReporter.logNonCrash(ignored.getLocalizedMessage());
            }
        }
    }

    /**
     * @param context used to load the stored custom title of this thread.
     */
    public void updateCustomTitle(Context context) {
        // The stored title is looked up under the thread id as a string, and a blank result clears
        // the title through setCustomTitle.
        if (context != null)
            setCustomTitle(SharedPreferenceManager.getInstance(context).getChatTemplate(String.valueOf(getThreadId())));
    }

    /**
     * Update the read and delivery receipts of this thread.
     */
    public boolean updateReadOrDeliveryReceipts(Context mContext) {
        // Looks up receipts under the identifier from getThreadIdentifier, falling back to the
        // international number, and applies them through setDeliverAndRead. Any exception, and a
        // null context, give false.
        if (mContext != null) {
            try {
                String phone = getThreadIdentifier(mContext, getInternationalPhone(mContext));
                RcsDatabaseHelper instance = RcsDatabaseHelper.getInstance(mContext);
                if (phone != null) {
                    JsonObject doc = instance.readStatusWithRetry(phone);
                    return setDeliverAndRead(mContext, doc);
                }
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    /**
     * The field order here is the contract that the Parcel constructor reads back. Messages are
     * written in full, and the reader guards that one list against OutOfMemoryError.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mThreadId);
        dest.writeTypedList(mContacts);
        dest.writeString(mAddress);
        dest.writeString(mPhoneNumber);
        dest.writeTypedList(mMessages);
        dest.writeLong(mDate);
        dest.writeInt(mUnreadCount);
        dest.writeByte((byte) (mIsSelected ? 1 : 0));
        dest.writeString(mContactUri);
        dest.writeString(mContactId);
        dest.writeString(mSnippet);
        dest.writeInt(mSnippetType);
        dest.writeInt(mMessageCount);
        dest.writeInt(mSearchId);
        dest.writeByte((byte) (mIsMultiple ? 1 : 0));
        dest.writeByte((byte) (mIsInAppEvent ? 1 : 0));
        dest.writeLong(mLastDelivered);
        dest.writeLong(mLastRead);
        dest.writeLong(mLastThreadOpen);
        dest.writeString(mLookupKey);
        dest.writeInt(mGroupMessagesCount);
        dest.writeInt(mOneToOneMessagesCount);

        dest.writeByte((byte) (mIsContactThread ? 1 : 0));
        dest.writeByte((byte) (mRcsThread ? 1 : 0));
        dest.writeLong(mAlternateThreadId);
        dest.writeInt(mInboxType);
        dest.writeInt(mPinned ? 1 : 0);
        dest.writeInt(mNotificationOff ? 1 : 0);
        dest.writeInt(mCreatedFromNotification ? 1 : 0);
    }

    /**
     * Apply simple hash algorithm to given list of phones
     */
    public static int getHashCode(List<String> phones) {
        // Masking with 0x0FFFFFFF clears the top four bits, so the result is never negative and
        // fits in 28 bits. The list hash depends on element order.
        return phones.hashCode() & 0x0FFFFFFF;
    }

    /**
     * Listener notified when a message is removed from this thread.
     */
    public interface OnMessageRemoveListener {
        /**
         * Called when a message is removed from this thread.
         *
         * @param id the removed message's ID.
         */
        void onRemove(String id);
    }

    /**
     * Source-retention annotation: it serves only compile-time checking of the int constants below
     * and is not present at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LoadingStatus {
        /**
         * The thread has not been loaded.
         */
        int NOT_LOADED = 0;
        /**
         * The thread is being loaded.
         */
        int LOADING = 1;
        /**
         * The thread has been loaded.
         */
        int LOADED = 2;
    }

    public String[] getContactDetails(Context context, int position) {
        return BaseThreadRepository.getContactDetails(context, position);
    }

    /**
     * gets a desired hash code for this thread
     *
     * @return an integer based on the phone numbers set.
     */
    public static int getHashCode(Set<String> phones) {
        // The element order comes from the set's iteration, so the same numbers in sets that
        // iterate differently can hash differently.
        return getHashCode(new ArrayList<String>(phones));
    }

    /**
     * Keeps the array order, then uses the list hash above.
     */
    public static int getHashCode(String[] recipients) {
        List<String> phones = new ArrayList<String>();
        Collections.addAll(phones, recipients);
        return getHashCode(phones);
    }

    // Sort the threads by pins, drafts & recent dates.
    public static class ThreadComparator implements Comparator<ThreadModel> {
        /**
         * Pinned threads come first, then threads with a non-blank draft, then newer dates. For
         * example, an unpinned thread with a draft and date 100 sorts before an unpinned thread
         * without a draft and date 900.
         */
        public int compare(ThreadModel o1, ThreadModel o2) {
            if (o1.isPinned() && !o2.isPinned())
                return -1;
            else if (!o1.isPinned() && o2.isPinned())
                return 1;

            if (!Utils.isNullOrBlank(o1.getRawDraft()) && Utils.isNullOrBlank(o2.getRawDraft()))
                return -1;
            else if (Utils.isNullOrBlank(o1.getRawDraft()) && !Utils.isNullOrBlank(o2.getRawDraft()))
                return 1;

            if (o1.getDate() > o2.getDate())
                return -1;
            else if (o1.getDate() < o2.getDate())
                return 1;
            return 0;
        }
    }

    /**
     * Sorts ascending by cursor index, so models still at the default -1 come before positioned
     * ones.
     */
    public static class CursorIndexComparator implements Comparator<ThreadModel> {
        public int compare(ThreadModel lhs, ThreadModel rhs) {
            return Integer.compare(ThreadModel.cursorIndexOf(lhs), ThreadModel.cursorIndexOf(rhs));
        }
    }

    public interface OnThreadChangedListener {
        void onThreadChanged();
    }
}
