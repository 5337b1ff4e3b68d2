/*
 * Checks the fallback used when Android refuses to start a service from the background.
 * SmsReceiver handles a real SMS_DELIVER intent, but its context throws on startService as the
 * platform does. The test expects ForegroundMessageReceiverService to run instead, show its
 * preparing notice and still store the message in the inbox.
 */
package com.prirara.chat.sms.domain.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Telephony;

import com.android.internal.telephony.gsm.SmsMessage;
import com.prirara.chat.sms.R;
import com.prirara.chat.sms.domain.receivers.SmsReceiver;

import host.AppHost;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageReceiverServiceTest {

    @Test
    public void whenABackgroundStartIsRefusedTheForegroundVariantStoresTheSms() throws Exception {
        Application app = AppHost.app();
        AppHost.startProviders();
        AppHost.smsStore(false);
        AppHost.onboarded();
        AppHost.defaultSmsApp();
        AppHost.grantPermissions();
        // Same construction as SmsReceiverTest.deliverPdu: the encoded TPDU behind a zero
        // SMSC-length byte.
        byte[] tpdu = SmsMessage.getDeliverPdu(null, "+15550100041", "Running late", System.currentTimeMillis()).encodedMessage;
        byte[] pdu = new byte[tpdu.length + 1];
        System.arraycopy(tpdu, 0, pdu, 1, tpdu.length);
        Intent deliver = new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION).setClass(app, SmsReceiver.class)
                .putExtra("pdus", new Object[]{pdu}).putExtra("format", "3gpp");

        // Android refuses a plain service start from the background (O and later)
        new SmsReceiver().onReceive(new ContextWrapper(app) {
            @Override
            public ComponentName startService(Intent service) {
                throw new IllegalStateException("Not allowed to start service: app is in background");
            }
        }, deliver);
        // Runs every service the receiver managed to start; the first one must be the foreground
        // variant.
        List<Service> run = AppHost.runStartedServices();

        assertTrue(run.get(0) instanceof ForegroundMessageReceiverService);
        Notification notice = shadowOf(run.get(0)).getLastForegroundNotification();
        // The foreground notification must show the app's preparing_for_rcs_messages text.
        assertEquals(app.getString(R.string.preparing_for_rcs_messages), shadowOf(notice).getContentText());
        // The inbox row with the sender's body proves the foreground variant did the full store.
        try (Cursor c = app.getContentResolver().query(Telephony.Sms.Inbox.CONTENT_URI,
                new String[]{"body"}, "address = ?", new String[]{"+15550100041"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Running late", c.getString(0));
        }
    }
}
