/*
 * sync claims the running flag, then queries the SMS store on an I/O thread and hands each
 * matching row to MessageSender.resend as an intent built from the row's columns. doFinally clears
 * the flag whether the query succeeds or throws, so a later sync can start. A call made while one
 * runs returns at once and is not queued.
 */
package sync;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;

import java.util.concurrent.atomic.AtomicBoolean;

import app.utils.Logger;

import core.broadcast.MessageSender;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

/**
 * Sends again the SMS that were left in the outbox or the queue of the SMS store without a send
 * result (for example when the app was stopped while sending). Messages younger than a minute may
 * still be on their way and are left alone. One sync runs at a time.
 */
public class SmsSyncManager {

    private static final String TAG = "SmsSyncManager";
    /**
     * Cut-off age: with the clock at 1,000,000 ms, only rows dated before 940,000 are sent again.
     */
    private static final long IN_FLIGHT_MILLIS = 60_000L;

    private static final SmsSyncManager instance = new SmsSyncManager();

    private final AtomicBoolean running = new AtomicBoolean();

    public static SmsSyncManager getInstance() {
        return instance;
    }

    public void sync(Context context) {
        // compareAndSet lets exactly one of two racing callers in; the other returns without any
        // work.
        if (!running.compareAndSet(false, true)) {
            return;
        }
        // Errors thrown by the query, such as a SecurityException without SMS read permission,
        // reach the error consumer and are logged, not thrown to the caller.
        Completable.fromAction(() -> resendUnsent(context))
                .subscribeOn(Schedulers.io())
                .doFinally(() -> running.set(false))
                .subscribe(() -> {
                }, error -> Logger.logError(TAG, "Sync failed: " + error.getMessage()));
    }

    private void resendUnsent(Context context) {
        // Column order matters: the loop reads these columns by index, 0 to 4, in this order.
        String[] projection = {Telephony.Sms._ID, Telephony.Sms.ADDRESS, Telephony.Sms.BODY,
                Telephony.Sms.THREAD_ID, Telephony.Sms.SUBSCRIPTION_ID};
        // Matches outbox or queued rows older than the cut-off; the values are bound through args,
        // not pasted into the SQL.
        String selection = "(" + Telephony.Sms.TYPE + "=? OR " + Telephony.Sms.TYPE + "=?) AND "
                + Telephony.Sms.DATE + "<?";
        String[] args = {String.valueOf(Telephony.Sms.MESSAGE_TYPE_OUTBOX),
                String.valueOf(Telephony.Sms.MESSAGE_TYPE_QUEUED),
                String.valueOf(System.currentTimeMillis() - IN_FLIGHT_MILLIS)};
        MessageSender sender = new MessageSender(context);
        try (Cursor cursor = context.getContentResolver().query(Telephony.Sms.CONTENT_URI, projection,
                selection, args, null)) {
            // The null check covers a provider that returns no cursor; try-with-resources closes
            // the cursor even if resend throws.
            while (cursor != null && cursor.moveToNext()) {
                // The row id appended to the SMS content URI gives the message's own URI, used
                // both in the intent and in both log lines.
                Uri messageUri = Uri.withAppendedPath(Telephony.Sms.CONTENT_URI, cursor.getString(0));
                Intent unsent = new Intent()
                        .putExtra("message_uri", messageUri.toString())
                        .putExtra("destination_addr", cursor.getString(1))
                        .putExtra("message_body", cursor.getString(2))
                        .putExtra("threadId", cursor.getLong(3))
                        .putExtra("subId", cursor.getInt(4));
                sender.resend(unsent, 0, MessageSender.RetryType.RETRY_TYPE_COMMON_SMS_ERROR,
                        new MessageSender.SendCallback() {
                            @Override
                            public void onSendFailed() {
                                Logger.logError(TAG, "Not sent again: " + messageUri);
                            }

                            @Override
                            public void onResent(int messageId) {
                                Logger.logInfo(TAG, "Sent again: " + messageUri);
                            }
                        });
            }
        }
    }
}
