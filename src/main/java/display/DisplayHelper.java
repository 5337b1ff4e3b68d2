package display;

import android.content.Intent;

import app.messaging.SmsRetryManager;

import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.entities.persistance.mixeddb.RetryEntry;

import core.broadcast.MessageSender;

/**
 * The application's message notifier: carries the retry reports of the sent receivers to the
 * SmsRetryManager, which keeps the retry entries and marks a message failed once its three-minute
 * window has passed.
 */
public class DisplayHelper {
    private final SmsRetryManager retryManager;

    /**
     * Starts the manager's timer, which checks the stored entries, those of earlier runs included,
     * once a minute for seven minutes.
     */
    public DisplayHelper(SmsRetryManager retryManager) {
        this.retryManager = retryManager;
        retryManager.startRetryTimer();
    }

    /**
     * A purchaser's subscription is marked purchased.
     */
    public void reset() {
        retryManager.markSubscriptionPurchased();
    }

    /**
     * The message went out or was given up: its entry is dropped, and with markFailed the message
     * is marked failed.
     */
    public void notifyRetry(RetryEntry entry, boolean markFailed) {
        retryManager.retryEntry(entry, markFailed);
    }

    /**
     * A send failed and a retry is scheduled: the entry is stored (removeEntry inserts it).
     */
    public void notifyRetryFailed(RetryEntry entry) {
        retryManager.removeEntry(entry);
    }

    /**
     * The message was sent again: its three-minute window starts over.
     */
    public void retryMessage(RetryEntry entry) {
        retryManager.recordAttempt(entry);
    }

    /**
     * Hands a failed SMS back to the sent receiver after a delay, for another attempt.
     */
    public void notifyMessageDisplay(Intent intent, MessageModel model, int attempts, MessageSender.RetryType type, String errorMessage, int code) {
        retryManager.sendDelayedIntent(intent, model, attempts, type, errorMessage, code);
    }
}
