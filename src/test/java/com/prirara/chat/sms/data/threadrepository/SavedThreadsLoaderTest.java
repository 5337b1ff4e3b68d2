/*
 * Checks how the saved conversation list is loaded back. Drafts are merged in ahead of the saved
 * threads, and a saved thread whose conversation is gone from the store is reported through a
 * DELETE_THREAD event. The test registers itself on the default EventBus just before loading and
 * collects the thread id of each delete event. The registration is undone after every test.
 * describe() renders each loaded thread as "recipients draft: snippet".
 */
package com.prirara.chat.sms.data.threadrepository;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import app.messaging.MessengerRepository;
import app.messaging.SharedPreferenceManager;

import com.prirara.chat.sms.domain.entities.models.ThreadModel;

import event.AppEvent;

import host.AppHost;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SavedThreadsLoaderTest {

    /**
     * Synchronized, because events may be posted from the scheduler thread that runs the load
     * while the test thread reads the list.
     */
    private final List<Long> deleted = Collections.synchronizedList(new ArrayList<>());

    @Subscribe
    public void onEvent(AppEvent event) {
        // Only delete events are kept, and their payload is cast to a ThreadModel to take its id.
        if (event.getType() == AppEvent.AppEventType.DELETE_THREAD) {
            deleted.add(((ThreadModel) event.getPayload()).getThreadId());
        }
    }

    @After
    public void unregister() {
        // Unregistering stops this instance from receiving events posted during later tests.
        EventBus.getDefault().unregister(this);
    }

    private static String describe(Observable<?> source) {
        StringBuilder text = new StringBuilder();
        for (Object item : source.subscribeOn(Schedulers.computation()).toList().blockingGet()) {
            ThreadModel thread = (ThreadModel) item;
            text.append(thread.getRecipientsAsStringList()).append(' ').append(thread.getRawDraft()).append(": ")
                    .append(thread.getSnippet()).append('\n');
        }
        return text.toString();
    }

    @Test
    public void draftsComeFirstAndASavedThreadWhoseConversationIsGoneIsDeleted() throws Exception {
        AppHost.smsStore(true);
        AppHost.defaultSmsApp();
        AppHost.grantPermissions();
        MessengerRepository repository = AppHost.messengerRepository();
        List<ThreadModel> read = new ArrayList<>();
        for (Object item : ((Observable<?>) repository.getAndroidThreadsByFlag(false))
                .subscribeOn(Schedulers.computation()).toList().blockingGet()) {
            if (((ThreadModel) item).getThreadId() != -1L) {
                read.add((ThreadModel) item);
            }
        }
        // The store's list is saved first, so the loader has saved rows to compare against the
        // store.
        repository.saveThreads(read.toArray(new ThreadModel[0]));

        // a draft to a saved thread's number, a draft to a new number; the second conversation is deleted
        SharedPreferenceManager cache = SharedPreferenceManager.getInstance(AppHost.app());
        // Draft numbers are written without "+", the same form the loaded threads list as
        // recipients.
        cache.saveDraftForList(Collections.singletonList("15550100001"), "Running late");
        cache.saveDraftForList(Collections.singletonList("15550100077"), "Welcome!");
        // Removes conversation 2 from the store through the content resolver, while its saved row
        // is left in place.
        AppHost.app().getContentResolver().delete(Uri.parse("content://mms-sms/conversations/2"), null, null);
        // Registered right before the load, so only events raised by getSavedThreads are recorded.
        EventBus.getDefault().register(this);

        // Both drafts lead; the new number's draft has a null snippet. Threads 3 and 2 follow
        // without drafts. Thread 2 is still listed with its snippet although its conversation was
        // removed.
        assertEquals("[15550100001] Running late: Great, see you there\n"
                + "[15550100077] Welcome!: null\n"
                + "[15550100003] : Here is the view from the top\n"
                + "[15550100002] : Thanks!\n", describe(repository.getSavedThreads()));
        // Exactly one delete event, for thread 2.
        assertEquals(Collections.singletonList(2L), deleted);
    }

    @Test
    public void aDraftIsListedWhenNoThreadWasSavedYet() throws Exception {
        AppHost.smsStore(true);
        AppHost.defaultSmsApp();
        AppHost.grantPermissions();
        MessengerRepository repository = AppHost.messengerRepository();
        SharedPreferenceManager.getInstance(AppHost.app())
                .saveDraftForList(Collections.singletonList("15550100077"), "Welcome!");

        // With no saved threads, the draft alone makes up the list, with a null snippet.
        assertEquals("[15550100077] Welcome!: null\n", describe(repository.getSavedThreads()));
    }
}
