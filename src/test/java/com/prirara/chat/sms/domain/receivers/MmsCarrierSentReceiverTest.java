/*
 * Sends a group MMS through MessageSender in setUp, then plays the platform's sent callback on the
 * captured PendingIntent with a success or failure code. Each test checks the stored MMS box, the
 * PDU file, the retry alarm and the failure notification. The box is read from the MMS provider by
 * the id that send returned. The file_path and attempts extras come from the sent PendingIntent's
 * saved intent.
 */
package com.prirara.chat.sms.domain.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.telephony.SmsManager;

import core.broadcast.MessageBody;
import core.broadcast.MessageSender;

import host.AppHost;

import java.io.File;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class MmsCarrierSentReceiverTest {

    private Application app;
    private ShadowSmsManager sms;
    /**
     * Row id of the MMS sent in setUp, used for box lookups and as the failure notification's id.
     */
    private int id;

    @Before
    public void setUp() throws Exception {
        app = AppHost.app();
        AppHost.startProviders();
        AppHost.smsStore(false);
        AppHost.defaultSmsApp();
        AppHost.grantPermissions();
        sms = shadowOf(SmsManager.getDefault());
        // Finds or creates the thread for both recipients, then sends one message to both.
        long thread = Telephony.Threads.getOrCreateThreadId(app, Set.of("+15550100051", "+15550100052"));
        id = new MessageSender(app, false, null, true).send(true,
                new MessageBody("Team lunch?", "+15550100051,+15550100052"), -1, thread, null, null);
    }

    /**
     * Reads the shadow's latest multimedia send on each call, so after a resend it returns a new
     * PendingIntent.
     */
    private PendingIntent sent() {
        return sms.getLastSentMultimediaMessageParams().getSentIntent();
    }

    private int box() {
        try (Cursor c = app.getContentResolver().query(Uri.parse("content://mms/" + id),
                new String[]{"msg_box"}, null, null, null)) {
            // moveToFirst is not checked; the row is expected to exist.
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void aSentMmsMovesToTheSentBoxAndItsPduIsDeleted() throws Exception {
        File pdu = new File(shadowOf(sent()).getSavedIntent().getStringExtra("file_path"));
        assertEquals(Telephony.Mms.MESSAGE_BOX_OUTBOX, box());
        // RESULT_OK plays the platform reporting a successful send.
        sent().send(app, Activity.RESULT_OK, null);
        AppHost.idle(500);
        assertEquals(Telephony.Mms.MESSAGE_BOX_SENT, box());
        assertFalse(pdu.exists());
    }

    @Test
    public void aFailedMmsIsSentAgainWhenItsRetryAlarmFires() throws Exception {
        PendingIntent first = sent();
        // An error code while the PDU file still exists leads to a retry.
        first.send(app, SmsManager.MMS_ERROR_UNSPECIFIED, null);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        assertTrue(AppHost.await(() -> alarms.peekNextScheduledAlarm() != null, 5000));
        assertEquals(Telephony.Mms.MESSAGE_BOX_OUTBOX, box());
        ShadowAlarmManager.ScheduledAlarm retry = alarms.peekNextScheduledAlarm();
        // The scheduled retry is of type 1, the MMS retry type used in AlarmReceiverTest.
        assertEquals(1, shadowOf(retry.operation).getSavedIntent().getIntExtra(AlarmReceiver.ALARM_TYPE_KEY, 0));

        alarms.fireAlarm(retry);
        // Identity comparison: a new send has replaced the captured PendingIntent.
        assertTrue(AppHost.await(() -> first != sent(), 5000));
        assertEquals(2, shadowOf(sent()).getSavedIntent().getIntExtra("attempts", 0));
    }

    @Test
    public void aFailureWhoseMessageCannotBeSentAgainMarksItFailedAndNotifies() throws Exception {
        // With the PDU gone, the message cannot be sent again.
        new File(shadowOf(sent()).getSavedIntent().getStringExtra("file_path")).delete(); // cache cleared
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id));
        sent().send(app, SmsManager.MMS_ERROR_UNSPECIFIED, null);
        AppHost.idle(1000);
        assertEquals(Telephony.Mms.MESSAGE_BOX_FAILED, box());
        // No retry alarm is scheduled in that case.
        assertNull(shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
        assertTrue(AppHost.await(() -> shadowOf(app.getSystemService(NotificationManager.class))
                .getNotification(id) != null, 5000));
    }
}
