/*
 * Flattens a ThreadModel into a row for the threads table: it copies counters, flags and
 * timestamps, picks a snippet and serializes the contacts to JSON. getSavedThreads converts a
 * batch and drops any thread whose conversion throws, while getIds collects the thread ids.
 * Equality and hashCode rest on mThreadId, and equals also accepts a ThreadModel with the same id.
 * An id of -1 never matches by id.
 */
package com.prirara.chat.sms.domain.entities.persistance.savedthreadsdb;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.prirara.chat.sms.domain.entities.models.ContactModel;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import app.core.Utils;

import app.utils.Logger;

public class SavedThread {

    private static final String TAG = "SavedThread";

    public static final String TABLE_NAME = "threads";

    public long id;

    public String mContactsJson;
    public String mContactUri;
    public String mContactId;
    public String mLookupKey;
    public String mDisplayName;
    public String mSnippet;
    public String mAddress;
    public String mPhone;
    public String mDraftMessage;
    public int mSnippetType;
    public int mUnreadCount;
    public long mThreadId;
    public long mDate; // snippet date
    public long mLastDelivered;
    public long mLastRead;
    public long mHashCode;
    public boolean mPinned;
    public boolean mNotificationOff;
    public boolean mIsDeleted;
    public int mOneToOneMessageCount;
    public int mGroupMessageCount;
    public int mMessageCount;
    public long mLastThreadOpen;

    /**
     * Duplicate thread ids collapse into one element, and an empty list gives an empty set.
     */
    public static Set<Long> getIds(List<SavedThread> savedThreads) {
        Set<Long> ids = new HashSet<>();

        for (SavedThread savedThread : savedThreads) {
            ids.add(savedThread.mThreadId);
        }

        return ids;
    }

    /**
     * Each conversion that throws is logged at info level and skipped, so the array can be shorter
     * than the input.
     */
    public static SavedThread[] getSavedThreads(Context context, ThreadModel... threads) {
        List<SavedThread> savedThreads = new ArrayList<>();

        for (ThreadModel thread : threads) {
            try {
                savedThreads.add(new SavedThread(context, thread));
            } catch (Exception e) {
                Logger.logInfo(TAG, e.getLocalizedMessage());
            }
        }

        return savedThreads.toArray(new SavedThread[0]);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ThreadModel) {
            ThreadModel threadModel = (ThreadModel) obj;

            if (mThreadId == threadModel.getThreadId() && mThreadId != -1L)
                return true;

        } else if (obj instanceof SavedThread) {
            SavedThread savedThread = (SavedThread) obj;

            if (mThreadId == savedThread.mThreadId && mThreadId != -1L)
                return true;
        }

        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Hashes only mThreadId, which keeps it consistent with equals between SavedThread
        // instances.
        return Objects.hash(mThreadId);
    }

    @Override
    public String toString() {
        return "{" +
                "mThreadId=" + mThreadId +
                ", isDeleted=" + mIsDeleted +
                ", isPinned=" + mPinned +
                "}";
    }

    /**
     * Leaves every field at its default, with id, counts and times at zero and strings null.
     */
    public SavedThread() {

    }

    public SavedThread(Context context, ThreadModel threadModel) {
        // These fields are copied directly from the model; the snippet, its type and date, the
        // contacts JSON and the display name are derived below.
        mThreadId = threadModel.getThreadId();
        mAddress = threadModel.getAddress();
        mPhone = threadModel.getPhoneNumber();
        mUnreadCount = threadModel.getUnreadCount();
        mContactUri = threadModel.getContactUri();
        mContactId = threadModel.getContactId();
        mMessageCount = threadModel.getMessageCount();
        mLastDelivered = threadModel.getLastDelivered();
        mLastRead = threadModel.getLastRead();
        mLastThreadOpen = threadModel.getLastThreadOpen();
        mPinned = threadModel.isPinned();
        mNotificationOff = threadModel.isNotificationOff();
        mLookupKey = threadModel.getLookupKey();
        mIsDeleted = threadModel.isDeleted();
        mDraftMessage = threadModel.getRawDraft();
        mGroupMessageCount = threadModel.getGroupMessagesCount();
        mOneToOneMessageCount = threadModel.getOneToOneMessagesCount();
        mHashCode = threadModel.getHashCode();

        // Starts from the thread's own snippet, type and date. A snippet message, when present,
        // overrides the type and date, and it overrides the text only if Utils.getMessageText
        // returns non-empty text.
        String snippet = threadModel.getSnippet();
        int snippetType = threadModel.getSnippetType();
        long date = threadModel.getDate();
        MessageModel messageModel = threadModel.getSnippetMessage();

        if (messageModel != null) {
            String messageSnippet = Utils.getMessageText(context, messageModel, true);

            if (!messageSnippet.equals(""))
                snippet = messageSnippet;

            snippetType = messageModel.getMessageType();
            date = messageModel.getDate();
        }

        // A non-empty draft replaces any message text, but mSnippetType and mDate still come from
        // the message or the thread.
        if (mDraftMessage != null && !mDraftMessage.equals(""))
            mSnippet = mDraftMessage;
        else
            mSnippet = snippet;

        mSnippetType = snippetType;
        mDate = date;

        // Each contact becomes an object keyed d, i, p, lk and cu, holding the display name, id,
        // phone, lookup key and contact uri; the string values pass through Utils.nullToEmpty.
        JsonArray contactsJsonArray = new JsonArray();

        if (threadModel.getContacts() != null) {
            ContactModel[] contacts = threadModel.getContacts().toArray(new ContactModel[0]);

            for (ContactModel contact : contacts) {
                JsonObject contactJson = new JsonObject();
                contactJson.addProperty("d", Utils.nullToEmpty(contact.getDisplayName()));
                contactJson.addProperty("i", contact.getId());
                contactJson.addProperty("p", Utils.nullToEmpty(contact.getPhoneNumber()));
                contactJson.addProperty("lk", Utils.nullToEmpty(contact.getLookupKey()));
                contactJson.addProperty("cu", Utils.nullToEmpty(contact.getContactUri()));

                contactsJsonArray.add(contactJson);
            }
        }

        // A thread without contacts yields the string [].
        mContactsJson = contactsJsonArray.toString();

        JsonObject contactJson = null;

        // The display name comes from the first contact only, and it stays empty when there are no
        // contacts.
        if (contactsJsonArray.size() > 0)
            contactJson = contactsJsonArray.get(0).getAsJsonObject();

        String displayName = "";

        if (contactJson != null && contactJson.get("d") != null)
            displayName = contactJson.get("d").toString();

        mDisplayName = displayName;
    }
}
