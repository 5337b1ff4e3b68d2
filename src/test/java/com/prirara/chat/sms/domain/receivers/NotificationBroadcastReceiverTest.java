/*
 * Receives an SMS through SmsReceiverTest.smsDeliver in setUp, so the app posts its own message
 * notification. The tests then fire that notification's actions the way the system would and check
 * the SMS provider and the shadow SmsManager. Mark as read sets the read flag of the received SMS.
 * Reply sends the typed text back to the sender and also marks the thread read.
 */
package com.prirara.chat.sms.domain.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.RemoteInput;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;

import host.AppHost;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationBroadcastReceiverTest {

    private Application app;
    private Notification shown;
    /**
     * Thread of the sender; the notification is looked up with tag "message" and this id cast to
     * int.
     */
    private long thread;

    /** An incoming SMS, notified the way the app notifies it. */
    @Before
    public void setUp() throws Exception {
        app = AppHost.app();
        AppHost.startProviders();
        AppHost.smsStore(false);
        AppHost.onboarded();
        AppHost.defaultSmsApp();
        AppHost.grantPermissions();
        app.sendBroadcast(SmsReceiverTest.smsDeliver("+15550100071", "Are you coming?"));
        AppHost.runStartedServices();
        thread = Telephony.Threads.getOrCreateThreadId(app, "+15550100071");
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        AppHost.await(() -> shadowOf(nm).getNotification("message", (int) thread) != null, 5000);
        shown = shadowOf(nm).getNotification("message", (int) thread);
    }

    /**
     * Finds an action by its visible title, so tests follow the app's string resources. It throws
     * AssertionError to fail the test when no action has that title.
     */
    private Notification.Action action(String title) {
        for (Notification.Action action : shown.actions) {
            if (title.equals(action.title.toString())) {
                return action;
            }
        }
        throw new AssertionError("no action " + title);
    }

    /**
     * Reads the read flag of the first type-1 SMS in the thread, which is the message delivered in
     * setUp.
     */
    private boolean read() {
        try (Cursor c = app.getContentResolver().query(Telephony.Sms.CONTENT_URI, new String[]{"read"},
                "thread_id = " + thread + " AND type = 1", null, null)) {
            c.moveToFirst();
            return c.getInt(0) == 1;
        }
    }

    @Test
    public void markAsReadMarksTheThreadRead() throws Exception {
        // The message starts unread, so the later poll can only pass because of the action.
        assertTrue(!read());
        action(app.getString(com.prirara.chat.sms.R.string.mark_as_read)).actionIntent.send();
        assertTrue(AppHost.await(this::read, 5000));
    }

    @Test
    public void aReplyTypedInTheNotificationIsSentToTheSenderAndTheThreadIsRead() throws Exception {
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        sms.clearLastSentMultipartTextMessageParams();
        Notification.Action reply = action(app.getString(com.prirara.chat.sms.R.string.reply));
        // addResultsToIntent puts the typed text into the fill-in intent the way the system does
        // for an inline reply. The bundle key "message" must match the remote input's key, or no
        // text is found.
        Bundle typed = new Bundle();
        typed.putCharSequence("message", "On my way");
        Intent fillIn = new Intent();
        RemoteInput.addResultsToIntent(reply.getRemoteInputs(), fillIn, typed);
        reply.actionIntent.send(app, 0, fillIn);

        // the app sends after a short delay on the main thread
        assertTrue(AppHost.await(() -> {
            // Each poll advances the main looper by 500 ms so the delayed send can run; without
            // this, the await would never see a send.
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            return sms.getLastSentMultipartTextMessageParams() != null;
        }, 10000));
        // PhoneNumberUtils.compare accepts the destination in whatever format the sender produced.
        assertTrue(PhoneNumberUtils.compare("+15550100071", sms.getLastSentMultipartTextMessageParams().getDestinationAddress()));
        assertEquals("On my way", sms.getLastSentMultipartTextMessageParams().getParts().get(0));
        assertTrue(AppHost.await(this::read, 5000));
    }
}
