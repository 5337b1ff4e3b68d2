/*
 * On each change notification, a background task reads the newest row of the sent SMS folder. The
 * row is ignored unless its type is sent and its creator is another package. A MessageModel is
 * built from the row with a single ContactModel found by its address, wrapped in a ThreadModel and
 * posted to the main looper. There it is published as an UPDATE_OR_ADD_THREAD event. Only the
 * newest row is examined, so several sends before one query produce a single event.
 */
package app.core;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.Telephony;

import androidx.annotation.NonNull;

import com.prirara.chat.sms.data.threadrepository.BaseThreadRepository;
import com.prirara.chat.sms.domain.entities.models.ContactModel;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;

import java.util.ArrayList;

import event.AppEvent;

/**
 * Observes the sent SMS folder and posts messages sent by other apps as thread updates.
 */
public class SmsSentObserver extends ContentObserver {

    private Handler handler;

    /**
     * Holds the application context, not the one passed in, so a long-lived observer does not keep
     * a caller's Activity alive.
     */
    private final Context appContext;

    public SmsSentObserver(Context context) {
        // With a null handler, onChange runs on the notifying thread; the query is then moved off
        // it through StringUtils.runAsync.
        super(null);
        this.appContext = context.getApplicationContext();
        this.handler = new Handler(Looper.getMainLooper());
    }

    private Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    private static void notifySmsSent(@NonNull ThreadModel threadModel) {
        StringUtils.postStatusEvent(new AppEvent(threadModel, AppEvent.AppEventType.UPDATE_OR_ADD_THREAD));
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        StringUtils.runAsync(this::checkSentSms);
    }

    private void checkSentSms() {
        Cursor cursor = null;
        try {
            ContentResolver contentResolver = appContext.getContentResolver();
            // Sorted by date descending, so moveToFirst lands on the most recent sent row.
            cursor = contentResolver.query(Telephony.Sms.Sent.CONTENT_URI, null, null, null, "date desc");

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int typeIndex = cursor.getColumnIndex(Telephony.Sms.TYPE);

                    // Type 2 is Telephony.Sms.MESSAGE_TYPE_SENT. A missing type column skips the
                    // row entirely.
                    if (typeIndex > -1 && cursor.getInt(typeIndex) == 2) {

                        int creatorIndex = cursor.getColumnIndex(Telephony.Sms.CREATOR);

                        if (creatorIndex > -1) {
                            // Rows written by this app are dropped. A missing creator column lets
                            // the row through.
                            if (appContext.getPackageName().equals(cursor.getString(creatorIndex))) {
                                cursor.close();
                                return;
                            }
                        }

                        int idIndex = cursor.getColumnIndex(Telephony.Sms._ID);
                        int threadIdIndex = cursor.getColumnIndex(Telephony.Sms.THREAD_ID);
                        int timeIndex = cursor.getColumnIndex(Telephony.Sms.DATE);
                        int bodyIndex = cursor.getColumnIndex(Telephony.Sms.BODY);
                        int addressIndex = cursor.getColumnIndex(Telephony.Sms.ADDRESS);

                        // Each missing column falls back to a default: -1 for the thread ID,
                        // message ID and date, and an empty body or address.
                        long threadId = threadIdIndex > -1 ? cursor.getLong(threadIdIndex) : -1;

                        MessageModel m = new MessageModel(threadId);
                        m.setMessageType(2);
                        m.setId(idIndex > -1 ? cursor.getString(idIndex) : "-1");
                        m.setDate(timeIndex > -1 ? cursor.getLong(timeIndex) : -1);
                        m.setSmsBody(bodyIndex > -1 ? cursor.getString(bodyIndex) : "");

                        String address = "";

                        if (addressIndex > -1) {
                            address = cursor.getString(addressIndex);
                        }

                        ContactModel contactModel = new ContactModel();
                        contactModel.setPhoneNumber(address);
                        String[] details = BaseThreadRepository.getContactDetails(appContext, address);
                        // Contact fields are set only when the lookup returns exactly five
                        // entries, read in order as name, URI, lookup key and ID. Otherwise the
                        // contact carries just the phone number.
                        if (details.length == 5) {
                            contactModel.setDisplayName(details[0]);
                            contactModel.setContactUri(details[1]);
                            contactModel.setLookupKey(details[2]);
                            contactModel.setId(details[3]);
                            m.setContactId(details[3]);
                        }
                        ArrayList<ContactModel> contactModels = new ArrayList<>();
                        contactModels.add(contactModel);
                        m.setContactModels(contactModels);
                        final ThreadModel threadModel = new ThreadModel(m);
                        threadModel.setInAppEvent(false);
                        // Posted to the main looper, so the event is published on the main thread.
                        getHandler().post(() -> notifySmsSent(threadModel));
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the cursor when an exception skipped the explicit close.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }
}
