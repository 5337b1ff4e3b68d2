package com.prirara.chat.sms.data;

import Ch.s_2;
import Ch.u_2;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.Telephony;
import com.prirara.chat.sms.data.threadrepository.BaseThreadRepository;
import com.prirara.chat.sms.data.threadrepository.ThreadCursorMapper;
import com.prirara.chat.sms.domain.entities.models.ContactModel;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;
import core.StringUtils;
import app.dao.mixeddb.PendingMessageDao;
import app.dao.mixeddb.RetryEntryDao;
import java.util.ArrayList;
import java.util.HashSet;
import app.utils.Logger;

public
class ChatRepository extends BaseThreadRepository {

    private final static String LOG_TAG = "ChatRepository";

    /**
     * This set names ADDRESS twice and carries sub_id, so column positions differ between the
     * projections and the same index can hold different columns.
     */
    static final String[] plainProjection =
            new String[]{BaseColumns._ID, Telephony.TextBasedSmsColumns.THREAD_ID, Telephony.TextBasedSmsColumns.ADDRESS, Telephony.TextBasedSmsColumns.ADDRESS, Telephony.TextBasedSmsColumns.BODY, Telephony.TextBasedSmsColumns.DATE, Telephony.TextBasedSmsColumns.DATE_SENT, Telephony.TextBasedSmsColumns.TYPE, Telephony.TextBasedSmsColumns.READ, Telephony.TextBasedSmsColumns.SEEN, Telephony.TextBasedSmsColumns.STATUS, Telephony.TextBasedSmsColumns.REPLY_PATH_PRESENT, "sub_id", "transport_type", Telephony.BaseMmsColumns.CONTENT_CLASS,
                    Telephony.Mms.MESSAGE_BOX, Telephony.BaseMmsColumns.DELIVERY_TIME};
    /**
     * Same as plainProjection with sim_id in place of sub_id, for threads where sim_id is
     * populated.
     */
    static final String[] plainProjection_SIMID =
            new String[]{BaseColumns._ID, Telephony.TextBasedSmsColumns.THREAD_ID, Telephony.TextBasedSmsColumns.ADDRESS, Telephony.TextBasedSmsColumns.ADDRESS, Telephony.TextBasedSmsColumns.BODY, Telephony.TextBasedSmsColumns.DATE, Telephony.TextBasedSmsColumns.DATE_SENT, Telephony.TextBasedSmsColumns.TYPE, Telephony.TextBasedSmsColumns.READ, Telephony.TextBasedSmsColumns.SEEN, Telephony.TextBasedSmsColumns.STATUS, Telephony.TextBasedSmsColumns.REPLY_PATH_PRESENT, "sim_id", "transport_type", Telephony.BaseMmsColumns.CONTENT_CLASS,
                    Telephony.Mms.MESSAGE_BOX, Telephony.BaseMmsColumns.DELIVERY_TIME};
    static final String[] plainProjection_without_subID =
                    new String[]{BaseColumns._ID, Telephony.TextBasedSmsColumns.THREAD_ID, Telephony.TextBasedSmsColumns.ADDRESS, Telephony.TextBasedSmsColumns.BODY, Telephony.TextBasedSmsColumns.DATE, Telephony.TextBasedSmsColumns.DATE_SENT, Telephony.TextBasedSmsColumns.TYPE, Telephony.TextBasedSmsColumns.READ, Telephony.TextBasedSmsColumns.SEEN, Telephony.TextBasedSmsColumns.STATUS, Telephony.TextBasedSmsColumns.REPLY_PATH_PRESENT, "transport_type", Telephony.BaseMmsColumns.CONTENT_CLASS,
                            Telephony.Mms.MESSAGE_BOX, Telephony.BaseMmsColumns.DELIVERY_TIME};
    /**
     * adds a date column converted from milliseconds to seconds where needed
     */
    static final String[] adjustedProjectionWithoutSubId =
            new String[]{BaseColumns._ID, Telephony.TextBasedSmsColumns.THREAD_ID, Telephony.TextBasedSmsColumns.ADDRESS, Telephony.TextBasedSmsColumns.BODY, Telephony.TextBasedSmsColumns.DATE, "date, CASE WHEN length(cast(date as text)) > length(strftime('%s', 'now')) THEN date/1000 ELSE date END AS custom_adjusted_date", Telephony.TextBasedSmsColumns.DATE_SENT, Telephony.TextBasedSmsColumns.TYPE, Telephony.TextBasedSmsColumns.READ, Telephony.TextBasedSmsColumns.SEEN, Telephony.TextBasedSmsColumns.STATUS, Telephony.TextBasedSmsColumns.REPLY_PATH_PRESENT, "transport_type", Telephony.BaseMmsColumns.CONTENT_CLASS,
                            Telephony.Mms.MESSAGE_BOX, Telephony.BaseMmsColumns.DELIVERY_TIME};

    /**
     * Used by the first tier. It ends with a second STATUS entry, which the plain projections
     * tried in the next tier do not have.
     */
    static final String[] finalProjectionForSubId =
            new String[]{BaseColumns._ID, Telephony.TextBasedSmsColumns.THREAD_ID, Telephony.TextBasedSmsColumns.ADDRESS, Telephony.TextBasedSmsColumns.BODY, Telephony.TextBasedSmsColumns.DATE, Telephony.TextBasedSmsColumns.DATE_SENT, Telephony.TextBasedSmsColumns.TYPE, Telephony.TextBasedSmsColumns.READ, Telephony.TextBasedSmsColumns.SEEN, Telephony.TextBasedSmsColumns.STATUS,
                    Telephony.TextBasedSmsColumns.REPLY_PATH_PRESENT, "sub_id", "transport_type", Telephony.BaseMmsColumns.CONTENT_CLASS,
                    Telephony.Mms.MESSAGE_BOX, Telephony.BaseMmsColumns.DELIVERY_TIME, Telephony.TextBasedSmsColumns.STATUS};

    static final String[] finalProjectionForSimId =
            new String[]{BaseColumns._ID, Telephony.TextBasedSmsColumns.THREAD_ID, Telephony.TextBasedSmsColumns.ADDRESS, Telephony.TextBasedSmsColumns.BODY, Telephony.TextBasedSmsColumns.DATE, Telephony.TextBasedSmsColumns.DATE_SENT, Telephony.TextBasedSmsColumns.TYPE, Telephony.TextBasedSmsColumns.READ, Telephony.TextBasedSmsColumns.SEEN, Telephony.TextBasedSmsColumns.STATUS,
                    Telephony.TextBasedSmsColumns.REPLY_PATH_PRESENT, "sim_id", "transport_type", Telephony.BaseMmsColumns.CONTENT_CLASS,
                    Telephony.Mms.MESSAGE_BOX, Telephony.BaseMmsColumns.DELIVERY_TIME, Telephony.TextBasedSmsColumns.STATUS};
    private RetryEntryDao conversationStore;
    private PendingMessageDao messageSender;

    private boolean flagA;
    private int pageSize;
    private int pageCount;

    public static class RecipientSummary {
        private String title = "";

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

        private final ArrayList contacts = new ArrayList();
        private String addresses = "";
        private final HashSet phoneNumbers = new HashSet();

        /**
         * The title comes from the first recipient only, with a count of all the others: three
         * recipients give "Name + 2". If the user is the first entry, no title is set. The user is
         * matched by exact string equality, so a differently formatted number is not skipped, and
         * a null userPhoneNumber skips no one.
         */
        public RecipientSummary(ContactModel[] recipients, String userPhoneNumber) {
            for (int i = 0; i < recipients.length; i++) {
                if (userPhoneNumber != null && userPhoneNumber.equals(recipients[i].getPhoneNumber())) {
                    // this is the user, so their name should not displayed
                    continue;
                }
                if (i == 0) {
                    this.title += recipients[i].getDisplayName() + " + " + (recipients.length - 1);
                } else {
                    this.addresses += " ";
                }
                // addresses holds digits only, separated by single spaces. phoneNumbers keeps the
                // raw numbers and drops duplicates, while contacts keeps every entry that is not
                // the user.
                this.addresses += StringUtils.stripToDigits(recipients[i].getPhoneNumber());
                this.contacts.add(recipients[i]);
                this.phoneNumbers.add(recipients[i].getPhoneNumber());
            }
        }
    }

    public static class MediaGroupEmptyException extends RuntimeException {}

    /**
     * Loads one conversation by thread id and emits a single ThreadModel through onNext, or
     * onError if no rows could be read. Tiers are tried in order: sim or sub id with the trailing
     * status column, the same without it, then no id column on the conversations URI. Within a
     * tier the adjusted sort comes first, then normalized_date, then plain date.
     */
    class ThreadByIdOnSubscribe implements s_2 {

        final private long threadId;

        public ThreadByIdOnSubscribe(final long threadId) {
            this.threadId = threadId;
        }

        @Override
        public void subscribe(u_2 sub) {
            Cursor cursor = null;
            try {
                fetch:
                {
                    // --------------------------------------------------------------------
                    // determine if messages in this chat are sim linked
                    // --------------------------------------------------------------------
                    Uri threadCheckUri = Uri
                            .parse("content://mms-sms/conversations/");
                    threadCheckUri = Uri.withAppendedPath(threadCheckUri,
                            String.valueOf(threadId));
                    Cursor threadCheckCursor = null;
                    boolean threadHasSim = false;
                    try {
                        // A provider with no sim_id column throws here, and a null cursor fails on
                        // getCount. Both land in the catch and leave threadHasSim false, so the
                        // sub_id projections are used.
                        threadCheckCursor = contextOf(ChatRepository.this)
                                .getContentResolver()
                                .query(threadCheckUri,
                                        new String[]{"sim_id"},
                                        "sim_id IS NOT NULL",
                                        null, null);
                        threadHasSim = threadCheckCursor.getCount() > 0;
                        threadCheckCursor.close();
                    } catch (Exception e) {
                        // treated as not sim linked
                    }
                    try {
                        if (threadHasSim) {
                            Logger.logInfo(LOG_TAG,
                                    "SQLite request ALL_PROJECTION_WITH_SIMID_INSTEAD");
                            // --------------------------------------------------------------------
                            // adjusted projection/sort to avoid seconds vs
                            // millisecond epoch ordering problems
                            // --------------------------------------------------------------------
                            try {
                                cursor = contextOf(ChatRepository.this)
                                        .getContentResolver()
                                        .query(threadCheckUri, smsProjectionSimIdStatusAdjusted,
                                                null, null,
                                                "custom_adjusted_date DESC");
                            } catch (Exception adjustedError) {
                                Logger.logInfo(LOG_TAG,
                                        "Adjusted projection attempt failed");
                                // This query runs when the adjusted entry is refused. If it also
                                // throws, the whole tier is abandoned and the next one starts.
                                cursor = contextOf(ChatRepository.this)
                                        .getContentResolver()
                                        .query(threadCheckUri, finalProjectionForSimId, null,
                                                null, "normalized_date DESC");
                            }
                        } else {
                            Logger.logInfo(LOG_TAG, "SQLite request ALL_PROJECTION");
                            // --------------------------------------------------------------------
                            // adjusted projection/sort to avoid seconds vs
                            // millisecond epoch ordering problems
                            // --------------------------------------------------------------------
                            try {
                                cursor = contextOf(ChatRepository.this)
                                        .getContentResolver()
                                        .query(threadCheckUri, smsProjectionSubIdStatusAdjusted,
                                                null, null,
                                                "custom_adjusted_date DESC");
                            } catch (Exception adjustedError) {
                                Logger.logInfo(LOG_TAG,
                                        "Adjusted projection attempt failed");
                                cursor = contextOf(ChatRepository.this)
                                        .getContentResolver()
                                        .query(threadCheckUri,
                                                finalProjectionForSubId, null, null,
                                                "normalized_date DESC");
                            }
                        }
                        // moveToFirst leaves the cursor on the first row. An empty cursor is
                        // closed and the same projection is queried again, sorted by plain date.
                        if ((cursor != null) && cursor.moveToFirst() && !cursor.isAfterLast())
                            break fetch;
                        if (cursor != null) {
                            cursor.close();
                        }
                        if (threadHasSim) {
                            cursor = getContext()
                                    .getContentResolver()
                                    .query(threadCheckUri,
                                            finalProjectionForSimId, null, null,
                                            "date DESC");
                        } else {
                            cursor = getContext()
                                    .getContentResolver()
                                    .query(threadCheckUri,
                                            finalProjectionForSubId, null, null,
                                            "date DESC");
                        }
                        // Reaching here ends the lookup even when the date-sorted query returned
                        // no rows. Only an exception moves on to the next tier, so an empty result
                        // ends in onError below rather than a retry.
                        break fetch;
                    } catch (Exception error) {
                        // retried below without the trailing status column
                    }
                    // Second tier: the same sim or sub id choice as above, without the trailing
                    // status column.
                    try {
                        if (threadHasSim) {
                            Logger.logInfo(LOG_TAG,
                                    "SQLite request PROJECTION_WITH_SIMID_INSTEAD");
                            try {
                                cursor = contextOf(ChatRepository.this)
                                        .getContentResolver()
                                        .query(threadCheckUri, smsProjectionSimIdAdjusted,
                                                null, null,
                                                "custom_adjusted_date DESC");
                            } catch (Exception adjustedError) {
                                Logger.logInfo(LOG_TAG,
                                        "Adjusted projection attempt failed");
                                cursor = contextOf(ChatRepository.this)
                                        .getContentResolver()
                                        .query(threadCheckUri, plainProjection_SIMID, null, null,
                                                "normalized_date DESC");
                            }
                            if ((cursor != null) && cursor.moveToFirst() && !cursor.isAfterLast())
                                break fetch;
                            if (cursor != null) {
                                cursor.close();
                            }
                            cursor = getContext()
                                    .getContentResolver()
                                    .query(threadCheckUri,
                                            plainProjection_SIMID, null, null,
                                            "date DESC");
                            // The sim branch always leaves the block here, so the sub_id queries
                            // below run only for threads without a sim id.
                            break fetch;
                        }
                        Logger.logInfo(LOG_TAG,
                                "SQLite request PROJECTION");
                        // adjusted projection/sort to avoid seconds vs
                        // millisecond epoch ordering problems
                        try {
                            cursor = contextOf(ChatRepository.this)
                                    .getContentResolver()
                                    .query(threadCheckUri, smsProjectionSubIdAdjusted,
                                            null, null,
                                            "custom_adjusted_date DESC");
                        } catch (Exception adjustedError) {
                            Logger.logInfo(LOG_TAG,
                                    "Adjusted projection attempt failed");
                            cursor = contextOf(ChatRepository.this)
                                    .getContentResolver()
                                    .query(threadCheckUri, plainProjection,
                                            null, null, "normalized_date DESC");
                        }
                        if ((cursor != null) && cursor.moveToFirst() && !cursor.isAfterLast())
                            break fetch;
                        if (cursor != null) {
                            cursor.close();
                        }
                        cursor = getContext()
                                .getContentResolver()
                                .query(threadCheckUri,
                                        plainProjection, null, null,
                                        "date DESC");
                        break fetch;
                    } catch (Exception error) {
                        // retried below on the conversations URI
                    }
                    // The last tier has no sim or sub id column at all, so it can still succeed on
                    // a provider that has neither.
                    try {
                        // --------------------------------------------------------------------
                        // last resort: the conversations URI without sim or sub id
                        // --------------------------------------------------------------------
                        Uri conversationUri = Uri
                                .withAppendedPath(
                                        Telephony.MmsSms.CONTENT_CONVERSATIONS_URI,
                                        String.valueOf(threadId));
                        Logger.logInfo(LOG_TAG,
                                "SQLite request CONTENT_CONVERSATIONS_URI");
                        try {
                            // adjustedProjectionWithoutSubId carries a raw SQL entry that
                            // re-selects date and adds custom_adjusted_date, which this sort
                            // names. A value with more digits than the current epoch in seconds is
                            // taken as milliseconds: 1700000000000 has 13 digits against 10, so it
                            // becomes 1700000000, while 1700000000 stays as it is. A provider that
                            // refuses the entry throws, which leads to the normalized_date query.
                            cursor = contextOf(ChatRepository.this)
                                    .getContentResolver()
                                    .query(conversationUri,
                                            adjustedProjectionWithoutSubId, null, null,
                                            "custom_adjusted_date DESC");
                        } catch (Exception adjustedError) {
                            Logger.logInfo(LOG_TAG,
                                    "Adjusted projection attempt failed");
                            cursor = contextOf(ChatRepository.this)
                                    .getContentResolver()
                                    .query(conversationUri,
                                            plainProjection_without_subID, null, null,
                                            "normalized_date DESC");
                        }
                        if ((cursor != null) && cursor.moveToFirst()
                                && !cursor.isAfterLast())
                            break fetch;
                        if (cursor != null) {
                            cursor.close();
                        }
                        cursor = getContext()
                                .getContentResolver()
                                .query(conversationUri,
                                        plainProjection_without_subID, null, null,
                                        "date DESC");
                        break fetch;
                    } catch (Exception error) {
                        Logger.logDebug(LOG_TAG,
                                "Could not resolve SQLite request");
                        error.printStackTrace();
                    }
                }
            } catch (Exception throwable) {
                Logger.logInfo(LOG_TAG,
                        "Fetching thread didn't work");
                throwable.printStackTrace();
            }
            // Reached after any tier, or with a null cursor when every tier threw. A null or empty
            // cursor becomes onError, so a subscriber gets exactly one onNext or one onError from
            // here, and no completion.
            if (cursor != null && cursor.moveToFirst()) {

                final ThreadModel thread = new ThreadModel(threadId);

                ThreadCursorMapper.getContacts(getContext(), ChatRepository.this, cursor,
                        thread, null);
                sub.onNext(thread);
                // The cursor is closed only on this path, after the mapper has read it and the
                // thread was emitted. Anything taken from the cursor must be read before this
                // point.
                cursor.close();
            } else
                sub.onError(new UnsupportedOperationException("Fetching thread didn't work"));
        }
    }

    class MessageLoader implements s_2 {
        private final ThreadModel thread;
        private final boolean notifyOnly;

        public MessageLoader(final ThreadModel thread, final boolean notifiyOnly) {
            this.thread = thread;
            this.notifyOnly = notifiyOnly;
        }

        @Override
        public void subscribe(u_2 sub) {
            // Emits the thread given to the constructor unchanged. No query runs and onError is
            // never sent from here.
            sub.onNext(thread);
        }

        /**
         * rethrows the given throwable without declaring it
         */
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // T is inferred as an unchecked type at the call site and the cast is erased, so a
            // checked exception leaves here as itself without a throws clause. The method never
            // returns, and the RuntimeException return type only lets callers write throw
            // sneakyThrow(e).
            throw (T) thrown;
        }
    }

}
