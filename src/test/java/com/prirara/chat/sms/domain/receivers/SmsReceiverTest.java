/*
 * Covers incoming SMS handling, from an SMS_DELIVER broadcast to SmsReceiver through storage,
 * classification and notification. deliverPdu and smsDeliver build the intent the platform would
 * send; SpamFilterTest also uses them. After each broadcast, runStartedServices runs the services
 * the receiver started. The tests then inspect the SMS provider, the shadow NotificationManager,
 * broadcasts tagged with process_owner "sticky", and the notification history in shared
 * preferences. One test checks that multipart text is joined into one unread row. Another checks
 * that spam and muted threads get no notification and that each thread gets its inbox type. The
 * last checks that the history grows past an entry with null text.
 */
package com.prirara.chat.sms.domain.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Telephony;

import app.core.RcsDatabaseHelper;
import app.messaging.SharedPreferenceManagerBase;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonParser;
import com.prirara.chat.sms.data.persistance.mixeddb.MixedDatabase;
import com.prirara.chat.sms.domain.entities.models.ContactModel;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;
import com.prirara.chat.sms.domain.entities.persistance.mixeddb.SpamEntry;

import host.AppHost;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmsReceiverTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.app();
        AppHost.startProviders();
        AppHost.onboarded();
        AppHost.defaultSmsApp();
        AppHost.grantPermissions();
    }

    /** An SMS-DELIVER PDU as the radio hands it on: no SMSC address, then the TPDU. */
    static byte[] deliverPdu(String from, String text) {
        // Builds the TPDU with the platform's internal GSM SmsMessage encoder, with no
        // service-centre address.
        byte[] tpdu = com.android.internal.telephony.gsm.SmsMessage
                .getDeliverPdu(null, from, text, System.currentTimeMillis()).encodedMessage;
        // The extra leading byte stays 0, as Java zero-fills new arrays; that zero is the
        // SMSC-length field the radio puts first.
        byte[] pdu = new byte[tpdu.length + 1];
        System.arraycopy(tpdu, 0, pdu, 1, tpdu.length);
        return pdu;
    }

    /** As the platform delivers it: to the default SMS app's receiver by name. */
    static Intent smsDeliver(String from, String text) {
        // Sets the receiver class explicitly, because the platform delivers SMS_DELIVER only to
        // the default SMS app's receiver.
        Intent intent = new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION).setClass(AppHost.app(), SmsReceiver.class);
        intent.putExtra("pdus", new Object[]{deliverPdu(from, text)});
        intent.putExtra("format", "3gpp");
        return intent;
    }

    @Test
    public void deliveredSmsIsStoredNotifiedAndPostProcessed() throws Exception {
        AppHost.smsStore(true);
        Intent deliver = smsDeliver("+15550100009", "Dinner at ");
        // Replaces the single PDU with two, so the receiver has to join them into one message.
        deliver.putExtra("pdus", new Object[]{deliverPdu("+15550100009", "Dinner at "),
                deliverPdu("+15550100009", "eight?")});
        app.sendBroadcast(deliver);
        AppHost.runStartedServices();

        try (Cursor c = app.getContentResolver().query(Telephony.Sms.Inbox.CONTENT_URI,
                new String[]{"address", "body", "read", "thread_id"}, "address = ?", new String[]{"+15550100009"}, null)) {
            assertTrue(c.moveToFirst());
            // Exactly one row must exist for the sender, so the two PDUs were stored as one
            // message with both texts joined.
            assertEquals(1, c.getCount());
            assertEquals("Dinner at eight?", c.getString(1));
            assertEquals(0, c.getInt(2));
            int thread = c.getInt(3);
            NotificationManager nm = app.getSystemService(NotificationManager.class);
            // The notification is tagged "message" with the thread id as its id; it is posted
            // asynchronously, hence the await.
            assertTrue(AppHost.await(() -> shadowOf(nm).getNotification("message", thread) != null, 5000));
            assertEquals("Dinner at eight?", shadowOf(nm).getNotification("message", thread)
                    .extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        }
        // MessagePostProcessService recorded the receipt that the status push sends
        assertTrue(AppHost.await(() -> RcsDatabaseHelper.getInstance(app).getPushReceipts() != null
                && RcsDatabaseHelper.getInstance(app).getPushReceipts().getAsJsonObject("r").has("+15550100009"), 5000));
    }

    @Test
    public void spamAndMutedThreadsAreNotNotifiedAndArchivedOnesKeepTheirBox() throws Exception {
        AppHost.smsStore(false);
        // Three separate threads, one per sender, each set up for a different classification
        // below.
        long spam = Telephony.Threads.getOrCreateThreadId(app, "+15550100011");
        long muted = Telephony.Threads.getOrCreateThreadId(app, "+15550100012");
        long archived = Telephony.Threads.getOrCreateThreadId(app, "+15550100013");
        ThreadModel spamThread = new ThreadModel(spam);
        ContactModel spammer = new ContactModel();
        spammer.setPhoneNumber("+15550100011");
        spamThread.addContacts(spammer);
        // The spam entry is written on an io thread and awaited, so it exists before any SMS
        // arrives.
        Completable.fromAction(() -> SpamEntry.insertSpamEntry(app, spamThread,
                MixedDatabase.getInstance(app).getSpamEntryDao())).subscribeOn(Schedulers.io()).blockingAwait();
        SharedPreferenceManagerBase prefs = SharedPreferenceManagerBase.getInstance(app);
        prefs.setMessageThread(muted, true);
        // Stored with the muted thread setting; both calls are needed for the thread to count as
        // muted in this test.
        prefs.saveMigrationData(266, "muted_thread_ids");
        prefs.addArchive(String.valueOf(archived));

        for (int i = 11; i <= 13; i++) {
            // "+155501000" plus 11, 12 or 13 gives exactly the three numbers whose threads were
            // set up above.
            app.sendBroadcast(smsDeliver("+155501000" + i, "Message " + i));
            AppHost.runStartedServices();
        }

        Map<Long, MessageModel> classified = new HashMap<>();
        // Gathers every broadcast sent in the test; those tagged "sticky" carry the classified
        // MessageModel, keyed here by thread so each thread keeps its last one.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("sticky".equals(sent.getStringExtra("process_owner"))) {
                MessageModel message = sent.getParcelableExtra("message");
                classified.put(message.getThreadId(), message);
            }
        }
        assertTrue(classified.get(spam).isSpam());
        // The inbox type values 1, 0 and 2 are what the receiver must assign for spam, muted and
        // archived threads.
        assertEquals(1, classified.get(spam).getInboxType());
        assertEquals(0, classified.get(muted).getInboxType());
        assertEquals(2, classified.get(archived).getInboxType());
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertTrue(AppHost.await(() -> shadowOf(nm).getNotification("message", (int) archived) != null, 5000));
        // Waits a further 500 ms so any late notification for the spam or muted thread would be
        // counted.
        AppHost.idle(500);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }
    @Test
    public void aNewSmsStaysInTheNotificationsHistoryAfterAnEarlierOneWithoutText() throws Exception {
        AppHost.smsStore(true);
        app.sendBroadcast(smsDeliver("+15550100009", "First one"));
        AppHost.runStartedServices();
        int thread = (int) Telephony.Threads.getOrCreateThreadId(app, "+15550100009");
        SharedPreferenceManagerBase prefs = SharedPreferenceManagerBase.getInstance(app);
        // The first message must first write the thread's notification history as a JSON array.
        assertTrue(AppHost.await(() -> prefs.getNotifTemplate(thread) != null, 5000));
        // The earlier message in the history had no text
        JsonArray history = new JsonParser().parse(prefs.getNotifTemplate(thread)).getAsJsonArray();
        // Sets the first entry's "m" to JSON null and writes the array back, so the next message
        // finds an earlier entry without text.
        history.get(0).getAsJsonObject().add("m", JsonNull.INSTANCE);
        prefs.setNotificationTone(thread, history.toString());

        app.sendBroadcast(smsDeliver("+15550100009", "Second one"));
        AppHost.runStartedServices();
        // The failure message is the stored history, so a failing run shows what was kept.
        assertTrue(prefs.getNotifTemplate(thread), AppHost.await(() -> prefs.getNotifTemplate(thread).contains("Second one"), 5000));
        // Both entries must survive: the altered first one and the new one.
        assertEquals(2, new JsonParser().parse(prefs.getNotifTemplate(thread)).getAsJsonArray().size());
    }
}
