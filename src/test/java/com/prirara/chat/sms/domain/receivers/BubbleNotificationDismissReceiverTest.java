/*
 * Checks that the delete intent Utils attaches with a thread id unpins that thread's chat bubble,
 * while the intent built without an id leaves other pins alone. Both threads are pinned through
 * ChatBubbleActivity's static methods before the delete intents are sent.
 */
package com.prirara.chat.sms.domain.receivers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.core.app.NotificationCompat;

import app.core.Utils;

import com.prirara.chat.sms.presentation.chat.floatingactivity.ChatBubbleActivity;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BubbleNotificationDismissReceiverTest {

    @Test
    public void dismissingAThreadNotificationUnpinsItsBubbleOnly() throws Exception {
        Application app = AppHost.app();
        ChatBubbleActivity.setThreadPinned(15, true);
        ChatBubbleActivity.setThreadPinned(16, true);
        NotificationCompat.Builder thread = new NotificationCompat.Builder(app, "c");
        Utils.addDeleteIntentWithId(app, thread, 15L);
        NotificationCompat.Builder other = new NotificationCompat.Builder(app, "c");
        Utils.addDeleteIntent(app, other);

        // What the system does when the user swipes the notifications away
        thread.build().deleteIntent.send();
        other.build().deleteIntent.send();
        AppHost.idle(200);

        // Thread 15, whose id was attached, is unpinned. Thread 16 stays pinned even though the
        // id-less intent was sent too.
        assertFalse(ChatBubbleActivity.isThreadPinned(15));
        assertTrue(ChatBubbleActivity.isThreadPinned(16));
    }
}
