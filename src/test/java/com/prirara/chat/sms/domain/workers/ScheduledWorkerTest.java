/*
 * Runs ScheduledWorker through WorkManager with the input AlarmReceiver would give it, and checks
 * two of its types. Type 0 sends one stored scheduled message and removes it, and type 2 resends
 * only recent pending messages and clears the queue. setUp prepares the providers, the SMS store,
 * the default SMS role and permissions, and clears the shadow SmsManager, so a non-null last send
 * can only come from the test.
 */
package com.prirara.chat.sms.domain.workers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.provider.Telephony;
import android.telephony.SmsManager;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import app.messaging.SharedPreferenceManager;

import com.prirara.chat.sms.AndroidApplication;

import host.AppHost;

import io.reactivex.schedulers.Schedulers;

import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class ScheduledWorkerTest {

    private Application app;
    private ShadowSmsManager sms;

    @Before
    public void setUp() throws Exception {
        app = AppHost.app();
        AppHost.startProviders();
        AppHost.smsStore(false);
        AppHost.defaultSmsApp();
        AppHost.grantPermissions();
        sms = shadowOf(SmsManager.getDefault());
        sms.clearLastSentMultipartTextMessageParams();
    }

    /** The request AlarmReceiver enqueues when it may not start ScheduledService. */
    private UUID enqueue(long threadId, int messageId, int type) throws Exception {
        // thread_id, message_id and type choose what the worker handles, and is_rebooted is false
        // in every test here; the returned id is used for polling.
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(ScheduledWorker.class)
                .setInputData(new Data.Builder().putLong("thread_id", threadId).putInt("message_id", messageId)
                        .putInt("type", type).putBoolean("is_rebooted", false).build())
                .build();
        // Blocks until the request is stored, so its id can be polled right away.
        WorkManager.getInstance(app).enqueue(request).getResult().get();
        return request.getId();
    }

    /**
     * Any failure to read the state counts as not succeeded, so await retries.
     */
    private boolean succeeded(UUID id) {
        try {
            return WorkManager.getInstance(app).getWorkInfoById(id).get().getState() == WorkInfo.State.SUCCEEDED;
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void sendsTheStoredScheduledMessage() throws Exception {
        SharedPreferenceManager prefs = SharedPreferenceManager.getInstance(app);
        // The number is stored formatted; the send below must go to its digits alone, 15550100012.
        prefs.saveScheduledAsync(12L, 4, AppHost.message(12L, 4, "+1 (555) 010-0012", "Happy birthday!").getJsonObject(false, null));
        // Saving is asynchronous; waiting for the one entry keeps the worker from running before
        // it exists.
        AppHost.await(() -> prefs.getScheduledMessages(12L).size() == 1, 5000);

        UUID id = enqueue(12L, 4, 0);

        assertTrue(AppHost.await(() -> sms.getLastSentMultipartTextMessageParams() != null, 10000));
        assertEquals("15550100012", sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
        assertEquals("Happy birthday!", sms.getLastSentMultipartTextMessageParams().getParts().get(0));
        assertTrue(AppHost.await(() -> succeeded(id), 5000));
        // Once sent, the scheduled message must be gone from thread 12's list.
        assertEquals(0, prefs.getScheduledMessages(12L).size());
    }

    @Test
    public void resendsOnlyPendingMessagesOfTheLastMinuteAndEmptiesTheQueue() throws Exception {
        AndroidApplication application = (AndroidApplication) app;
        // Empties the pending table so only the two entries below exist.
        application.getPendingMessageDao().deleteAll().subscribeOn(Schedulers.io()).blockingGet();
        long now = System.currentTimeMillis();
        // One entry is 10 000 ms old and one 300 000 ms old; with the last minute (60 000 ms) as
        // the limit, only the first must be resent.
        AppHost.pending(AppHost.message(3L, 5, "+15550100003", "recent"), now - 10_000);
        AppHost.pending(AppHost.message(4L, 6, "+15550100004", "stale"), now - 300_000);

        // Type 2 with -1 for both ids, so no particular thread or message is named.
        UUID id = enqueue(-1L, -1, 2);

        assertTrue(AppHost.await(() -> sms.getLastSentMultipartTextMessageParams() != null, 10000));
        assertTrue(AppHost.await(() -> succeeded(id), 5000));
        // A short idle lets the outbox write land after the worker reports success.
        AppHost.idle(500);
        assertEquals("15550100003", sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
        try (Cursor outbox = app.getContentResolver().query(Telephony.Sms.CONTENT_URI, null, "type = 4", null, null)) {
            // A single outbox row shows the stale message was not sent too, which the shadow alone
            // could not show because it keeps only the last send.
            assertEquals(1, outbox.getCount());
        }
        // Both entries are gone, the stale one included, although only one was sent.
        assertEquals(0, application.getPendingMessageDao().getAll().subscribeOn(Schedulers.io()).blockingGet().size());
    }
}
