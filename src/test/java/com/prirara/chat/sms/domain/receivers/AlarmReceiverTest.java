/*
 * Drives AlarmReceiver under Robolectric by broadcasting the intents that other app components
 * schedule as alarms, one test per alarm type. Each test checks the outcome on the shadow
 * SmsManager, the SMS and MMS content provider, and the scheduled and pending message stores.
 * setUp prepares the host app through AppHost before each test and clears the shadow's last-send
 * records. The scheduled and pending tests idle and then run the started services before polling
 * for a send; the retry tests only poll.
 */
package com.prirara.chat.sms.domain.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.telephony.SmsManager;

import app.messaging.SharedPreferenceManager;

import com.prirara.chat.sms.AndroidApplication;

import host.AppHost;

import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    private Application app;
    /**
     * Robolectric shadow of the default SmsManager, which records the parameters of the last
     * multipart text send and the last multimedia send.
     */
    private ShadowSmsManager sms;

    @Before
    public void setUp() throws Exception {
        app = AppHost.app();
        AppHost.smsStore(false);
        AppHost.onboarded();
        AppHost.defaultSmsApp();
        AppHost.grantPermissions();
        sms = shadowOf(SmsManager.getDefault());
        // Clearing both records means that a non-null last send can only come from the test that
        // follows.
        sms.clearLastSentMultipartTextMessageParams();
        sms.clearLastSentMultimediaMessageParams();
    }

    /**
     * Counts SMS rows whose type column is 4. The send tests expect exactly one such row, so both
     * a duplicate send and a missing row fail the count.
     */
    private int outboxCount() {
        try (Cursor c = app.getContentResolver().query(Telephony.Sms.CONTENT_URI, null, "type = 4", null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void scheduledAlarmSendsTheStoredMessageOnce() throws Exception {
        SharedPreferenceManager prefs = SharedPreferenceManager.getInstance(app);
        // Stores message 41 of thread 7 as scheduled. The save is async, so the await polls until
        // exactly one message is stored before the alarm fires.
        prefs.saveScheduledAsync(7L, 41, AppHost.message(7L, 41, "+1 555-010-0001", "See you at noon").getJsonObject(false, null));
        AppHost.await(() -> prefs.getScheduledMessages(7L).size() == 1, 5000);

        // The alarm ChatRepository and BootReceiver set: no type, the thread and message ids
        app.sendBroadcast(new Intent(app, AlarmReceiver.class).putExtra("th_id", 7L).putExtra("msg_id", 41));
        // Idling lets the broadcast reach the receiver, and runStartedServices then runs any
        // service it started.
        AppHost.idle(200);
        AppHost.runStartedServices();

        assertTrue(AppHost.await(() -> sms.getLastSentMultipartTextMessageParams() != null, 10000));
        // The destination is compared in its normalized form: "+1 555-010-0001" is expected back
        // as "+15550100001".
        assertEquals("+15550100001", sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
        assertEquals("See you at noon", sms.getLastSentMultipartTextMessageParams().getParts().get(0));
        assertEquals(1, outboxCount());
        // An empty schedule for thread 7 shows the sent message was also removed from the store.
        assertEquals(0, prefs.getScheduledMessages(7L).size());
    }

    @Test
    public void pendingAlarmSendsMessagesQueuedInTheLastMinuteAndDropsTheRest() throws Exception {
        AndroidApplication application = (AndroidApplication) app;
        // Empties the pending message table first, blocking on an io thread, so only the two rows
        // queued below exist.
        application.getPendingMessageDao().deleteAll().subscribeOn(Schedulers.io()).blockingGet();
        long now = System.currentTimeMillis();
        // The rows are queued 10,000 ms and 300,000 ms ago; only the first falls within the last
        // minute.
        AppHost.pending(AppHost.message(3L, 5, "+15550100003", "recent"), now - 10_000);
        AppHost.pending(AppHost.message(4L, 6, "+15550100004", "stale"), now - 300_000);

        // The alarm MessageSendingService sets when its task is removed
        app.sendBroadcast(new Intent(app, AlarmReceiver.class).putExtra(AlarmReceiver.ALARM_TYPE_KEY, 2));
        AppHost.idle(200);
        AppHost.runStartedServices();

        assertTrue(AppHost.await(() -> sms.getLastSentMultipartTextMessageParams() != null, 10000));
        // The extra idle gives a second, wrong send time to happen, which would replace the
        // destination checked next and raise the outbox count.
        AppHost.idle(500);
        assertEquals("+15550100003", sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
        assertEquals(1, outboxCount());
        // An empty table shows both the sent row and the stale row were removed.
        assertEquals(0, application.getPendingMessageDao().getAll().subscribeOn(Schedulers.io()).blockingGet().size());
    }

    @Test
    public void smsRetryAlarmSendsTheFailedSmsAgainWithOneMoreAttempt() throws Exception {
        // A failed SMS row, whose uri and id are passed in the retry alarm below.
        ContentValues values = new ContentValues();
        values.put("address", "+15550100005");
        values.put("body", "Are you there?");
        values.put("type", Telephony.Sms.MESSAGE_TYPE_FAILED);
        values.put("thread_id", 9L);
        Uri row = app.getContentResolver().insert(Telephony.Sms.CONTENT_URI, values);

        // The alarm SmsCarrierSentReceiver sets after a failed send
        app.sendBroadcast(new Intent(app, AlarmReceiver.class).putExtra(AlarmReceiver.ALARM_TYPE_KEY, 3)
                .putExtra("message_body", "Are you there?").putExtra("destination_addr", "+15550100005")
                .putExtra("message_uri", row.toString()).putExtra("threadId", 9L)
                .putExtra("message_id", (int) ContentUris.parseId(row)).putExtra("subscription_id", -1)
                .putExtra("attempts", 2).putExtra("responseStatus", 1));

        assertTrue(AppHost.await(() -> sms.getLastSentMultipartTextMessageParams() != null, 10000));
        ShadowSmsManager.TextMultipartParams sent = sms.getLastSentMultipartTextMessageParams();
        assertEquals("+15550100005", sent.getDestinationAddress());
        // The resend's sent PendingIntent carries attempts 3, one more than the 2 the alarm held.
        assertEquals(3, shadowOf(sent.getSentIntents().get(0)).getSavedIntent().getIntExtra("attempts", 0));
        assertEquals(1, outboxCount());
    }

    /**
     * Inserts an MMS row in the failed box of thread 11 and returns its id. The date is in
     * seconds, as the Mms DATE column holds it.
     */
    private long storeMms() {
        ContentValues values = new ContentValues();
        values.put(Telephony.Mms.MESSAGE_BOX, Telephony.Mms.MESSAGE_BOX_FAILED);
        values.put(Telephony.Mms.THREAD_ID, 11L);
        values.put(Telephony.Mms.DATE, System.currentTimeMillis() / 1000L);
        return ContentUris.parseId(app.getContentResolver().insert(Telephony.Mms.CONTENT_URI, values));
    }

    /**
     * Builds the MMS retry alarm for the given row and PDU file, starting from attempt 1.
     */
    private Intent mmsRetry(long id, File file) {
        // The alarm MmsCarrierSentReceiver sets after a failed MMS
        return new Intent(app, AlarmReceiver.class).putExtra(AlarmReceiver.ALARM_TYPE_KEY, 1)
                .putExtra("content_uri", "content://mms/" + id).putExtra("thread_id", 11L)
                .putExtra("file_path", file.getAbsolutePath()).putExtra("m_id", (int) id)
                .putExtra("subscription_id", -1).putExtra("attempts", 1).putExtra("isGroup", false)
                .putExtra("responseStatus", 134);
    }

    /**
     * Returns -1 when the row is absent, so a missing row fails the box assertion instead of
     * throwing.
     */
    private int mmsBox(long id) {
        try (Cursor c = app.getContentResolver().query(Telephony.Mms.CONTENT_URI, new String[]{"msg_box"},
                "_id = " + id, null, null)) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    @Test
    public void mmsRetryAlarmSendsTheStoredPduAgain() throws Exception {
        long id = storeMms();
        // Writes a two-byte file under the cache's mms folder as the PDU to resend. The test
        // checks only that a multimedia send happened, not its bytes.
        File pdu = new File(new File(app.getCacheDir(), "mms"), "retry.pdu");
        pdu.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(pdu)) {
            out.write(new byte[]{(byte) 0x8C, (byte) 0x80});
        }

        app.sendBroadcast(mmsRetry(id, pdu));

        assertTrue(AppHost.await(() -> sms.getLastSentMultimediaMessageParams() != null, 10000));
        // The row is back in the outbox, and attempts went from 1 to 2.
        assertEquals(Telephony.Mms.MESSAGE_BOX_OUTBOX, mmsBox(id));
        assertEquals(2, shadowOf(sms.getLastSentMultimediaMessageParams().getSentIntent()).getSavedIntent()
                .getIntExtra("attempts", 0));
    }

    @Test
    public void mmsRetryAlarmWithoutItsFileMarksTheMmsFailedAndNotifies() throws Exception {
        long id = storeMms();
        // Moving the row to the outbox first means that a FAILED box afterwards can only have been
        // set by the receiver.
        ContentValues outbox = new ContentValues();
        outbox.put(Telephony.Mms.MESSAGE_BOX, Telephony.Mms.MESSAGE_BOX_OUTBOX);
        app.getContentResolver().update(Uri.parse("content://mms/" + id), outbox, null, null);

        // The sender names no file when it could not hand the MMS over
        Intent retry = mmsRetry(id, new File(app.getCacheDir(), "gone.pdu"));
        // Removing the extra means the receiver sees no path at all, rather than a path to a
        // missing file.
        retry.removeExtra("file_path");
        app.sendBroadcast(retry);

        assertTrue(AppHost.await(() -> mmsBox(id) == Telephony.Mms.MESSAGE_BOX_FAILED, 10000));
        assertTrue(AppHost.await(() -> shadowOf(app.getSystemService(android.app.NotificationManager.class))
                .getAllNotifications().size() == 1, 5000));
        // No multimedia send was made; this holds because setUp cleared the record.
        assertEquals(null, sms.getLastSentMultimediaMessageParams());
    }

    @Test
    public void alarmOfAnUnknownTypeStartsNothing() throws Exception {
        // Type 4 matches none of the alarms above. The th_id and msg_id extras are those of the
        // scheduled-message alarm, so this shows the type alone decides.
        app.sendBroadcast(new Intent(app, AlarmReceiver.class).putExtra(AlarmReceiver.ALARM_TYPE_KEY, 4)
                .putExtra("th_id", 7L).putExtra("msg_id", 41));
        AppHost.idle(300);
        // A null result means the receiver started no service.
        assertEquals(null, shadowOf(app).getNextStartedService());
    }
}
