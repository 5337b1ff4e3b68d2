/*
 * Checks that an incoming SMS whose normalised text matches a stored spam filter is marked as
 * spam. It writes a spam_filter row keyed by Utils.anonymizeText of a sample text straight into
 * the mixed database. It then delivers a matching and an unrelated SMS through SmsReceiver. The
 * test reads the classified messages from the "sticky" broadcasts and queries the app's data store
 * for a spam record on the sender's thread.
 */
package com.prirara.chat.sms.domain.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import app.core.Utils;

import com.prirara.chat.sms.AndroidApplication;
import com.prirara.chat.sms.data.persistance.mixeddb.MixedDatabase;
import com.prirara.chat.sms.domain.entities.models.MessageModel;

import host.AppHost;

import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpamFilterTest {

    @Test
    public void aTextWhoseKeyIsAStoredSpamFilterMarksItsSenderSpam() throws Exception {
        Application app = AppHost.app();
        AppHost.startProviders();
        AppHost.smsStore(false);
        AppHost.onboarded();
        AppHost.defaultSmsApp();
        AppHost.grantPermissions();
        // a filter for the text, whatever its case, numbers and links
        MixedDatabase.getInstance(app).getOpenHelper().getWritableDatabase().execSQL(
                "INSERT INTO spam_filter (ha, t_id) VALUES (?, ?)",
                new Object[]{Utils.anonymizeText("claim your prize at http://win.example now"), 0});

        // Differs from the stored sample in letter case and in its link, yet must produce the same
        // filter key.
        app.sendBroadcast(SmsReceiverTest.smsDeliver("+15550100021", "CLAIM your prize at https://x.example/42 now"));
        AppHost.runStartedServices();
        // Runs each broadcast's services before the next one, so the two messages are handled one
        // after the other.
        app.sendBroadcast(SmsReceiverTest.smsDeliver("+15550100022", "Lunch at noon?"));
        AppHost.runStartedServices();

        Map<String, MessageModel> classified = new HashMap<>();
        // Keyed by message text, so each of the two SMS can be looked up by its own body.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("sticky".equals(sent.getStringExtra("process_owner"))) {
                MessageModel message = sent.getParcelableExtra("message");
                classified.put(message.getText(), message);
            }
        }
        MessageModel spam = classified.get("CLAIM your prize at https://x.example/42 now");
        assertTrue(spam.isSpam());
        // Inbox type 1 is what the receiver assigns to spam, as in SmsReceiverTest.
        assertEquals(1, spam.getInboxType());
        assertFalse(classified.get("Lunch at noon?").isSpam());
        // the sender's thread is now recorded as spam
        assertEquals(1, ((AndroidApplication) app).getAppComponent().dataStore()
                .getByThreadIdOrPhone(spam.getThreadId(), "").subscribeOn(Schedulers.io()).blockingGet().size());
    }
}
