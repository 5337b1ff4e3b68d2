/*
 * Checks the saved-threads copy of the conversation list. The first test saves the list read from
 * the SMS store, reads it back, and then updates it after an archive, a spam entry and a send.
 * threads() collects a repository stream on the computation scheduler and keeps only ThreadModel
 * items whose id is not -1. describe() renders each thread as "id:inboxType:snippet", so one
 * string comparison checks order, box and snippet together. The second test checks the stored
 * count of a thread written only through updateSavedThreadsInBackground.
 */
package com.prirara.chat.sms.data.persistance.savedthreadsdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import app.messaging.MessengerRepository;
import app.messaging.SharedPreferenceManager;

import com.prirara.chat.sms.AndroidApplication;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;
import com.prirara.chat.sms.domain.entities.persistance.savedthreadsdb.SavedThread;
import com.prirara.chat.sms.domain.entities.persistance.mixeddb.SpamEntry;

import host.AppHost;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SavedThreadsDatabaseTest {

    private static List<ThreadModel> threads(Observable<?> source) {
        List<ThreadModel> threads = new ArrayList<>();
        for (Object item : source.subscribeOn(Schedulers.computation()).toList().blockingGet()) {
            // Non-thread items and items with thread id -1 are dropped, so that only real threads
            // are compared.
            if (item instanceof ThreadModel && ((ThreadModel) item).getThreadId() != -1L) {
                threads.add((ThreadModel) item);
            }
        }
        return threads;
    }

    private static String describe(List<ThreadModel> threads) {
        StringBuilder text = new StringBuilder();
        for (ThreadModel thread : threads) {
            text.append(thread.getThreadId()).append(':').append(thread.getInboxType()).append(':')
                    .append(thread.getSnippet()).append('\n');
        }
        return text.toString();
    }

    @Test
    public void theListSavedFromTheStoreIsRestoredWithoutArchivesAndWithSpamMarked() throws Exception {
        AppHost.smsStore(true);
        AppHost.defaultSmsApp();
        AppHost.grantPermissions();
        MessengerRepository repository = AppHost.messengerRepository();

        // The flag is passed as false, and the list read here is saved unchanged on the next line.
        List<ThreadModel> read = threads(repository.getAndroidThreadsByFlag(false));
        repository.saveThreads(read.toArray(new ThreadModel[0]));
        // the list read from the store is saved (as leaving the list saves it) and restored as saved
        assertEquals("3:0:Here is the view from the top\n2:0:Thanks!\n1:0:Great, see you there\n",
                describe(threads(repository.getSavedThreads())));

        // an archived thread is left out, a spam sender's goes to spam, a send updates the snippet

        SharedPreferenceManager.getInstance(AppHost.app()).addArchive("1");
        SpamEntry spam = new SpamEntry();
        spam.threadId = 2;
        spam.phone = "+15550100002";
        // The insert runs on the io scheduler and is waited on, so the spam row exists before the
        // saved list is updated and read.
        Observable.fromCallable(() -> {
            ((AndroidApplication) AppHost.app()).getAppComponent().dataStore().insert(spam);
            return true;
        }).subscribeOn(Schedulers.io()).blockingFirst();
        // The first thread read is thread 3, the newest.
        ThreadModel third = read.get(0);
        // Updates thread 3's saved row with the new text as its snippet.
        SavedThreadsDatabase.updateSavedThreadsInBackground(AppHost.app(), third, "On my way", 2, 1717500000000L);
        // Thread 1 is left out because it is archived. Thread 2 moves to box 1 because it is spam.
        // Thread 3 now shows the sent text.
        assertEquals("3:0:On my way\n2:1:Thanks!\n", describe(threads(repository.getSavedThreads())));
    }

    @Test
    public void aNewThreadsCountStaysPositiveAsFurtherMessagesArrive() throws Exception {
        AppHost.smsStore(true);
        // Thread 77 is not one of the store's threads, so the saved row comes only from the
        // updates below.
        ThreadModel thread = new ThreadModel(77);
        thread.setPhoneNumber("+15550100077");
        // The two updates are a minute apart (60,000 ms). The later one must set the snippet
        // without dropping the count to zero or below.
        SavedThreadsDatabase.updateSavedThreadsInBackground(AppHost.app(), thread, "Hi", 1, 1717500000000L);
        SavedThreadsDatabase.updateSavedThreadsInBackground(AppHost.app(), thread, "Still there?", 1, 1717500060000L);

        // The row for id 77 is read on the io scheduler and blocked on.
        SavedThread saved = Observable.fromCallable(() -> SavedThreadsDatabase.getInstance(AppHost.app()).getThread(77))
                .subscribeOn(Schedulers.io()).blockingFirst();
        assertEquals("Still there?", saved.mSnippet);
        // a count at or below zero makes the chat take the thread for empty
        assertTrue(saved.mMessageCount > 0);
    }
}
