/*
 * Drives the sent-status path of outgoing SMS under Robolectric. Each test sends a message through
 * MessageSender and takes the sent PendingIntents from the shadow SmsManager. It fires them with a
 * result code, as the radio would, and reads the row's type back from the SMS provider. One test
 * checks that a two-part message stays in the outbox until every part reports success. The other
 * drives four failures through alarm-scheduled resends, then checks that a fifth failure ends the
 * retries with a notification.
 */
package com.prirara.chat.sms.domain.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.telephony.SmsManager;

import core.broadcast.MessageBody;
import core.broadcast.MessageSender;

import host.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class SmsCarrierSentReceiverTest {

    private Application app;
    /**
     * Shadow of the default SmsManager; it keeps only the most recent multipart send, whose sent
     * intents the tests fire to imitate the carrier's answer.
     */
    private ShadowSmsManager sms;

    @Before
    public void setUp() throws Exception {
        app = AppHost.app();
        AppHost.smsStore(false);
        AppHost.defaultSmsApp();
        AppHost.grantPermissions();
        sms = shadowOf(SmsManager.getDefault());
        // Starting from null lets a later null check mean that no send has happened since the last
        // clear.
        sms.clearLastSentMultipartTextMessageParams();
    }

    private int send(String text) {
        long thread = Telephony.Threads.getOrCreateThreadId(app, "+15550100031");
        return new MessageSender(app).send(true, new MessageBody(text, "+15550100031"), -1, thread, null, null);
    }

    /**
     * Reads the type column of one SMS row; if the row is absent, moveToFirst returns false and
     * getInt throws, so callers must pass an id that send returned.
     */
    private int type(int id) {
        try (Cursor c = app.getContentResolver().query(Uri.parse("content://sms/" + id),
                new String[]{"type"}, null, null, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void aMultipartSmsMovesToTheSentBoxOnceEveryPartIsSent() throws Exception {
        // "Running late, " is 14 characters, so 15 repeats give 210, above the 160-character
        // single-SMS limit; the sender must split it, and the next assertions expect exactly two
        // parts.
        int id = send("Running late, ".repeat(15));
        ShadowSmsManager.TextMultipartParams sent = sms.getLastSentMultipartTextMessageParams();
        assertEquals("+15550100031", sent.getDestinationAddress());
        assertEquals(2, sent.getSentIntents().size());
        assertEquals(Telephony.Sms.MESSAGE_TYPE_OUTBOX, type(id));

        // Success for only the first part must leave the row in the outbox; idle gives the
        // receiver time to run before the row is read.
        sent.getSentIntents().get(0).send(app, Activity.RESULT_OK, null);
        AppHost.idle(200);
        assertEquals(Telephony.Sms.MESSAGE_TYPE_OUTBOX, type(id));
        sent.getSentIntents().get(1).send(app, Activity.RESULT_OK, null);
        AppHost.idle(200);
        assertEquals(Telephony.Sms.MESSAGE_TYPE_SENT, type(id));
    }

    @Test
    public void aFailedSmsIsRetriedByAlarmUntilItGivesUpAndThenNotified() throws Exception {
        int id = send("Call me back");
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // Four rounds of failure then resend; the fifth failure, after the loop, is the one
        // expected to end retrying.
        for (int attempt = 1; attempt < 5; attempt++) {
            ShadowSmsManager.TextMultipartParams sent = sms.getLastSentMultipartTextMessageParams();
            // Cleared before failing so the later await detects the resend as a fresh non-null
            // params object.
            sms.clearLastSentMultipartTextMessageParams();
            sent.getSentIntents().get(0).send(app, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
            assertTrue(AppHost.await(() -> alarms.peekNextScheduledAlarm() != null, 5000));
            assertEquals(Telephony.Sms.MESSAGE_TYPE_FAILED, type(id));

            ShadowAlarmManager.ScheduledAlarm retry = alarms.peekNextScheduledAlarm();
            // The retry is expected to be an alarm whose saved intent carries type 3 under
            // AlarmReceiver's key; firing it must produce a new send and put the row back in the
            // outbox.
            assertEquals(3, shadowOf(retry.operation).getSavedIntent().getIntExtra(AlarmReceiver.ALARM_TYPE_KEY, 0));
            alarms.fireAlarm(retry);
            assertTrue(AppHost.await(() -> sms.getLastSentMultipartTextMessageParams() != null, 5000));
            assertEquals(Telephony.Sms.MESSAGE_TYPE_OUTBOX, type(id));
        }
        // While retries remain, no failure notification is posted under the message id.
        assertNull(shadowOf(nm).getNotification(id));

        sms.getLastSentMultipartTextMessageParams().getSentIntents().get(0)
                .send(app, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
        assertTrue(AppHost.await(() -> shadowOf(nm).getNotification(id) != null, 5000));
        assertEquals("Call me back", shadowOf(nm).getNotification(id).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // After giving up, no further retry alarm stays scheduled.
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
