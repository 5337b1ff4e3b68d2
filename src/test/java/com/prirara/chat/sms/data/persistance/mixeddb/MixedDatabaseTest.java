/*
 * Exercises the DAOs of the app's mixed database in one test: pending messages, retry entries,
 * spam entries, the hash lookup, link previews and RCS groups. The DAOs come from the application,
 * its component graph and the MixedDatabase singleton, so the test checks the same instances the
 * app itself uses. Every call goes through off(), which runs a callable as a Single on the io
 * scheduler and blocks for its value. Inside that callable, the DAOs' own Singles and Completables
 * are blocked on in turn.
 */
package com.prirara.chat.sms.data.persistance.mixeddb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.dao.mixeddb.PendingMessageDao;
import app.dao.mixeddb.PreviewEntryDao;
import app.dao.mixeddb.RcsGroupDao;
import app.dao.mixeddb.RetryEntryDao;
import app.dao.mixeddb.SpamEntryDao;
import app.di.AppComponent;

import com.prirara.chat.sms.AndroidApplication;
import com.prirara.chat.sms.domain.entities.persistance.mixeddb.PendingMessage;
import com.prirara.chat.sms.domain.entities.persistance.mixeddb.PreviewEntry;
import com.prirara.chat.sms.domain.entities.persistance.mixeddb.RcsGroup;
import com.prirara.chat.sms.domain.entities.persistance.mixeddb.RetryEntry;
import com.prirara.chat.sms.domain.entities.persistance.mixeddb.SpamEntry;

import host.AppHost;

import messaging.model.Message2;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MixedDatabaseTest {

    /** Room refuses the main thread; the app's callers run the DAOs on a background scheduler. */
    private static <T> T off(Callable<T> work) {
        // blockingGet rethrows a failure from the callable, so any DAO error fails the test right
        // here.
        return Single.fromCallable(work).subscribeOn(Schedulers.io()).blockingGet();
    }

    @Test
    public void theGraphsDatabaseKeepsPendingMessagesRetriesSpamPreviewsAndRcsGroups() {
        AppComponent graph = ((AndroidApplication) AppHost.app()).getAppComponent();

        // pending messages (scheduled sends): newest first, removed one by one
        PendingMessageDao pending = ((AndroidApplication) AppHost.app()).getPendingMessageDao();
        // insert is expected to give back the new row's id. That id is kept so the older row can
        // be deleted by id below.
        long older = off(() -> pending.insert(new PendingMessage(4, "{\"b\":\"first\"}", 1000)).blockingGet());
        off(() -> pending.insert(new PendingMessage(4, "{\"b\":\"second\"}", 2000)).blockingGet());
        // Index 0 is the row stamped 2000, not the one stamped 1000, even though it was inserted
        // second.
        assertEquals("{\"b\":\"second\"}", off(() -> pending.getAll().blockingGet()).get(0).payload);
        // deleteById gives the number of rows it removed: one here, leaving the other row.
        assertEquals(1, (int) off(() -> pending.deleteById(older).blockingGet()));
        assertEquals(1, off(() -> pending.getAll().blockingGet()).size());

        // retries, keyed by thread, message and the MMS flag
        RetryEntryDao retries = graph.configStore();
        RetryEntry retry = new RetryEntry();
        retry.mThreadId = 7;
        retry.mMessageId = 3;
        retry.mTimeStamp = 1000;
        // insert is a Completable here, and toSingleDefault turns its completion into a value that
        // off() can return.
        off(() -> retries.insert(retry).toSingleDefault(true).blockingGet());
        // countByKey is keyed by thread and message only, and it finds the row with thread 7 and
        // message 3.
        assertEquals(1, (int) off(() -> retries.countByKey(7, 3).blockingGet()));
        // The third argument is the MMS flag. Updating with true touches one row, and deleting
        // with false below touches none, so the stored row only matches true. Its timestamp moves
        // from 1000 to 5000.
        assertEquals(1, (int) off(() -> retries.updateTimestamp(7, 3, true, 5000).blockingGet()));
        assertEquals(5000, off(() -> retries.getByThreadId(7).blockingGet()).get(0).mTimeStamp);
        assertEquals(0, (int) off(() -> retries.deleteByKey(7, 3, false).blockingGet()));
        assertEquals(1, (int) off(() -> retries.deleteByKey(7, 3, true).blockingGet()));
        assertTrue(off(() -> retries.getAll().blockingGet()).isEmpty());

        // spam senders: one row a sender, found by thread or by number, aged out by date
        SpamEntryDao spam = graph.dataStore();
        // Both inserts share one callable, which returns true only so that the Single has a value.
        off(() -> {
            spam.insert(spamEntry(5, "+15550100009", 100));
            spam.insert(spamEntry(6, "+15550100009", 300));
            return true;
        });
        // Both entries name the same number, so only one row remains after the second insert.
        assertEquals(1, off(() -> spam.getAll().blockingGet()).size());
        // Thread 9 matches nothing, but the number does. The row found carries thread 6, from the
        // later insert.
        assertEquals(6, off(() -> spam.getByThreadIdOrPhone(9, "+15550100009").blockingGet()).get(0).threadId);
        // The remaining row is dated 300, and the row dated 100 was replaced, so nothing is older
        // than 200.
        assertTrue(off(() -> spam.getOlderThan(200).blockingGet()).isEmpty());
        assertEquals(1, (int) off(() -> spam.deleteByThreadId(6).blockingGet()));
        // a message whose text no filter knows: the receivers read null
        assertNull(graph.userSession().getByHash("unknown").subscribeOn(Schedulers.io()).blockingGet());

        // link previews, keyed "threadId_messageId" as deleting a message looks them up
        PreviewEntryDao previews = graph.settings();
        PreviewEntry preview = new PreviewEntry();
        preview.previewId = "7_12";
        preview.threadId = 7;
        preview.url = "https://example.com/a";
        preview.loadState = Message2.PreviewState.LOADED;
        off(() -> {
            previews.insert(preview);
            return true;
        });
        // The preview is found by its thread id and comes back under its combined id.
        assertEquals("7_12", off(() -> previews.getIdsByThreadId(7).blockingGet()).get(0));
        PreviewEntry read = off(() -> previews.getByThreadId(7).blockingGet()).get(0);
        assertEquals("https://example.com/a", read.url);
        // The load state is expected to come back as the same enum value it was stored with.
        assertEquals(Message2.PreviewState.LOADED, read.loadState);
        assertEquals(1, (int) off(() -> previews.deleteById("7_12").blockingGet()));

        // RCS groups: a thread's alternate (group) thread id
        RcsGroupDao groups = MixedDatabase.getInstance(AppHost.app()).getRcsGroupDao();
        RcsGroup group = new RcsGroup();
        group.mId = 7;
        group.mAltId = 9;
        off(() -> groups.insert(group).toSingleDefault(true).blockingGet());
        // getByThreadId is returned directly from the callable without blockingGet, so it yields
        // the list itself. The row maps thread 7 to 9.
        assertEquals(9, off(() -> groups.getByThreadId(7)).get(0).mAltId);
        assertEquals(1, (int) off(() -> groups.deleteByThreadId(7).blockingGet()));
    }

    /**
     * Sets only the thread, the number and the creation date. These are the fields that the
     * lookups and the age check above read.
     */
    private static SpamEntry spamEntry(long threadId, String phone, long date) {
        SpamEntry entry = new SpamEntry();
        entry.threadId = threadId;
        entry.phone = phone;
        entry.createdDate = date;
        return entry;
    }
}
