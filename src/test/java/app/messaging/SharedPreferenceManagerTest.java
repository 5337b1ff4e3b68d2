/*
 * Checks three parts of the SharedPreferenceManager singleton through its public calls: the
 * archived thread list, the SIM slot used for sending, and failed message ids kept per thread.
 * Each test gets the instance for the Robolectric application, writes values, and reads them back.
 */
package app.messaging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferenceManagerTest {

    @Test
    public void archivedThreadsStayUntilRemovedAndSeveralLeaveAtOnce() {
        SharedPreferenceManager preferences = SharedPreferenceManager.getInstance(AppHost.app());
        preferences.addArchive("12");
        preferences.addArchive("45");
        preferences.addArchive("99");
        // marking several threads spam takes them out of the archive in one call
        assertTrue(preferences.removeArchive("12,45,78"));
        assertArrayEquals(new String[]{"99"}, preferences.getArchives());
        // When no listed id is archived, the call returns false and leaves the archive unchanged.
        assertFalse(preferences.removeArchive("7"));
        assertArrayEquals(new String[]{"99"}, preferences.getArchives());
    }

    @Test
    public void aThreadArchivedAfterTheArchiveWasEmptiedIsTheOnlyEntry() {
        SharedPreferenceManager preferences = SharedPreferenceManager.getInstance(AppHost.app());
        preferences.addArchive("12");
        assertTrue(preferences.removeArchive("12"));
        preferences.addArchive("45");
        // After the archive is emptied, a new addition must be the only entry, with no leftover
        // empty item.
        assertArrayEquals(new String[]{"45"}, preferences.getArchives());
    }

    @Test
    public void theChosenSimIsUsedForTheNextSms() {
        SharedPreferenceManager preferences = SharedPreferenceManager.getInstance(AppHost.app());
        preferences.setSendSlot(1);
        // getSmsSendSlot(true) returns whichever slot was set last, here 1 and then 2.
        assertEquals(1, preferences.getSmsSendSlot(true));
        preferences.setSendSlot(2);
        assertEquals(2, preferences.getSmsSendSlot(true));
    }

    @Test
    public void failedMessagesAreKeptPerThreadUntilEachIsRemoved() {
        SharedPreferenceManager preferences = SharedPreferenceManager.getInstance(AppHost.app());
        preferences.addFailedMessage(3, 11);
        preferences.addFailedMessage(3, 12);
        preferences.addFailedMessage(4, 11);
        // Removal targets one pair of thread and id, so id 11 stays in thread 4 while thread 3
        // keeps only 12.
        preferences.removeFailedMessage(3, 11);
        assertArrayEquals(new int[]{12}, preferences.getFailedMessageIds(3));
        assertArrayEquals(new int[]{11}, preferences.getFailedMessageIds(4));
    }
}
