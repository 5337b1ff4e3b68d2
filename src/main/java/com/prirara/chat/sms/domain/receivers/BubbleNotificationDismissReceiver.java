/*
 * When Utils.isAndroid11OrHigher reports true, passes the dismissed notification's id, read from
 * the android.intent.extra.NOTIFICATION_ID extra with 0 as default, to
 * ChatBubbleActivity.setThreadPinned with false.
 */
package com.prirara.chat.sms.domain.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.prirara.chat.sms.presentation.chat.floatingactivity.ChatBubbleActivity;

import app.core.Utils;

public class BubbleNotificationDismissReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        if (Utils.isAndroid11OrHigher()) {
            int notificationId = intent.getIntExtra("android.intent.extra.NOTIFICATION_ID", 0);
            ChatBubbleActivity.setThreadPinned(notificationId, false);
        }
    }
}
