/*
 * Checks the conversation list that MessengerRepository builds from the SMS store. For each thread
 * it checks the snippet, the unread count and the box. Thread 1 is archived first, and one sender
 * is marked spam under a thread id that is not in the store. The repository is built from a
 * started Activity and from DAOs of the component graph. Threads with id -1 are skipped, and every
 * other thread becomes one line, so a single comparison checks the order and each field.
 */
package com.prirara.chat.sms.data.threadrepository;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import app.di.AppComponent;
import app.messaging.MessengerRepository;
import app.messaging.SharedPreferenceManager;

import com.prirara.chat.sms.AndroidApplication;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;
import com.prirara.chat.sms.domain.entities.persistance.mixeddb.SpamEntry;

import host.AppHost;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidThreadRepositoryTest {

    @Test
    public void theListGivesEachThreadItsNewestMessageUnreadCountAndBox() throws Exception {
        AppHost.smsStore(true);
        AppHost.defaultSmsApp();
        AppHost.grantPermissions();
        AppComponent graph = ((AndroidApplication) AppHost.app()).getAppComponent();
        // the list's repository, as the conversation list's presenter gets it
        MessengerRepository repository = new MessengerRepository(Robolectric.buildActivity(Activity.class).setup().get(),
                graph.messagesDataSource(), graph.dataStore(), graph.userSession(), graph.configStore());
        // thread 1 is archived; the sender of thread 2 was marked spam in a thread since gone
        SharedPreferenceManager.getInstance(AppHost.app()).addArchive("1");
        SpamEntry spam = new SpamEntry();
        // Thread 99 is not in the store, so only the number can tie this entry to thread 2.
        spam.threadId = 99;
        spam.phone = "+15550100002";
        // The insert runs on the io scheduler and is waited on, so the entry exists before the
        // list is read.
        Observable.fromCallable(() -> {
            graph.dataStore().insert(spam);
            return true;
        }).subscribeOn(Schedulers.io()).blockingFirst();

        StringBuilder list = new StringBuilder();
        // The list is collected on the computation scheduler and blocked on until the stream
        // completes.
        for (Object item : ((Observable<?>) repository.getAndroidThreadsByFlag(false))
                .subscribeOn(Schedulers.computation()).toList().blockingGet()) {
            ThreadModel thread = (ThreadModel) item;
            if (thread.getThreadId() != -1L) {
                list.append(thread.getThreadId()).append(" box ").append(thread.getInboxType()).append(" unread ")
                        .append(thread.getUnreadCount()).append(": ").append(thread.getSnippet()).append('\n');
            }
        }
        // newest first; a text-only MMS shows its text
        assertEquals("3 box 0 unread 1: Here is the view from the top\n"
                + "2 box 1 unread 0: Thanks!\n"
                + "1 box 2 unread 1: Great, see you there\n", list.toString());
        // the spam sender is now recorded under this thread too
        assertEquals(2, graph.dataStore().getByThreadIdOrPhone(2, "").subscribeOn(Schedulers.io()).blockingGet()
                .get(0).threadId);
    }
}
