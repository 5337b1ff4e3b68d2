package com.prirara.chat.sms.data;

import messaging.AppCache;
import messaging.AppServices;
import Ch.s_2;
import Ch.u_2;

import app.dao.mixeddb.PendingMessageDao;
import app.dao.mixeddb.RetryEntryDao;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Telephony;
import com.google.gson.Gson;
import com.prirara.chat.sms.data.threadrepository.BaseThreadRepository;
import com.prirara.chat.sms.domain.entities.models.ContactModel;
import com.prirara.chat.sms.domain.entities.models.LocationModel;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.core.ErrorReporter;
import app.core.Utils;
import app.core.BadgeManager;

import app.location.SharingShortcutsManager;

import app.utils.Logger;
import app.utils.MChatPreferences;
import utils.MessageUtils;
import messaging.model.MessageContent;

public class ChatRepository extends BaseThreadRepository {
    /**
     * ContactLoader reads _id, display_name and has_phone_number by name, so they must stay in
     * this list.
     */
    static final String[] CONTACT_PROJECTION = {"_id", "display_name", "has_phone_number", "last_time_contacted", "times_contacted"};
    private boolean busy;

    private boolean lastAddress = false;
    private boolean autoDownloadMms;
    private boolean cancelled;
    private int state;
    private int mode;
    private int counter;
    private boolean initialized;
    private String currentText;
    public String deliveredAction = ".SMS_DELIVERED";
    private Gson gson;
    private com.bumptech.glide.k_2 requestManager;
    private PendingMessageDao sendStore;
    private LocationModel location;
    private RetryEntryDao conversationStore;


    class MessageSender implements s_2 {
        int segmentCount;
        MessageContent[] attachments;
        int splitIndex = -1;
        String text;
        private final ContactModel[] recipients;

        public MessageSender(ContactModel[] contacts, List<MessageContent> messageContents) {
            this.recipients = contacts;
            ArrayList<MessageContent> attachments = new ArrayList<>();
            for (MessageContent content : messageContents) {
                // Any part with a non-null MIME type that does not contain "text" is an
                // attachment. Parts with a null type are dropped here and from the body below.
                if (content.getMimeType() != null && !content.getMimeType().contains("text"))
                    attachments.add(content);
            }

            this.attachments =  attachments.toArray(new MessageContent[0]);
            StringBuilder sb = new StringBuilder();
            for (MessageContent content : messageContents) {
                // Only exact "text/plain" parts form the body, joined by a blank line: "hi" and
                // "there" give "hi\n\nthere". Other text types such as "text/html" end up in
                // neither list.
                if ("text/plain".equals(content.getMimeType())) {
                    if (sb.length() != 0)
                        sb.append('\n').append('\n');
                    sb.append(content.getContent());

                }
            }
            text = sb.toString();

            // The segment count is computed once from the joined body and reused for every
            // recipient.
            this.segmentCount = MessageUtils.getSegmentCount(ChatRepository.contextOf(ChatRepository.this), text);
        }

        @Override
        public void subscribe(u_2 observer) {
            if (recipients == null || recipients.length == 0) {
                observer.onError(new Exception("Contacts are empty"));
                return;
            }

            ArrayList<MessageContent> removedAttachments = ChatRepository.filterAttachments(ChatRepository.this, attachments, 0, segmentCount);

            ArrayList<MessageContent> attachmentsToSend = new ArrayList<>();
            ChatRepository.handleBatch(ChatRepository.this, segmentCount, removedAttachments, attachmentsToSend);

            // Any entries left in attachmentsToSend abort the whole send before any recipient is
            // processed.
            if (!attachmentsToSend.isEmpty()) {
                observer.onError(new FileTooLargeException(attachmentsToSend));
                return;
            }
            HashMap<String, ThreadModel> threadsCache = AppServices.getInstance().getCache();
            int count = 0;

            for (ContactModel contact : recipients) {
                count++;

                // Stays -1 when the number has no cached thread.
                long threadId = -1;

                // The cache is keyed by phone number. A fresher copy from the data source replaces
                // the cached model when one is found.
                ThreadModel model = threadsCache.get(contact.getPhoneNumber());
                if (model != null) {
                    threadId = model.getThreadId();
                    ThreadModel threadModel = ChatRepository.dataSourceOf(ChatRepository.this).getThread(threadId, model.getInboxType());
                    if (threadModel != null) {
                        model = threadModel;
                    }
                    SharingShortcutsManager.moveThreadToTop(
                            getContext(),
                            model
                    );
                }

                ContactModel[] recipientsContacts;
                if (model != null) {
                    if (model.getContacts() != null && model.getContacts().size() != 0) {
                        // A cached thread with contacts sends to all of its members instead of the
                        // single recipient.
                        recipientsContacts = ChatRepository.convertContacts(ChatRepository.this, model.getContacts());
                    } else {
                        recipientsContacts = new ContactModel[]{contact};
                    }
                } else recipientsContacts = new ContactModel[]{contact};
                if (recipientsContacts != null) {
                    boolean isSendMMS;
                    if (model != null) {
                        // For an existing thread, isSendMMS is false only if it has one-to-one
                        // messages and no group messages. It is also forced false when the thread
                        // has at most one contact. A number with no cached thread gets true.
                        isSendMMS = !(model.getOneToOneMessagesCount() > 0 && model.getGroupMessagesCount() < 1);
                        if (model.getContacts().size() <= 1) {
                            isSendMMS = false;
                        }
                    } else {
                        isSendMMS = (true);
                    }
                    // Only the final entry of recipients gets true, judged by position in the
                    // array.
                    boolean isLastRecipient = count == recipients.length ? true : false;
                    ChatRepository.sendQueuedMessage(ChatRepository.this, isSendMMS, false, recipientsContacts, isLastRecipient, threadId, observer, removedAttachments, null, segmentCount, splitIndex, text);


                }
            }

        }

    }

    class ContactLoader implements s_2 {
        int limit;

        public ContactLoader(int limit) {
            this.limit = limit;
        }

        private void queryContacts(boolean onlyStarred, u_2 observer) {
            // LIMIT is appended to the sort order string, so the provider applies it. The value is
            // whatever limit remains for this pass.
            String filter = "last_time_contacted DESC," +
                    "times_contacted DESC LIMIT " + limit;
            Cursor cursor = null;
            try {
                ContentResolver resolver = ChatRepository.contextOf(ChatRepository.this).getContentResolver();
                cursor = resolver.query(
                        ContactsContract.Contacts.CONTENT_URI,
                        ChatRepository.CONTACT_PROJECTION,
                        ContactsContract.Contacts.HAS_PHONE_NUMBER + " = ? AND " +
                                ContactsContract.Contacts.STARRED + " = ?",
                        new String[]{"1", onlyStarred ? "1" : "0"},
                        filter);
                if (cursor != null && cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        String id = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                        String name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                        if (cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {
                            Cursor phoneCursor = resolver.query(
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                    null,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                    new String[]{id},
                                    null);

                            // Only the first phone row of each contact is used.
                            if (phoneCursor != null && phoneCursor.moveToFirst()) {
                                String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                if (phoneNumber != null) {
                                    ContactModel contact = new ContactModel();
                                    contact.setId(id);
                                    contact.setDisplayName(name);
                                    contact.setPhoneNumber(phoneNumber);
                                    contact.setStarred(onlyStarred);

                                    observer.onNext(contact);
                                    // Only contacts with a non-null number count toward limit.
                                    limit--;
                                }
                            }

                            if (phoneCursor != null) {
                                phoneCursor.close();
                            }
                        }
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        @Override
        public void subscribe(u_2 observer) {
            // Starred contacts come first, and the unstarred pass only gets what is left of limit.
            // A failing query ends its pass quietly, and onComplete still fires.
            queryContacts(true, observer);
            if (limit > 0) queryContacts(false, observer);
            observer.onComplete();

        }
    }

    /**
     * Carries the attachments that stopped a send in MessageSender; getAttachments returns them.
     */
    public static class FileTooLargeException extends RuntimeException {
        private final MessageContent[] attachments;

        public FileTooLargeException(MessageContent[] attachments) {
            this.attachments = attachments;
        }

        public FileTooLargeException(ArrayList<MessageContent> attachmentsToSend1) {
            attachments = attachmentsToSend1.toArray(new MessageContent[0]);
        }

        public MessageContent[] getAttachments() {
            return attachments;
        }
    }

    class MarkMessagesAsRead implements s_2 {
        private String[] uris;

        public MarkMessagesAsRead(String[] uris) {
            this.uris = uris;
        }

        @Override
        public void subscribe(u_2 observer) {
            try {
                // Only the default SMS app can write to the provider, so any other app stops here
                // with an error.
                if (!ChatRepository.contextOf(ChatRepository.this).getPackageName()
                        .equals(Utils.getDefaultSmsPackage(ChatRepository.contextOf(ChatRepository.this)))) {
                    observer.onError(new Throwable("Not default sms handler"));
                    return;
                }
                for (String uriString : uris) {
                    try {
                        // Ids starting with "-" are reported at once. The update below still runs
                        // for them, and per-id failures are only printed.
                        if (uriString != null && uriString.startsWith("-"))
                            observer.onNext(uriString);
                        Uri uri = Uri.parse("content://" + uriString);
                        ContentValues values = new ContentValues();
                        values.put(Telephony.Sms.READ, true);
                        int updated = ChatRepository.contextOf(ChatRepository.this).getContentResolver().update(uri, values, null, null);
                        if (updated > 0) {
                            observer.onNext(uriString.replace("sms/", "").replace("mms/", ""));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Badges refresh once after the loop, even if some updates failed.
                BadgeManager.refreshBadges(ChatRepository.contextOf(ChatRepository.this).getApplicationContext());
                observer.onComplete();
            } catch (Exception e) {
                observer.onError(e);
            }
        }
    }

    class DeleteMessages implements s_2 {
        private final String[] mMessageIds;
        private final long threadId;

        public DeleteMessages(long threadId, String[] ids) {
            this.threadId = threadId;
            this.mMessageIds = ids;

        }


        @Override
        public void subscribe(u_2 observer) {

            AppCache cache = AppCache.getInstance(ChatRepository.contextOf(ChatRepository.this));
            int deletedScheduledCount = 0;
            ArrayList<String> smsIds = new ArrayList<>();
            ArrayList<String> mmsIds = new ArrayList<>();
            List<String> itemIds = ChatRepository.sendStoreOf(ChatRepository.this).getIdsByThreadId(threadId).c();

            int size1 = mMessageIds.length;


            for (String id : mMessageIds) {
                String itemUriString = id.replace("sms/", "").replace("mms/", "");
                // Ids starting with "-" are scheduled messages held in AppCache, not provider
                // rows. They count as deleted only when the cache exists.
                if (!id.startsWith("-")) {
                    if (id.contains("mms/")) {
                        mmsIds.add(itemUriString);
                        // Runs for each MMS id before any provider delete below.
                        ChatRepository.updateThreadAddress(ChatRepository.this, threadId, itemUriString);
                    } else {
                        smsIds.add(itemUriString);
                    }
                } else if (cache != null) {
                    cache.removeScheduledMessage(threadId, itemUriString);
                    deletedScheduledCount++;
                }

                // Preview rows are keyed "threadId_messageId". For example, thread 7 with "sms/12"
                // gives "7_12".
                String dbMessageId = threadId + "_" + itemUriString;
                if (itemIds.contains(dbMessageId)) {
                    getPreviewDao().deleteById(dbMessageId).n();
                }
                // Each id is emitted before any provider delete runs, so onNext does not mean the
                // row is gone. The final onError carries the count of ids not deleted.
                observer.onNext(id);
            }


            // Scheduled messages removed above already count as deleted
            int deletedCount = deletedScheduledCount;

            try {
                Uri messageUri = Uri.parse("content://sms");
                ArrayList<String> batchList = new ArrayList<>();
                int size = smsIds.size();
                if (size > 0) {

                    // Delete in batches of up to 30 ids per query
                    for (String smsId : smsIds) {
                        batchList.add(smsId);

                        int batchSize = batchList.size();
                        // size counts the ids not yet deleted, so the last short batch flushes
                        // when it equals that remainder. For example, 65 ids go out as 30, 30,
                        // then 5, while size drops 65 → 35 → 5.
                        if (batchSize == 30 || batchSize == size) {
                            size -= batchSize;
                            String where = "";

                            // Builds "_id = ? OR _id = ? ..." with one placeholder per batched id,
                            // in the same order as the selection args.
                            for (int i1 = 0; i1 < batchSize; i1++) {
                                where += Telephony.Sms._ID;
                                where += i1 == batchSize - 1 ? " = ?" : " = ? OR ";
                            }

                            int deleted = ChatRepository.contextOf(ChatRepository.this).getContentResolver().delete(messageUri,

                                    where, batchList.toArray(new String[0]));
                            deletedCount += deleted;
                            batchList.clear();


                        }


                    }
                }


                messageUri = Uri.parse("content://mms");
                batchList = new ArrayList<>();
                size = mmsIds.size();
                if (size > 0) {

                    for (String mmsId : mmsIds) {
                        batchList.add(mmsId);

                        int batchSize = batchList.size();
                        if (batchSize == 30 || batchSize == size) {
                            size -= batchSize;
                            String where = "";

                            for (int i1 = 0; i1 < batchSize; i1++) {
                                where += Telephony.Mms._ID;
                                where += i1 == batchSize - 1 ? " = ?" : " = ? OR ";
                            }

                            int deleted = ChatRepository.contextOf(ChatRepository.this).getContentResolver().delete(messageUri,

                                    where, batchList.toArray(new String[0]));
                            deletedCount += deleted;
                            batchList.clear();

                        }
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
                Logger.logError("ChatRepository", "Delete error 1");

                try {


                    ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                    ArrayList<ContentProviderOperation> operations1 = new ArrayList<>();
                    for (String id : smsIds) {

                        String[] uriString = {id};

                        ContentProviderOperation operation = ContentProviderOperation.newDelete(Telephony.Sms.CONTENT_URI)
                                .withSelection(Telephony.Sms._ID + " =? ", uriString)
                                .build();
                        operations.add(operation);
                    }
                    for (String id : mmsIds) {

                        String[] uriString = {id};

                        ContentProviderOperation operation = ContentProviderOperation.newDelete(Telephony.Mms.CONTENT_URI)
                                .withSelection(Telephony.Mms._ID + " =? ", uriString)
                                .build();
                        operations1.add(operation);
                    }
                    if (!operations.isEmpty()) {
                        ChatRepository.contextOf(ChatRepository.this).getContentResolver().applyBatch("sms", operations);
                    }
                    if (!operations1.isEmpty()) {
                        ChatRepository.contextOf(ChatRepository.this).getContentResolver().applyBatch("mms", operations1);
                    }
                    // The applyBatch results are not inspected. Reaching this line counts every
                    // requested id as deleted, scheduled ones included.
                    deletedCount = this.mMessageIds.length;
                } catch (Exception e1) {
                    e1.printStackTrace();
                    Logger.logError("ChatRepository", "Delete error 2");

                    // Recount from scratch while deleting one message at a time
                    deletedCount = deletedScheduledCount;
                    for (String id : mMessageIds) {
                        if (!id.startsWith("-")) {
                            Uri uri = Uri.parse("content://" + id);


                            try {
                                int deleted = ChatRepository.contextOf(ChatRepository.this).getContentResolver().delete(uri, null, null);

                                String itemUriString = id.replace("sms/", "");
                                if (itemUriString.contains("mms/")) {
                                    itemUriString = itemUriString.replace("mms/", "");

                                }
                                if (deleted > 0) {
                                    deletedCount++;
                                } else {
                                    Logger.logInfo("ChatRepository", "Delete error 3: " + uri.toString() + " exist: " + ChatRepository.isPendingUri(ChatRepository.this, uri));

                                }
                            } catch (Exception e2) {
                                e2.printStackTrace();
                                Logger.logError("ChatRepository", "Delete error 3: " + id);

                                if (id.contains("sms/")) {
                                    String itemUriString = id.replace("sms/", "");
                                    try {
                                        int deleted = ChatRepository.contextOf(ChatRepository.this).getContentResolver().delete(Telephony.Sms.CONTENT_URI, "_id=?", new String[]{itemUriString});

                                        if (deleted > 0) {
                                            deletedCount++;
                                        } else {
                                            Logger.logInfo("ChatRepository", "Delete error 4: " + " no exc: " + itemUriString);

                                        }
                                    } catch (Exception e4) {
                                        Logger.logError("ChatRepository", "Delete error 4: " + itemUriString);
                                        e4.printStackTrace();
                                    }
                                }

                                if (id.contains("mms/")) {
                                    String itemUriString = id.replace("mms/", "");
                                    try {
                                        int deleted = ChatRepository.contextOf(ChatRepository.this).getContentResolver().delete(Telephony.Mms.CONTENT_URI, "_id=?", new String[]{itemUriString});

                                        if (deleted > 0) {
                                            deletedCount++;
                                        } else {
                                            Logger.logInfo("ChatRepository", "Delete error 5: no exc: " + itemUriString);

                                        }
                                    } catch (Exception e5) {
                                        Logger.logError("ChatRepository", "Delete error 5: " + itemUriString);
                                        e5.printStackTrace();
                                    }
                                }

                            }
                        }

                    }


                }
            }

            // The error message is only the number of undeleted ids, e.g. "3" when 10 were
            // requested and 7 counted.
            if (deletedCount < mMessageIds.length)
                observer.onError(new Throwable(mMessageIds.length - deletedCount + ""));
            else
                observer.onComplete();

            if (deletedCount < this.mMessageIds.length) {
                Logger.logError("ChatRepository", "Delete Error: undeleted: " + (mMessageIds.length - deletedCount));
                Logger.logInfo("ChatRepository", "Before > mMessageIds.length: " + size1);
                Logger.logInfo("ChatRepository", "Now > deletedCount: " + deletedCount + ", deletedScheduledCount: " + deletedScheduledCount + ", mMessageIds.length: " + this.mMessageIds.length);

                ErrorReporter.logException("ChatRepository", new Throwable("Message deletion error"));
            }

        }
    }

    class DeleteThreads implements s_2 {

        private List<ThreadModel> threadIds;

        public DeleteThreads(List<ThreadModel> threadIds) {
            this.threadIds = threadIds;
        }


        @Override
        public void subscribe(u_2 observer) {
            AppCache cache = AppCache.getInstance(ChatRepository.contextOf(ChatRepository.this));
            Set<Long> itemIds = new HashSet<>();
            for (int i = 0; i < threadIds.size(); i++) {
                ThreadModel threadModel = threadIds.get(i);

                long threadId = threadModel.getThreadId();
                Logger.logInfo(ChatRepository.class.getSimpleName(), "Thread id: " + threadId);
                int[] failedIds = threadModel.getFailedIds(getContext());

                // Badges for failed messages are updated and the ids cleared before the
                // conversation delete, whether or not that delete succeeds.
                if (failedIds.length > 0) {
                    for (int messageId : failedIds) {
                        BadgeManager.updateBadgeAsync(getContext().getApplicationContext(), messageId);
                    }
                    threadModel.clearFailedIds(getContext());
                }
                getPreviewDao().deleteByThreadId(threadId).n();
                if (!Utils.isNullOrBlank(threadModel.getRawDraft()) && cache != null)
                    cache.clearDrafts(threadModel.getRecipientsAsStringList());

                try {

                    Uri uri = Uri.parse("content://mms-sms/conversations/" + threadId);
                    Logger.logInfo("ChatRepository", "\n\nAttempt 1 <==============================\n\n ");
                    int deleted = ChatRepository.contextOf(ChatRepository.this).getContentResolver().delete(uri, null, null);
                    // A positive thread id that removes nothing is forced into the second attempt.
                    // Zero or negative ids skip it and are only recorded in itemIds.
                    if (deleted <= 0) {
                        if (threadId > 0)
                            throw new UnsupportedOperationException("Could not delete using thread database deleted count <= 0");
                        else {
                            itemIds.add(threadId);
                        }
                    }

                    // Scheduled messages are dropped only on this first path; the fallback path
                    // leaves them in the cache.
                    if (cache != null)
                        cache.removeScheduled(threadId + "");


                    ChatRepository.refreshThread(ChatRepository.this, threadModel);
                    observer.onNext(threadModel);
                } catch (Exception e) {

                    try {
                        Logger.logInfo("ChatRepository", "Attempt 2 because: " + e.getLocalizedMessage());
                        // The second attempt deletes by thread_id on the conversations URI. Zero
                        // rows or an exception records the id in itemIds.
                        int deleted = ChatRepository.contextOf(ChatRepository.this).getContentResolver().delete(
                                Telephony.MmsSms.CONTENT_CONVERSATIONS_URI, "thread_id=?",
                                new String[]{threadId + ""});
                        if (deleted <= 0) {
                            itemIds.add(threadId);
                        }
                    } catch (Exception ex) {
                        itemIds.add(threadId);
                        ex.printStackTrace();
                        Logger.logError(ChatRepository.class.getSimpleName(), "Delete Error: Thread id: " + threadId);
                        ErrorReporter.logError(ChatRepository.class.getSimpleName(), new Throwable("Thread is not deleted"), "Delete Error: Thread id: " + threadId + " because: " + e.getLocalizedMessage() + ", first, and then: " + ex.getLocalizedMessage());
                    }
                    ChatRepository.refreshThread(ChatRepository.this, threadModel);
                    // The thread is emitted even when both attempts failed. Failures surface only
                    // through the saved ids and error reports.
                    observer.onNext(threadModel);
                    e.printStackTrace();

                } finally {

                    // Chat templates are removed on every path, whether or not the delete
                    // succeeded.
                    if (cache != null)
                        cache.removeChatTemplate(String.valueOf(threadId));
                }


            }
            Utils.dismissReadThreads(getContext().getApplicationContext(), threadIds);
            BadgeManager.refreshBadges(getContext().getApplicationContext());
            observer.onComplete();

            // Runs after onComplete, so the observer never sees which threads were left undeleted.
            if (itemIds.size() > 0) {
                ErrorReporter.logException(ChatRepository.class.getSimpleName(), new Throwable("Threads are not deleted"));

                try {
                    MChatPreferences.getInstance(ChatRepository.contextOf(ChatRepository.this)).saveDeleteThreadIds(itemIds);

                } catch (Exception e) {
                    Utils.logError("ChatRepository", e);


                }
            }

        }
    }

    public static class RecipientSummary {
        private String contactStr = "";
        private String name = "";
        private final ArrayList<ContactModel> mContacts = new ArrayList<>();
        private final HashSet<String> mPhoneNumbers = new HashSet<>();

        /**
         * Skips each contact whose number equals number; a null number keeps everyone. The title
         * uses contacts[0] and the full array length, so three contacts starting with Ann give
         * "Ann + 2". If contacts[0] is skipped, the title stays empty.
         */
        public RecipientSummary(ContactModel[] contacts, String number) {
            for (int i = 0; i < contacts.length; i++) {
                if (number == null || !number.equals(contacts[i].getPhoneNumber())) {
                    if (i != 0) {
                        contactStr += " ";
                    } else {
                        name += contacts[i].getDisplayName() + " + " + (contacts.length - 1);
                    }
                    // Addresses are digit-only numbers separated by spaces. Phone numbers are kept
                    // as given and deduplicated by the set.
                    contactStr += Utils.stripToDigits(contacts[i].getPhoneNumber());
                    mContacts.add(contacts[i]);
                    mPhoneNumbers.add(contacts[i].getPhoneNumber());
                }
            }
        }

        public String getTitle() {
            return name;
        }

        public ArrayList<ContactModel> getContacts() {
            return mContacts;
        }

        public String getAddresses() {
            return contactStr;
        }

        public HashSet<String> getPhoneNumbers() {
            return mPhoneNumbers;
        }
    }

   class MessageLoader implements s_2 {
        private final ThreadModel model;

        private final boolean checkLastMessageId;
        public MessageLoader(ThreadModel model) {
           // Delegates with the second argument set to true.
           this(model, true);
        }

       }
}
