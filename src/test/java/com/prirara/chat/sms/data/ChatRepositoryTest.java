/*
 * Checks the chat repository against the SMS store that AppHost prepares. One test reads a
 * thread's messages. The other sends a text, first with no permissions and then with them granted
 * and a schedule set. Each test gets its repository from repository(), which sets up the store and
 * the default-app state before taking the repository from the application's component graph. all()
 * subscribes a repository stream on the io scheduler and blocks until it completes, collecting
 * every item. Threads are addressed by phone number, through the thread id the platform's
 * Telephony API gives for that number.
 */
package com.prirara.chat.sms.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.provider.Telephony;
import android.telephony.SmsManager;

import app.messaging.SharedPreferenceManager;

import com.prirara.chat.sms.AndroidApplication;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.entities.models.ScheduleModel;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;

import host.AppHost;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class ChatRepositoryTest {

    /** As the chat's tasks run the repository: on the io scheduler. */
    private static List<?> all(Observable<?> work) {
        // toList only emits when the stream completes, so this blocks until then. blockingGet
        // rethrows the stream's error and wraps checked ones in a RuntimeException, which is why
        // assertFails looks at the cause first.
        return work.subscribeOn(Schedulers.io()).toList().blockingGet();
    }

    private static ChatRepository repository() throws Exception {
        // The store and default-app setup are done before the graph hands out the repository, so
        // its first query already sees them.
        AppHost.smsStore(true);
        AppHost.defaultSmsApp();
        return ((AndroidApplication) AppHost.app()).getAppComponent().chatRepository();
    }

    private static ThreadModel thread(String number) {
        // getOrCreateThreadId returns the store's thread for the number and creates one if there
        // is none, so the same number gives the same thread id across calls.
        return new ThreadModel(Telephony.Threads.getOrCreateThreadId(AppHost.app(), number));
    }

    @Test
    public void aThreadsMessagesComeFromTheStoreNewestFirstAndAnMmsWithItsText() throws Exception {
        ChatRepository chats = repository();
        // Permissions are granted after the repository is built but before the stream is
        // subscribed in all(), and the read only happens on subscription.
        AppHost.grantPermissions();
        List<String> read = new ArrayList<>();
        for (Object item : all(chats.observeThreadSource(thread("+15550100003")))) {
            MessageModel message = (MessageModel) item;
            // Each message becomes "type mms|sms text", with " (unread)" added when it applies.
            // One string therefore fixes the order, kind, text and read state of every message
            // together.
            read.add(message.getMessageType() + (message.isMms() ? " mms " : " sms ") + message.getText()
                    + (message.isUnread() ? " (unread)" : ""));
        }
        // Expected newest first: the unread MMS of type 1 shown by its text, then an SMS of type
        // 2, then an SMS of type 1.
        assertEquals("[1 mms Here is the view from the top (unread), 2 sms How was it?, 1 sms Back from the trip]",
                read.toString());
    }

    @Test
    public void aTextForLaterIsKeptWithAnAlarmAndWithoutTheSendPermissionNothingGoes() throws Exception {
        ChatRepository chats = repository();
        ThreadModel thread = thread("+15550100001");
        thread.setPhoneNumber("+15550100001");
        // No permission has been granted yet, so the send is expected to fail with this message.
        // assertFails gives the cause's message when the thrown exception wraps one.
        assertEquals("ChatRepository - SEND_SMS permission not granted",
                assertFails(() -> all(chats.sendText(thread, "Running late", -1, null))));

        AppHost.grantPermissions();
        // 3,600,000 ms is one hour ahead, so the text gets a schedule in the future.
        Date later = new Date(System.currentTimeMillis() + 3600000L);
        MessageModel scheduled = (MessageModel) all(chats.sendText(thread, "Running late", -1,
                new ScheduleModel(later, -1))).get(0);
        // A scheduled message is expected to get an id below -1, which keeps it apart from -1 as
        // well as from the store's ids.
        assertTrue(scheduled.isScheduled() && scheduled.getMessageId() < -1);
        // Lets queued background work run before the preference store and the alarm are read back.
        AppHost.idle(500);
        // The kept message is looked up by its thread id and its scheduled id.
        MessageModel kept = SharedPreferenceManager.getInstance(AppHost.app())
                .getScheduledMessage(thread.getThreadId(), scheduled.getMessageId());
        assertEquals("Running late", kept.getSmsBody());
        // The alarm's trigger time must equal the scheduled date to the millisecond.
        assertEquals(later.getTime(), shadowOf(AppHost.app().getSystemService(AlarmManager.class))
                .getNextScheduledAlarm().triggerAtTime);
        // (another test's leftover work may have sent its own text meanwhile)
        ShadowSmsManager.TextMultipartParams sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        // Passes when nothing was sent, or when the last multipart send holds other text. Either
        // way, the scheduled text did not go out at once.
        assertTrue(sent == null || !sent.getParts().contains("Running late"));
    }

    /**
     * Runs the work and returns the failure's message, preferring the cause's message. If the work
     * finishes without an exception, the test fails with "no error".
     */
    private static String assertFails(Runnable work) {
        try {
            work.run();
        } catch (RuntimeException e) {
            return e.getCause() != null ? e.getCause().getMessage() : e.getMessage();
        }
        throw new AssertionError("no error");
    }
}
