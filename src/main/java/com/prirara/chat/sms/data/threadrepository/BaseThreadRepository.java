package com.prirara.chat.sms.data.threadrepository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.text.TextUtils;

import com.prirara.chat.sms.domain.entities.models.ContactModel;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.entities.models.MmsModel;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.core.Utils;
import app.dao.mixeddb.SpamEntryDao;
import app.messaging.BaseRepository;

/**
 * Base of the repositories that read threads and messages from the platform SMS/MMS providers.
 * Subclasses supply the context and the spam store; the conversation list itself is read by an
 * AndroidThreadRepository working on this instance.
 */
public abstract class BaseThreadRepository extends BaseRepository {

    // Columns returned by getContactDetails: name, photo URI, lookup key, contact id, number.
    private static final String[] LOOKUP_COLUMNS = {
            ContactsContract.PhoneLookup.DISPLAY_NAME,
            ContactsContract.PhoneLookup.PHOTO_URI,
            ContactsContract.PhoneLookup.LOOKUP_KEY,
            ContactsContract.PhoneLookup._ID,
            ContactsContract.PhoneLookup.NUMBER
    };
    private static final String[] PHONE_COLUMNS = {
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.PHOTO_URI,
            ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY,
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            ContactsContract.CommonDataKinds.Phone.NUMBER
    };

    private volatile boolean fetchingSavedThread;
    private AndroidThreadRepository androidThreads;

    protected abstract Context getContext();

    protected abstract SpamEntryDao getSpamDao();

    protected abstract List getSpamEntriesSynchronously();

    public boolean isSavedThreadFetching() {
        return fetchingSavedThread;
    }

    public void setIsFetchingSavedThread(boolean fetching) {
        fetchingSavedThread = fetching;
    }

    private synchronized AndroidThreadRepository androidThreads() {
        if (androidThreads == null) {
            androidThreads = new AndroidThreadRepository(this);
        }
        return androidThreads;
    }

    /**
     * The conversation list as read from the providers, one ThreadModel per conversation.
     */
    public Observable getAndroidThreads() {
        return androidThreads().getAndroidThreads();
    }

    /**
     * The threads kept in the saved threads database and the draft threads, as SavedThreadsLoader
     * restores them.
     */
    public Observable getSavedThreads() {
        SavedThreadsLoader loader = new SavedThreadsLoader(this);
        return Observable.defer(loader::createSubscriber);
    }

    /**
     * A thread built from one message, for a message of a thread not yet in the list.
     */
    public Single getAndroidThreads(MessageModel message) {
        return androidThreads().getAndroidThreadSingle(message);
    }

    /**
     * Looks up the thread id of the thread's recipient set, stores it as the alternate id and
     * emits it; -1 when it cannot be resolved.
     */
    public Single<Long> updateAlternateThreadId(ThreadModel thread) {
        return Single.fromCallable(() -> {
            Set<String> numbers = new HashSet<>();
            for (ContactModel contact : thread.getContacts()) {
                if (contact != null && contact.getPhoneNumber() != null) {
                    numbers.add(contact.getPhoneNumber());
                }
            }
            long alternateId = numbers.isEmpty() ? -1L : getThreadId(getContext(), numbers);
            if (alternateId != -1L) {
                thread.setAlternateThreadId(alternateId);
            }
            return alternateId;
        });
    }

    /**
     * Marks every unread SMS and MMS of the thread as read and seen.
     */
    public void markAllAsRead(Context context, String threadId) {
        ContentValues values = new ContentValues();
        values.put("read", 1);
        values.put("seen", 1);
        String where = "thread_id=? AND (read=0 OR seen=0)";
        String[] args = {threadId};
        try {
            context.getContentResolver().update(Telephony.Sms.CONTENT_URI, values, where, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            context.getContentResolver().update(Telephony.Mms.CONTENT_URI, values, where, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The newest SMS or MMS of the thread, or null when the thread has none or cannot be read.
     */
    public MessageModel getLastMessageForThread(long threadId) {
        Uri uri = Uri.withAppendedPath(Telephony.MmsSms.CONTENT_CONVERSATIONS_URI, String.valueOf(threadId));
        String[] columns = {"_id", "transport_type", "date", "date_sent", "read", "address", "body", "type",
                "msg_box"};
        Cursor cursor = null;
        try {
            try {
                cursor = getContext().getContentResolver().query(uri, columns, null, null, "normalized_date DESC");
            } catch (Exception e) {
                cursor = getContext().getContentResolver().query(uri, columns, null, null, "date DESC");
            }
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            MessageModel message = new MessageModel(threadId);
            message.setMessageId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
            message.setMms("mms".equals(cursor.getString(cursor.getColumnIndexOrThrow("transport_type"))));
            message.setDate(Utils.toMillis(cursor.getLong(cursor.getColumnIndexOrThrow("date"))));
            message.setDateSent(Utils.toMillis(cursor.getLong(cursor.getColumnIndexOrThrow("date_sent"))));
            message.setUnread(cursor.getInt(cursor.getColumnIndexOrThrow("read")) == 0);
            message.setSenderNumber(cursor.getString(cursor.getColumnIndexOrThrow("address")));
            message.setSmsBody(cursor.getString(cursor.getColumnIndexOrThrow("body")));
            // MMS rows keep their box in msg_box, SMS rows in type.
            message.setMessageType(cursor.getInt(cursor.getColumnIndexOrThrow(message.isMms() ? "msg_box" : "type")));
            message.setThreadId(threadId);
            if (message.isMms()) {
                // An MMS holds its text and media in its parts, which its snippet is read from.
                try (Cursor parts = getContext().getContentResolver().query(Uri.parse("content://mms/part"),
                        new String[]{"_id", "ct", "text"}, "mid = ?", new String[]{String.valueOf(message.getMessageId())}, null)) {
                    while (parts != null && parts.moveToNext()) {
                        if (!"application/smil".equals(parts.getString(1))) {
                            MmsModel part = new MmsModel();
                            part.setContentUri("content://mms/part/" + parts.getString(0));
                            part.setMimeType(parts.getString(1));
                            part.setContentText(parts.getString(2));
                            message.getMmsParts().add(part);
                        }
                    }
                }
            }
            return message;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The participants of an MMS, read from its address rows, each number once. The sender row
     * (type 137) is taken only when includeSender is set; the own-number placeholder is skipped.
     */
    public ArrayList<ContactModel> getContactsFromMms(MessageModel message, boolean includeSender) {
        ArrayList<ContactModel> contacts = new ArrayList<>();
        if (message == null) {
            return contacts;
        }
        Uri uri = Uri.parse("content://mms/" + message.getMessageId() + "/addr");
        Set<String> seen = new HashSet<>();
        Cursor cursor = null;
        try {
            cursor = getContext().getContentResolver().query(uri, new String[]{"address", "type"}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String address = cursor.getString(cursor.getColumnIndexOrThrow("address"));
                    int type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
                    if (TextUtils.isEmpty(address) || "insert-address-token".equals(address)
                            || (type == 137 && !includeSender) || !seen.add(address)) {
                        continue;
                    }
                    ContactModel contact = new ContactModel();
                    contact.setPhoneNumber(address);
                    contacts.add(contact);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contacts;
    }

    /**
     * The provider's thread id for one address, created if needed; -1 when it cannot be had.
     */
    public static long getThreadId(Context context, String address) {
        try {
            return Telephony.Threads.getOrCreateThreadId(context, address);
        } catch (Exception e) {
            e.printStackTrace();
            return -1L;
        }
    }

    /**
     * The provider's thread id for a set of addresses, created if needed; -1 when it cannot be
     * had.
     */
    public static long getThreadId(Context context, Set<String> addresses) {
        try {
            return Telephony.Threads.getOrCreateThreadId(context, addresses);
        } catch (Exception e) {
            e.printStackTrace();
            return -1L;
        }
    }

    /**
     * Name, photo URI, lookup key, contact id and number of the contact that owns the number, or
     * an empty array when there is none or the contacts cannot be read.
     */
    public static String[] getContactDetails(Context context, String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return new String[0];
        }
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        return readDetails(context, uri, LOOKUP_COLUMNS, null, null);
    }

    /**
     * The same details as getContactDetails(Context, String), for a contact id.
     */
    public static String[] getContactDetails(Context context, int contactId) {
        return readDetails(context, ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONE_COLUMNS,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{String.valueOf(contactId)});
    }

    private static String[] readDetails(Context context, Uri uri, String[] columns, String selection, String[] args) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, columns, selection, args, null);
            if (cursor != null && cursor.moveToFirst()) {
                String[] details = new String[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    details[i] = cursor.getString(i);
                }
                return details;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return new String[0];
    }

    /**
     * The address stored under a recipient id of the canonical addresses table, or null.
     */
    public static String getContactDetailsByRecipientId(Context context, long recipientId) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    Uri.parse("content://mms-sms/canonical-address/" + recipientId), null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow("address"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * The address of a recipient id, looked up in an open cursor over the canonical addresses
     * (columns _id and address); null when the id is not there.
     */
    public static String getContactDetailsByRecipientId(long recipientId, Cursor canonicalAddresses) {
        if (canonicalAddresses == null || !canonicalAddresses.moveToFirst()) {
            return null;
        }
        int idColumn = canonicalAddresses.getColumnIndexOrThrow("_id");
        int addressColumn = canonicalAddresses.getColumnIndexOrThrow("address");
        do {
            if (canonicalAddresses.getLong(idColumn) == recipientId) {
                return canonicalAddresses.getString(addressColumn);
            }
        } while (canonicalAddresses.moveToNext());
        return null;
    }
}
