/*
 * Checks the decline-call-by-message flow. A RESPOND_VIA_MESSAGE intent for an smsto: URI must
 * resolve to DeclineCallBySendingMessageService through the manifest. Once started, the service
 * must run in the foreground and send the quick response through the default SmsManager to the
 * caller's number.
 */
package com.prirara.chat.sms.domain.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;

import host.AppHost;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class DeclineCallBySendingMessageServiceTest {

    @Test
    public void aCallDeclinedWithAQuickResponseIsAnsweredBySms() throws Exception {
        Application app = AppHost.app();
        AppHost.startProviders();
        AppHost.smsStore(false);
        AppHost.defaultSmsApp();
        AppHost.grantPermissions();
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // Cleared so a non-null value later can only come from this service's send.
        sms.clearLastSentMultipartTextMessageParams();

        // what the phone app sends to the default SMS app's handler
        Intent respond = new Intent("android.intent.action.RESPOND_VIA_MESSAGE", Uri.parse("smsto:%2B15550100091"))
                .putExtra(Intent.EXTRA_TEXT, "Can't talk now, call you later");
        // Resolving against the package manager proves the manifest routes this action and scheme
        // to the service.
        ResolveInfo handler = app.getPackageManager().resolveService(respond, 0);
        assertEquals(DeclineCallBySendingMessageService.class.getName(), handler.serviceInfo.name);
        DeclineCallBySendingMessageService service = Robolectric.buildService(DeclineCallBySendingMessageService.class,
                respond).create().startCommand(0, 1).get();
        // The service must call startForeground with notification id 1344 when started.
        assertEquals(1344, shadowOf(service).getLastForegroundNotificationId());

        // Each poll advances the main looper by 500 ms so the delayed send can run, for up to ten
        // seconds in all.
        assertTrue(AppHost.await(() -> {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS); // the app sends after a short delay
            return sms.getLastSentMultipartTextMessageParams() != null;
        }, 10000));
        // compare matches numbers that differ only in formatting, since the sender may normalise
        // the destination.
        assertTrue(PhoneNumberUtils.compare("+15550100091", sms.getLastSentMultipartTextMessageParams().getDestinationAddress()));
        assertEquals("Can't talk now, call you later", sms.getLastSentMultipartTextMessageParams().getParts().get(0));
    }
}
