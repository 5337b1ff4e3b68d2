/*
 * Starts ScheduledService the way an alarm would, with a thread id, a message id and alarm type 0
 * in its intent, and checks what it sends. setUp makes the app the default SMS app with its
 * permissions, gives the device its own number and clears the shadow SmsManager. The tests then
 * show that a message to several numbers skips the own number, and that an alarm with no stored
 * message sends nothing.
 */
package com.prirara.chat.sms.domain.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import app.messaging.SharedPreferenceManager;

import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.receivers.AlarmReceiver;

import host.AppHost;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class ScheduledServiceTest {

    private Application app;
    private ShadowSmsManager sms;

    @Before
    public void setUp() throws Exception {
        app = AppHost.app();
        AppHost.smsStore(false);
        AppHost.defaultSmsApp();
        AppHost.grantPermissions();
        // This number also appears among the first test's recipients and must be left out of the
        // sends.
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("+15550100099");
        sms = shadowOf(SmsManager.getDefault());
        sms.clearLastSentMultipartTextMessageParams();
    }

    /** As AlarmReceiver starts it for a scheduled message's alarm. */
    private ScheduledService alarm(long threadId, int messageId) {
        // Builds, creates and starts the service in one go, returning it so a test can check
        // whether it stopped itself.
        return Robolectric.buildService(ScheduledService.class, new Intent(app, ScheduledService.class)
                .putExtra("th_id", threadId).putExtra("msg_id", messageId).putExtra(AlarmReceiver.ALARM_TYPE_KEY, 0))
                .create().startCommand(0, 1).get();
    }

    @Test
    public void aScheduledMessageToSeveralGoesToEachButTheOwnNumber() throws Exception {
        MessageModel message = new MessageModel(21L, 5);
        // Recipients are one comma-separated string, and the middle one is the device's own number
        // from setUp.
        message.setSenderNumber("+15550100031,+15550100099,+15550100032");
        message.setSmsBody("Meeting moved to 3");
        SharedPreferenceManager prefs = SharedPreferenceManager.getInstance(app);
        prefs.saveScheduledAsync(21L, 5, message.getJsonObject(false, null));
        // Saving is asynchronous, so the test waits until thread 21's list holds the message
        // before the alarm; the wait itself is not asserted.
        AppHost.await(() -> prefs.getScheduledMessages(21L).size() == 1, 5000);

        alarm(21L, 5);

        assertTrue(AppHost.await(() -> sms.getLastSentMultipartTextMessageParams() != null, 10000));
        // The shadow keeps only the last send, so the copies are read back from the SMS provider
        // after a short idle instead.
        AppHost.idle(500);
        List<String> sentTo = new ArrayList<>();
        // Type 4 selects outbox rows, and ordering by _id keeps them in the order they were
        // written.
        try (Cursor c = app.getContentResolver().query(Telephony.Sms.CONTENT_URI, new String[]{"address", "body"},
                "type = 4", null, "_id")) {
            while (c.moveToNext()) {
                assertEquals("Meeting moved to 3", c.getString(1));
                // Non-digits are stripped because the stored address may be formatted; for
                // example, "+1 (555) 010-0031" becomes "15550100031".
                sentTo.add(c.getString(0).replaceAll("[^0-9]", ""));
            }
        }
        // Exactly two rows, in recipient order, with the own number gone.
        assertEquals(List.of("15550100031", "15550100032"), sentTo);
    }

    @Test
    public void anAlarmForAMessageNoLongerScheduledSendsNothingAndStops() throws Exception {
        // Nothing was saved for thread 22 and message 6, so this alarm finds no message to send.
        ScheduledService service = alarm(22L, 6);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // it stops a second later
        // The service must have ended itself; nothing else stops it in this test.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(sms.getLastSentMultipartTextMessageParams());
    }
}
