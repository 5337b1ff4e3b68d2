/*
 * Checks that ForegroundScheduledService sends a due scheduled message. The message is saved as
 * scheduled in SharedPreferenceManager under a thread id and message id, and the intent names the
 * same pair. The service must show the sending notice when created, send the body through the
 * default SmsManager once started, and then leave the foreground.
 */
package com.prirara.chat.sms.domain.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.telephony.SmsManager;

import app.messaging.SharedPreferenceManager;

import com.prirara.chat.sms.R;
import com.prirara.chat.sms.domain.entities.models.MessageModel;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class ForegroundScheduledServiceTest {

    @Test
    public void sendsTheDueMessageWhileShowingTheSendingNoticeThenLeavesTheForeground() throws Exception {
        Application app = AppHost.app();
        AppHost.smsStore(false);
        AppHost.defaultSmsApp();
        AppHost.grantPermissions();
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        sms.clearLastSentMultipartTextMessageParams();
        // Thread 8 with 3 as the second constructor argument; the same pair is saved below and
        // passed as th_id and msg_id in the intent.
        MessageModel message = new MessageModel(8L, 3);
        message.setSenderNumber("+15550100008");
        message.setSmsBody("due now");
        SharedPreferenceManager prefs = SharedPreferenceManager.getInstance(app);
        // The save is asynchronous, so the test waits until the thread's scheduled list holds one
        // entry.
        prefs.saveScheduledAsync(8L, 3, message.getJsonObject(false, null));
        AppHost.await(() -> prefs.getScheduledMessages(8L).size() == 1, 5000);

        // As BootReceiver starts it when a background start of ScheduledService is refused
        Intent intent = new Intent(app, ForegroundScheduledService.class).putExtra("th_id", 8L).putExtra("msg_id", 3);
        // Only create is run here; startCommand comes after the notice check.
        ServiceController<ForegroundScheduledService> controller = Robolectric.buildService(ForegroundScheduledService.class, intent).create();
        ShadowService shadow = shadowOf(controller.get());
        // read before the start: the send it starts on a worker thread may end the foreground at once
        Notification notice = shadow.getLastForegroundNotification();
        assertNotNull(notice);
        // The foreground notice must show the app's sending-messages text.
        assertEquals(app.getString(R.string.sending_messages_notice), shadowOf(notice).getContentText());
        controller.startCommand(0, 1);

        assertTrue(AppHost.await(() -> sms.getLastSentMultipartTextMessageParams() != null, 10000));
        // The first sent part must be the whole stored body.
        assertEquals("due now", sms.getLastSentMultipartTextMessageParams().getParts().get(0));
        // Once the send is done the service must stop its foreground state; this may happen
        // shortly after the send, hence the await.
        assertTrue(AppHost.await(shadow::isForegroundStopped, 5000));
    }
}
