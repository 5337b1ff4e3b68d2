/*
 * Checks the send-message use case by taking the instance that the dependency graph injects into
 * the notification receiver and driving it with an RxJava TestObserver. Each send waits for the
 * observer to terminate and then flushes the main looper before the shadow SmsManager's recorded
 * parameters are read. The single test walks through steps that depend on their order. First, a
 * send before permissions are granted must fail. Then an empty text fails. Then a one-recipient
 * send goes out as an SMS, and a two-recipient send goes out as a group MMS.
 */
package app.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;

import app.di.ServiceInjector;
import app.di.providers.ViewModelModule;
import app.messaging2.SendMessageTask;

import com.prirara.chat.sms.AndroidApplication;
import com.prirara.chat.sms.domain.entities.models.ContactModel;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.receivers.NotificationBroadcastReceiver;

import host.AppHost;

import io.reactivex.observers.TestObserver;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SendMessageRepositoryTest {

    private static ContactModel contact(String number) {
        ContactModel contact = new ContactModel();
        contact.setPhoneNumber(number);
        return contact;
    }

    /** The send use case as the service graph hands it to the notification receiver. */
    private static SendMessageTask task() throws Exception {
        AppHost.smsStore(false);
        AppHost.defaultSmsApp();
        NotificationBroadcastReceiver receiver = new NotificationBroadcastReceiver();
        // Builds the service component from the application's app component and injects the
        // receiver, which fills its fields from the graph.
        ServiceInjector.Factory.create(((AndroidApplication) AppHost.app()).getAppComponent(),
                new ViewModelModule(AppHost.app())).injectNotificationReceiver(receiver);
        // The receiver's private "callback" field is read by reflection; the generic getField
        // returns it typed as SendMessageTask.
        return ReflectionHelpers.getField(receiver, "callback");
    }

    private static TestObserver<Object> send(SendMessageTask task, String text, ContactModel... to) throws Exception {
        TestObserver<Object> sent = new TestObserver<>();
        // The observer serves as the task's callback, collecting the values and errors that the
        // asserts read.
        task.execute(text, to, sent);
        // Waits up to 5 s for completion or an error, then runs 1 s of main looper work posted by
        // the send.
        AppHost.await(() -> sent.isTerminated(), 5000);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return sent;
    }

    /** The SMS manager outlives a test: what it recorded is cleared before and after. */
    @Before
    @After
    public void forgetSent() {
        // Both the multipart text record and the multimedia record are cleared, because the test
        // checks each one for null or non-null.
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
        shadowOf(SmsManager.getDefault()).clearLastSentMultimediaMessageParams();
    }

    @Test
    public void aTextToOneContactGoesAsAnSmsInThatContactsThreadAndToSeveralAsOneMms() throws Exception {
        SendMessageTask task = task();
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // Sending before grantPermissions must fail, with exactly this message as the first error.
        assertEquals("SendMessageRepository - SEND_SMS permission not granted",
                send(task, "Hello", contact("+15550100041")).errors().get(0).getMessage());
        AppHost.grantPermissions();
        // Text that is only whitespace counts as empty and fails; the null check that follows
        // shows no SMS reached the manager.
        assertEquals("message is empty", send(task, "  ", contact("+15550100041")).errors().get(0).getMessage());
        assertNull(sms.getLastSentMultipartTextMessageParams());

        MessageModel one = (MessageModel) send(task, "Hello", contact("+15550100041")).values().get(0);
        // The message must land in the thread id that the Telephony provider gives for that
        // number.
        assertEquals(Telephony.Threads.getOrCreateThreadId(AppHost.app(), "+15550100041"), one.getThreadId());
        assertTrue(one.getMessageId() > 0 && !one.isMms());
        // PhoneNumberUtils.compare allows the recorded destination to be formatted differently
        // from the number given.
        assertTrue(PhoneNumberUtils.compare("+15550100041",
                sms.getLastSentMultipartTextMessageParams().getDestinationAddress()));
        assertEquals("Hello", sms.getLastSentMultipartTextMessageParams().getParts().get(0));

        MessageModel group = (MessageModel) send(task, "Hi all", contact("+15550100041"),
                contact("+15550100042")).values().get(0);
        assertTrue(group.isMms() && group.isSentAsGroup());
        assertEquals("Hi all", group.getText());
        // Waits up to 5 s, since the multimedia send may be recorded after the observer already
        // has its value.
        assertTrue(AppHost.await(() -> sms.getLastSentMultimediaMessageParams() != null, 5000));
    }
}
