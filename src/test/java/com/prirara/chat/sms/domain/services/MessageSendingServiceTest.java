/*
 * Checks that a message still pending when the app's task is removed gets sent anyway. The test
 * stores a pending message, starts MessageSendingService, removes the task, then fires the alarm
 * the service left behind and expects the same text at the shadow SmsManager. The AppHost steps
 * before the start make the app the default SMS app, grant its permissions and prepare the
 * providers and SMS store, so the send can happen.
 */
package com.prirara.chat.sms.domain.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;

import com.prirara.chat.sms.domain.receivers.AlarmReceiver;

import host.AppHost;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class MessageSendingServiceTest {

    @Test
    public void aMessageStillPendingWhenTheAppIsSwipedAwayIsSentByTheAlarm() throws Exception {
        Application app = AppHost.app();
        AppHost.startProviders();
        AppHost.smsStore(false);
        AppHost.defaultSmsApp();
        AppHost.grantPermissions();
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // Clears whatever earlier sends left on the shadow, so the later non-null check can only
        // be met by this test's send.
        sms.clearLastSentMultipartTextMessageParams();
        // what the chat screen keeps while it sends
        AppHost.pending(AppHost.message(6L, 0, "+15550100061", "Sorry, stuck in traffic"), System.currentTimeMillis());

        MessageSendingService service = Robolectric.buildService(MessageSendingService.class,
                new Intent(app, MessageSendingService.class)).create().startCommand(0, 1).get();
        assertTrue(MessageSendingService.isRunning);
        // Simulates the user swiping the app away from recents; the checks around it expect the
        // running flag to drop and an alarm to be left scheduled.
        service.onTaskRemoved(new Intent());
        assertFalse(MessageSendingService.isRunning);

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The alarm's saved broadcast must carry type 2, the type that makes ScheduledWorker
        // resend pending messages in its own test; getIntExtra gives 0 if the extra is missing,
        // which fails the check.
        assertEquals(2, shadowOf(alarm.operation).getSavedIntent().getIntExtra(AlarmReceiver.ALARM_TYPE_KEY, 0));
        // Firing only delivers the alarm's broadcast; runStartedServices then runs the services
        // that broadcast started, which is where the send happens.
        alarms.fireAlarm(alarm);
        AppHost.runStartedServices();

        assertTrue(AppHost.await(() -> sms.getLastSentMultipartTextMessageParams() != null, 10000));
        // PhoneNumberUtils.compare is used instead of equals because the destination may come back
        // formatted differently from the stored number.
        assertTrue(PhoneNumberUtils.compare("+15550100061", sms.getLastSentMultipartTextMessageParams().getDestinationAddress()));
        assertEquals("Sorry, stuck in traffic", sms.getLastSentMultipartTextMessageParams().getParts().get(0));
    }
}
