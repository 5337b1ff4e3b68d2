package com.prirara.chat.sms.domain.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.RemoteInput;

import com.prirara.chat.sms.AndroidApplication;
import com.prirara.chat.sms.domain.entities.MessagesDataSource;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;

import app.block.BlockPresenter;
import app.core.BadgeManager;
import app.core.Utils;
import app.di.ServiceInjector;
import app.di.providers.ViewModelModule;
import app.messaging2.SendMessageTask;
import app.utils.Logger;

import event.AppEvent;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Target of the actions of a message notification (built by SmsNotificationManager, and sent by
 * the floating chat view): MARK_AS_READ_ACTION marks the "thread" extra read and clears its
 * notification; REPLY sends the text typed in the notification ("message" remote input) to the
 * thread, then marks it read the same way.
 */
public class NotificationBroadcastReceiver extends BroadcastReceiver {

    public static final String ACTION_MARK_AS_READ = "com.prirara.chat.notification.MARK_AS_READ_ACTION";
    public static final String ACTION_REPLY = "com.prirara.chat.notification.REPLY";

    private static final String TAG = "NotificationBroadcastReceiver";

    SendMessageTask callback;

    MessagesDataSource dataSource;

    BlockPresenter notifier;

    @Override
    public void onReceive(Context context, Intent intent) {
        ThreadModel thread = intent.getParcelableExtra("thread");
        if (thread == null) {
            return;
        }
        ServiceInjector.Factory.create(((AndroidApplication) context.getApplicationContext()).getAppComponent(),
                new ViewModelModule(context)).injectNotificationReceiver(this);

        if (ACTION_REPLY.equals(intent.getAction())) {
            Bundle results = RemoteInput.getResultsFromIntent(intent);
            CharSequence reply = results != null ? results.getCharSequence("message") : null;
            if (reply == null || reply.toString().trim().isEmpty()) {
                return;
            }
            notifier.sendMessage(new ReplyObserver(thread.getPhoneNumber()), BlockPresenter.SendMode.SEND_SMS, thread, null,
                    reply.toString());
            markAsRead(context, thread);
        } else if (ACTION_MARK_AS_READ.equals(intent.getAction())) {
            markAsRead(context, thread);
        }
    }

    /**
     * Marks the thread's messages read in the store, zeroes its unread count and clears its
     * notification and badge.
     */
    private void markAsRead(Context context, ThreadModel thread) {
        callback.saveDraftAsync(String.valueOf(thread.getThreadId()));
        dataSource.synchronizeUnreadCounter(thread, 0);
        thread.setUnreadCount(0);
        BadgeManager.updateBadgeAsync(context.getApplicationContext(), (int) thread.getThreadId());
    }

    /**
     * Shows the sent reply in the conversation list.
     */
    private static final class ReplyObserver implements Observer<Object> {
        private final String phoneNumber;

        ReplyObserver(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onNext(Object sent) {
            if (sent instanceof MessageModel) {
                ThreadModel updated = new ThreadModel((MessageModel) sent);
                updated.setPhoneNumber(phoneNumber);
                Utils.postStatusEvent(new AppEvent(updated, AppEvent.AppEventType.UPDATE_OR_ADD_THREAD));
            }
        }

        @Override
        public void onError(Throwable e) {
            Logger.logError(TAG, "Reply was not sent: " + e.getMessage());
        }

        @Override
        public void onComplete() {
        }
    }
}
