/*
 * Tracks unsent messages stored as RetryEntry rows and marks the stale ones as failed on a timer.
 * It also schedules delayed sends and delayed sent-callbacks. startRetryTimer starts a one-minute
 * interval. Each tick goes through onRetryTick to loadPendingRetries, which passes all stored
 * entries to resendExpired. For each entry at least three minutes old, retryEntry deletes the row,
 * and markFailed updates the telephony provider and posts an UPDATE_MESSAGE event. The shared
 * timer state, retryCount and timerSubscription, is updated on the main thread, where the interval
 * is observed.
 */
package app.messaging;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;




import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;

import app.core.MessagingHelper;
import app.core.Utils;
import app.dao.mixeddb.RetryEntryDao;

import com.prirara.chat.sms.domain.entities.models.InAppSubModel;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.entities.persistance.mixeddb.RetryEntry;
import com.prirara.chat.sms.domain.receivers.MmsCarrierSentReceiver;
import com.prirara.chat.sms.domain.receivers.SmsCarrierSentReceiver;

import core.broadcast.MessageSender;

import dispatch.MessageDispatcher;

import event.AppEvent;

import java.util.List;
import java.util.concurrent.TimeUnit;


public class SmsRetryManager {
    private Context context;
    /**
     * Counts the ticks since the last startRetryTimer call.
     */
    private int retryCount = 0;
    /**
     * Starts out already disposed so that startRetryTimer can dispose it without a null check.
     */
    private Disposable timerSubscription = Disposables.disposed();

    RetryEntryDao repository;
    MessagingHelper liveSubscription;

    public SmsRetryManager(Context context, RetryEntryDao repository, MessagingHelper liveSubscription) {
        this.context = context;
        this.liveSubscription = liveSubscription;
        this.repository = repository;
    }

    private void loadPendingRetries() {
        repository.getAll()
                .observeOn(Schedulers.computation())
                .subscribeOn(Schedulers.computation())
                .subscribe((list, error) -> resendExpired(list, error));
    }

    private void onRetryTick(Long tick) {
        // retryCount starts at 0, so ticks 1 through 7 (counts 0 to 6) each trigger a load. The
        // eighth tick, about eight minutes after the start, finds 7 and stops the interval.
        if (retryCount <= 6) {
            retryCount++;
            loadPendingRetries();
            return;
        }

        if (timerSubscription != null && !timerSubscription.isDisposed()) {
            timerSubscription.dispose();
        }
    }

    private Integer handleRetryResult(boolean markFailed, RetryEntry entry, Integer updatedRows) {
        // A positive row count means this call's delete actually removed the entry. A repeated
        // delete of the same key would remove no row and so would not mark it failed again.
        if (updatedRows > 0 && markFailed) {
            scheduleMarkFailed(entry);
        }

        return updatedRows;
    }

    private static void ignoreResult(Integer result, Throwable error) {
    }

    private static void noop() {
    }

    /**
     * Updates the provider row first and then posts the event. Both SMS and MMS post message type
     * 5.
     */
    private void markFailed(RetryEntry entry) {
        if (entry.isMms) {
            updateMmsBox(entry);
        } else {
            updateSmsType(entry);
        }

        MessageModel messageModel = new MessageModel(entry.mThreadId, entry.mMessageId);
        if (entry.isMms) {
            messageModel.setMessageType(5);
        } else {
            messageModel.setMessageType(5);
        }

        Utils.postStatusEvent(new AppEvent(messageModel, AppEvent.AppEventType.UPDATE_MESSAGE));
    }

    private void resendExpired(List<RetryEntry> list, Throwable error) {
        if (list != null) {
            for (RetryEntry entry : list) {
                // 3 * 60 * 1000 = 180000 ms. An entry stamped 200000 ms ago is handled, while one
                // stamped 100000 ms ago waits for a later tick.
                if (System.currentTimeMillis() - entry.mTimeStamp >= 3 * 60 * 1000) {
                    // The delete and the marking run asynchronously. The failed-message record and
                    // the notification below run right away, whether or not a row gets deleted.
                    retryEntry(entry, true);
                    SharedPreferenceManagerBase.getInstance(context.getApplicationContext())
                            .addFailedMessage(entry.mThreadId, entry.mMessageId);
                    if (entry.isMms) {
                        MmsCarrierSentReceiver.markMmsFailed(context, entry.mThreadId, entry.mMessageId, entry.mError, entry.subId);
                    } else {
                        SmsCarrierSentReceiver.showSendNotification(context,
                                "", entry.mMessageId, entry.mThreadId);
                    }
                }
            }
        }
    }

    private void sendMessage(String address, Uri imageUri, boolean useMms, int threadId, boolean markAsFailed) {
        // Catching here means a dispatcher exception is printed and does not reach the
        // Completable's error handler.
        try {
            MessageDispatcher.getInstance()
                    .send(context, address, imageUri, useMms, threadId, markAsFailed);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void printError(Throwable error) {
        error.printStackTrace();
    }


    private void notifySent(Intent sentIntent, MessageModel messageModel, int attempts,
                            MessageSender.RetryType type, String errorMessage, int code) {
        SmsCarrierSentReceiver.sendWithCallback(context, sentIntent, messageModel, attempts, type, errorMessage, code);
    }

    private static void ignoreError(Integer result, Throwable error) {
    }

    private void updateMmsBox(RetryEntry entry) {
        try {
            Uri uri = Uri.withAppendedPath(Telephony.Mms.CONTENT_URI, String.valueOf(entry.mMessageId));
            // Only an MMS row that is still in the drafts box matches this query. Any other row is
            // left unchanged.
            Cursor query = context.getContentResolver().query(uri, new String[]{Telephony.Mms._ID},
                    Telephony.Mms.MESSAGE_BOX + "=" + Telephony.Mms.MESSAGE_BOX_DRAFTS, null, null);
            if (query != null && query.moveToFirst()) {
                // The cursor is closed before the update because only the fact that the row exists
                // is needed.
                query.close();

                ContentValues contentValues = new ContentValues(1);
                contentValues.put(Telephony.BaseMmsColumns.MESSAGE_BOX, Telephony.BaseMmsColumns.MESSAGE_BOX_FAILED);
                context.getContentResolver().update(uri, contentValues, null, null);
            } else {
                if (query != null) query.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void updateSmsType(RetryEntry entry) {
        try {
            // Unlike the MMS path, the SMS row's type is changed without checking its current
            // state.
            Uri uri = Uri.withAppendedPath(Telephony.Sms.CONTENT_URI, String.valueOf(entry.mMessageId));
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(Telephony.Sms.TYPE, Telephony.Sms.MESSAGE_TYPE_FAILED);
            context.getContentResolver().update(uri, contentValues, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendDelayed(String address, Uri imageUri, boolean useMms, int threadId, boolean markAsFailed) {
        // Waits 10 seconds on the computation scheduler before dispatching. Errors on the timer
        // are printed.
        Completable.complete()
                .delay(10, TimeUnit.SECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .observeOn(io.reactivex.schedulers.Schedulers.computation())
                .subscribe(() -> sendMessage(address, imageUri, useMms, threadId, markAsFailed),
                        error -> printError((Throwable) error));
    }

    public void sendDelayedIntent(Intent sentIntent, MessageModel messageModel, int attempts,
                                  MessageSender.RetryType type, String errorMessage, int code) {
        // Waits 5 seconds before calling SmsCarrierSentReceiver.sendWithCallback with the given
        // arguments.
        Completable.complete()
                .delay(5, TimeUnit.SECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .observeOn(io.reactivex.schedulers.Schedulers.computation())
                .subscribe(() -> notifySent(sentIntent, messageModel, attempts, type, errorMessage, code));
    }

    public void markSubscriptionPurchased() {
        // Both checks guard the cast. The status changes only when the helper exists and currently
        // holds a value.
        if (liveSubscription != null && liveSubscription.getValue() != null) {
            ((InAppSubModel) liveSubscription.getValue()).setPurchasedStatus(InAppSubModel.PurchaseStatus.PURCHASED);
        }
    }

    public void recordAttempt(RetryEntry entry) {
        // Sets the entry's timestamp to now, which restarts the three-minute window that
        // resendExpired checks.
        repository.updateTimestamp(entry.mThreadId, entry.mMessageId, entry.isMms, System.currentTimeMillis())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .subscribe((result, error) -> ignoreError(result, error));
    }

    public void startRetryTimer() {
        // Disposing first keeps a second call from running two intervals. Resetting the count
        // gives the new run its full seven loads.
        timerSubscription.dispose();
        retryCount = 0;
        timerSubscription = Observable.interval(1, TimeUnit.MINUTES)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tick -> onRetryTick(tick));
    }

    public void retryEntry(RetryEntry entry, boolean markFailed) {
        // Rows are keyed by thread id, message id and the MMS flag. doOnSuccess runs before
        // observeOn, so handleRetryResult runs on the computation scheduler.
        repository.deleteByKey(entry.mThreadId, entry.mMessageId, entry.isMms)
                .doOnSuccess(result -> handleRetryResult(markFailed, entry, result))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.computation())
                .subscribe((result, error) -> ignoreResult(result, error));
    }

    public void removeEntry(RetryEntry entry) {
        // Stores the entry through repository.insert on the computation scheduler. Nothing is done
        // when it completes.
        repository.insert(entry)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.computation())
                .subscribe(() -> noop());
    }

    public void scheduleMarkFailed(RetryEntry entry) {
        // Hands markFailed to Utils.runOnMainOrSelf instead of calling it directly.
        Utils.runOnMainOrSelf(() -> markFailed(entry));
    }
}
