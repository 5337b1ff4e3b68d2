/*
 * Checks ThreadModel in three ways: its place in the list when it has a draft, a Parcel round
 * trip, and which message it picks for its snippet. graph() prepares the store, onboarding,
 * default-app state and permissions through AppHost and returns the component graph. describe()
 * flattens a thread and its messages to text, so a thread and its copy compare by one string. The
 * last two tests build their threads by hand and only touch AppHost.app() before doing so.
 */
package com.prirara.chat.sms.domain.entities.models;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;

import app.di.AppComponent;
import app.messaging.MessengerRepository;
import app.messaging.SharedPreferenceManager;

import com.prirara.chat.sms.AndroidApplication;
import com.prirara.chat.sms.domain.entities.MessagesDataSource;
import com.prirara.chat.sms.presentation.messenger.MessengerActivity;

import host.AppHost;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThreadModelTest {

    private static AppComponent graph() throws Exception {
        AppHost.smsStore(true);
        AppHost.onboarded();
        AppHost.defaultSmsApp();
        AppHost.grantPermissions();
        return ((AndroidApplication) AppHost.app()).getAppComponent();
    }

    private static String describe(ThreadModel thread) {
        StringBuilder text = new StringBuilder().append(thread.getThreadId()).append(' ')
                .append(thread.getPhoneNumber()).append(' ').append(thread.getRecipientsAsStringList())
                .append(" unread ").append(thread.getUnreadCount()).append(" at ").append(thread.getDate())
                .append(thread.isPinned() ? " pinned" : "").append(": ").append(thread.getSnippet());
        // Each message adds a line with its id, its type, "mms" with its MIME type or "sms", its
        // text and the unread mark.
        for (MessageModel message : thread.getMessages()) {
            text.append("\n ").append(message.getMessageId()).append(' ').append(message.getMessageType())
                    .append(message.isMms() ? " mms " + message.getMimeType() : " sms").append(' ')
                    .append(message.getText()).append(message.isUnread() ? " (unread)" : "");
        }
        return text.toString();
    }

    @Test
    public void theListPutsAThreadWithADraftBeforeNewerOnes() throws Exception {
        AppComponent graph = graph();
        SharedPreferenceManager.getInstance(AppHost.app())
                .saveDraftForList(Collections.singletonList("15550100001"), "Running late");
        // The messenger screen is started and queued work is given 2000 ms before the data
        // source's chat box is read.
        AppHost.start(MessengerActivity.class, new Intent());
        AppHost.idle(2000);

        StringBuilder order = new StringBuilder();
        for (ThreadModel thread : graph.messagesDataSource().getThreads(MessagesDataSource.CHATS_BOX)) {
            order.append(thread.getThreadId()).append(' ');
        }
        // Thread 1 has the draft and comes first, ahead of the newer threads 3 and 2.
        assertEquals("1 3 2 ", order.toString());
    }

    @Test
    public void aThreadWithItsMessagesComesBackWholeFromAParcel() throws Exception {
        AppComponent graph = graph();
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        MessengerRepository list = new MessengerRepository(screen, graph.messagesDataSource(), graph.dataStore(),
                graph.userSession(), graph.configStore());
        // Takes the first thread whose id is not -1 from the list, which is thread 3 in the
        // expected text below.
        ThreadModel thread = (ThreadModel) ((Observable<?>) list.getAndroidThreadsByFlag(false)).subscribeOn(Schedulers.computation())
                .filter(item -> ((ThreadModel) item).getThreadId() != -1L).firstElement().blockingGet();
        // the chat reads the thread's messages into it
        ((Observable<?>) graph.chatRepository().observeThreadSource(thread)).subscribeOn(Schedulers.io()).blockingSubscribe();
        thread.setPinned(true);

        // as a notification's intent carries it to the receiver or the floating chat
        Parcel parcel = Parcel.obtain();
        // writeParcelable with flags 0 writes the thread, and setDataPosition(0) rewinds so that
        // readParcelable starts at the written data.
        parcel.writeParcelable(thread, 0);
        parcel.setDataPosition(0);
        ThreadModel copy = parcel.readParcelable(ThreadModel.class.getClassLoader());
        // The parcel is recycled only after the copy has been read out of it.
        parcel.recycle();
        // The original is checked first, so a matching copy shows that the parcel kept every
        // field, including the pin and all three messages with their MIME type and unread flag.
        assertEquals("3 15550100003 [15550100003] unread 1 at 1717409400000 pinned: Here is the view from the top\n"
                + " 1 1 mms text/plain Here is the view from the top (unread)\n"
                + " 8 2 sms How was it?\n"
                + " 7 1 sms Back from the trip", describe(thread));
        assertEquals(describe(thread), describe(copy));
    }

    @Test
    public void aContactWithTwoNumbersKeepsThemThroughAParcel() throws Exception {
        AppHost.app();
        ContactModel contact = new ContactModel();
        contact.setDisplayName("Ann");
        contact.setPhoneNumber("15550100001");
        // The main number appears again among the alternatives, each with its own type and label.
        contact.addAlternativePhoneNumber("15550100001", 2, "Mobile");
        contact.addAlternativePhoneNumber("15550100002", 3, "Work");
        ThreadModel thread = new ThreadModel(5L);
        thread.addContacts(contact);

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(thread, 0);
        parcel.setDataPosition(0);
        ThreadModel copy = parcel.readParcelable(ThreadModel.class.getClassLoader());
        parcel.recycle();
        StringBuilder numbers = new StringBuilder();
        for (PhoneNumber number : copy.getContacts().get(0).getAlternativePhoneNumbers()) {
            numbers.append(number.getTypeLabel()).append(' ').append(number.getPhoneNumber()).append(';');
        }
        // Both alternatives come back in the order they were added, each with its label.
        assertEquals("Mobile 15550100001;Work 15550100002;", numbers.toString());
    }

    @Test
    public void aThreadEndingInAMessageWithoutTextUnderAScheduledOneHasASnippet() throws Exception {
        AppHost.app();
        ThreadModel thread = new ThreadModel(5L);
        // Message 2 is scheduled and message 1 has empty text; they are added in that order.
        MessageModel scheduled = AppHost.message(5L, 2, "15550100001", "See you at 8");
        scheduled.setScheduled(true);
        MessageModel picture = AppHost.message(5L, 1, "15550100001", "");
        thread.getMessages().add(scheduled);
        thread.getMessages().add(picture);

        // The snippet message is expected to be message 1, the one without text, and not the
        // scheduled message above it.
        assertEquals(1, thread.getSnippetMessage().getMessageId());
    }
}
