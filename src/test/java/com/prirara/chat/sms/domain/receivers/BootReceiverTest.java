/*
 * Sends BOOT_COMPLETED under Robolectric and checks how stored messages are handled. A scheduled
 * message in the past is dropped, a future one gets an alarm, and one due in the current minute is
 * sent at once. A pending message is sent, and a failure notice is shown. setUp empties the
 * scheduled store and the pending table so each test sees only what it stores itself. Sends are
 * observed on the shadow SmsManager after running the services the receiver starts.
 */
package com.prirara.chat.sms.domain.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.telephony.SmsManager;

import app.messaging.SharedPreferenceManager;

import com.prirara.chat.sms.AndroidApplication;
import com.prirara.chat.sms.R;
import com.prirara.chat.sms.domain.entities.models.MessageModel;

import host.AppHost;

import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

    private Application app;
    private ShadowSmsManager sms;

    @Before
    public void setUp() throws Exception {
        app = AppHost.app();
        AppHost.smsStore(false);
        AppHost.onboarded();
        AppHost.defaultSmsApp();
        AppHost.grantPermissions();
        sms = shadowOf(SmsManager.getDefault());
        sms.clearLastSentMultipartTextMessageParams();
        // Nothing scheduled or pending but what a test puts there
        SharedPreferenceManager prefs = SharedPreferenceManager.getInstance(app);
        // Each message returned for -1L is removed by its thread id and its message id given as a
        // string.
        for (Object left : prefs.getScheduledMessages(-1L)) {
            prefs.removeScheduledMessage(((MessageModel) left).getThreadId(), ((MessageModel) left).getMessageId() + "");
        }
        ((AndroidApplication) app).getPendingMessageDao().deleteAll().subscribeOn(Schedulers.io()).blockingGet();
    }

    /**
     * Builds a message to +15550100007 whose date is the given send time in milliseconds.
     */
    private static MessageModel scheduled(long threadId, int messageId, String text, long date) {
        MessageModel message = AppHost.message(threadId, messageId, "+15550100007", text);
        message.setDate(date);
        return message;
    }

    @Test
    public void bootDropsPastScheduledMessagesAndSetsAnAlarmThatSendsTheOthers() throws Exception {
        SharedPreferenceManager prefs = SharedPreferenceManager.getInstance(app);
        long now = System.currentTimeMillis();
        // Thread 7 gets one message due two minutes ago and one due an hour from now.
        prefs.saveScheduledAsync(7L, 1, scheduled(7L, 1, "missed", now - 120_000).getJsonObject(false, null));
        prefs.saveScheduledAsync(7L, 2, scheduled(7L, 2, "later today", now + 3_600_000).getJsonObject(false, null));
        AppHost.await(() -> prefs.getScheduledMessages(7L).size() == 2, 5000);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppHost.idle(300);

        assertEquals(1, prefs.getScheduledMessages(7L).size());
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        // The alarm is an alarm-clock alarm whose trigger time is exactly the stored date.
        assertEquals(now + 3_600_000, alarm.getAlarmClockInfo().getTriggerTime());
        // Nothing was due at boot: the pending messages pass runs, as after a reboot
        Intent pass = shadowOf(app).getNextStartedService();
        // The started service carries rebooted true and type 2, the type AlarmReceiverTest uses
        // for the pending-messages alarm.
        assertTrue(pass.getBooleanExtra("rebooted", false));
        assertEquals(2, pass.getIntExtra(AlarmReceiver.ALARM_TYPE_KEY, 0));

        // Sending the alarm's PendingIntent by hand fires it without waiting an hour. The future
        // message should then be sent and removed from the store.
        alarm.operation.send();
        AppHost.idle(200);
        AppHost.runStartedServices();
        assertTrue(AppHost.await(() -> sms.getLastSentMultipartTextMessageParams() != null, 10000));
        assertEquals("later today", sms.getLastSentMultipartTextMessageParams().getParts().get(0));
        assertEquals(0, prefs.getScheduledMessages(7L).size());
    }

    @Test
    public void bootSendsAMessageDueThisMinuteAtOnce() throws Exception {
        // If fewer than five seconds of the minute are left, the test waits so the minute computed
        // below is still current at boot. For example, at second 57 it sleeps to second 2 of the
        // next minute.
        if (Calendar.getInstance().get(Calendar.SECOND) > 55) {
            Thread.sleep(5_000);
        }
        // Truncates now to the start of its minute, for example second 27 and 450 ms become second
        // 0 and 0 ms. That time is in the past but still inside the current minute.
        Calendar minute = Calendar.getInstance();
        minute.set(Calendar.SECOND, 0);
        minute.set(Calendar.MILLISECOND, 0);
        SharedPreferenceManager prefs = SharedPreferenceManager.getInstance(app);
        prefs.saveScheduledAsync(8L, 3, scheduled(8L, 3, "right now", minute.getTimeInMillis()).getJsonObject(false, null));
        AppHost.await(() -> prefs.getScheduledMessages(8L).size() == 1, 5000);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppHost.idle(300);
        AppHost.runStartedServices();

        assertTrue(AppHost.await(() -> sms.getLastSentMultipartTextMessageParams() != null, 10000));
        assertEquals("right now", sms.getLastSentMultipartTextMessageParams().getParts().get(0));
        // No alarm is left, since the message went out at boot.
        assertEquals(null, shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
    }

    @Test
    public void bootSendsTheMessageLeftPendingAndTellsTheUserItHadFailed() throws Exception {
        // A message left pending ten minutes ago, well before the boot.
        AppHost.pending(AppHost.message(3L, 5, "+15550100003", "on my way"), System.currentTimeMillis() - 600_000);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppHost.idle(300);
        AppHost.runStartedServices();

        assertTrue(AppHost.await(() -> sms.getLastSentMultipartTextMessageParams() != null, 10000));
        assertEquals("+15550100003", sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertTrue(AppHost.await(() -> shadowOf(nm).getAllNotifications().size() > 0, 5000));
        // Other notifications may be posted too, so the loop only needs one whose title is the
        // fail_notice string.
        boolean failNotice = false;
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            failNotice |= app.getString(R.string.fail_notice).equals(shadowOf(n).getContentTitle());
        }
        assertTrue(failNotice);
    }
}
