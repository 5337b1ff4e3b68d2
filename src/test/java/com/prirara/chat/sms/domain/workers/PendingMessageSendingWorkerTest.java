/*
 * Checks that PendingMessageSendingWorker waits for the time given in its input and then starts a
 * service that sends the stored pending message. The test enqueues the worker with a time one
 * second ahead and confirms that nothing started early. It then waits for the work to succeed,
 * runs the started services and expects the pending text at the shadow SmsManager.
 */
package com.prirara.chat.sms.domain.workers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.telephony.SmsManager;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;


import host.AppHost;


import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class PendingMessageSendingWorkerTest {

    @Test
    public void atItsTimeTheWorkerHasThePendingMessageSent() throws Exception {
        Application app = AppHost.app();
        AppHost.startProviders();
        AppHost.smsStore(false);
        AppHost.defaultSmsApp();
        AppHost.grantPermissions();
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        sms.clearLastSentMultipartTextMessageParams();
        // The pending entry the started service must send, stamped with the current time.
        AppHost.pending(AppHost.message(8L, 0, "+15550100081", "Boarding now"), System.currentTimeMillis());

        // the request MessageSendingService enqueues when it cannot set its alarm
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(PendingMessageSendingWorker.class)
                .setInputData(new Data.Builder().putLong("time", System.currentTimeMillis() + 1000).build()).build();
        // Blocks until WorkManager has stored the request, so its state can be polled at once.
        WorkManager.getInstance(app).enqueue(request).getResult().get();
        UUID id = request.getId();
        AppHost.idle(300);
        assertNull(shadowOf(app).peekNextStartedService()); // not before its time

        assertTrue(AppHost.await(() -> state(app, id) == WorkInfo.State.SUCCEEDED, 10000));
        // The work's success alone sends nothing; the service it started has to be run by hand.
        AppHost.runStartedServices();
        assertTrue(AppHost.await(() -> sms.getLastSentMultipartTextMessageParams() != null, 10000));
        assertEquals("Boarding now", sms.getLastSentMultipartTextMessageParams().getParts().get(0));
    }

    /**
     * Returns null when the lookup fails; null never equals SUCCEEDED, so await simply tries
     * again.
     */
    private static WorkInfo.State state(Application app, UUID id) {
        try {
            return WorkManager.getInstance(app).getWorkInfoById(id).get().getState();
        } catch (Exception e) {
            return null;
        }
    }
}
