/*
 * Fills the three dependencies that NotificationBroadcastReceiver dereferences: notifier on the
 * reply path, and callback and dataSource in markAsRead.
 */
package com.prirara.chat.sms.domain.receivers;

import app.block.BlockPresenter;
import app.messaging2.SendMessageTask;

import com.prirara.chat.sms.domain.entities.MessagesDataSource;

/**
 * Static setters that fill NotificationBroadcastReceiver's package-private fields, one per call.
 */
public abstract class NotificationBroadcastReceiverSetters {

    /**
     * Each call overwrites the earlier value, and none of these setters checks for null.
     */
    public static void setCallback(NotificationBroadcastReceiver target, SendMessageTask callback) {
        target.callback = callback;
    }

    public static void setDataSource(NotificationBroadcastReceiver target, MessagesDataSource dataSource) {
        target.dataSource = dataSource;
    }

    public static void setNotifier(NotificationBroadcastReceiver target, BlockPresenter notifier) {
        target.notifier = notifier;
    }
}
