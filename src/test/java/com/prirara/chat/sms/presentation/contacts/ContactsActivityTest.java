/*
 * Tests ContactsActivity in the three roles Navigator opens it for: picking a contact for the
 * composer, blocking contacts and listing blocked ones, and forwarding a message. setUp seeds two
 * contacts and the SMS store and creates a plain activity as the starting point, and follow()
 * starts whatever was last launched from that activity. forwardTheAddress reaches the forward
 * screen from a real chat and replaces that starting point with the chat. Sent texts are checked
 * either through ShadowSmsManager's last multipart send or by querying Telephony.Sms for rows that
 * are not received messages.
 */
package com.prirara.chat.sms.presentation.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.analytics.Navigator;
import app.analytics.NavigatorProvider;

import com.prirara.chat.sms.R;
import com.prirara.chat.sms.presentation.chat.mainactivity.ChatActivity;
import com.prirara.chat.sms.presentation.messenger.MessengerActivity;
import com.prirara.chat.sms.view.ContactCompleteView;

import host.AppHost;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class ContactsActivityTest {

    private Activity from;
    /**
     * JUnit makes a new instance for each test, so each test gets its own navigator.
     */
    private final Navigator navigator = NavigatorProvider.create();

    @Before
    public void setUp() throws Exception {
        AppHost.startProviders();
        AppHost.smsStore(true);
        AppHost.contacts("Alice Moreau", "+15550100001", "Dan Brooks", "+15550100004");
        AppHost.onboarded();
        AppHost.defaultSmsApp();
        AppHost.grantPermissions();
        // The plain activity is where the navigator starts screens from until forwardTheAddress
        // replaces it.
        from = Robolectric.setupActivity(Activity.class);
    }

    /** Follows what the navigator started, lays its list out and returns it. */
    private ContactsActivity follow() throws Exception {
        ContactsActivity contacts = (ContactsActivity) AppHost.follow(from);
        // Gives the screen time to load its contacts before the caller taps in it.
        AppHost.idle(2000);
        return contacts;
    }

    private static RecyclerView laidOut(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.contacts_recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void pickingAContactHandsItsCardBackToTheComposer() throws Exception {
        navigator.openContactPicker(from, null);
        ContactsActivity contacts = follow();
        AppHost.tap(laidOut(contacts), "Dan Brooks");
        AppHost.idle(2000);

        assertTrue(contacts.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(contacts).getResultCode());
        String path = shadowOf(contacts).getResultIntent().getStringExtra("vcard_path");
        // The extra is a URI string; getPath drops its scheme so the card can be read as a file.
        String card = new String(Files.readAllBytes(new File(android.net.Uri.parse(path).getPath()).toPath()));
        // The card is the assertion message, so a failure shows its content.
        assertTrue(card, card.contains("FN:Dan Brooks") && card.contains("+15550100004"));
    }

    @Test
    public void blockedContactsStandInTheBlockedList() throws Exception {
        navigator.openBlockContacts(from);
        ContactsActivity block = follow();
        ContactCompleteView to = block.findViewById(R.id.contacts_auto_complete_text_view);
        // Typing part of a name filters the list down to matching contacts before the tap.
        to.setText("Dan");
        AppHost.idle(2000);
        AppHost.tap(laidOut(block), "Dan Brooks");
        AppHost.idle(1000);
        // The tap must turn the contact into exactly one chip in the field.
        assertEquals(1, to.getObjects().size());
        block.findViewById(R.id.fab).performClick();
        AppHost.idle(2000);
        assertTrue(block.isFinishing());

        // A second screen, opened in blocked-list mode, must show only what the first screen
        // saved.
        navigator.openBlockedContacts(from);
        ContactsActivity blocked = follow();
        RecyclerView list = laidOut(blocked);
        assertNotNull(AppHost.label(list, "Dan Brooks"));
        // The contact that was not blocked must be absent.
        assertEquals(null, AppHost.label(list, "Alice Moreau"));
    }

    /** Long-presses the second thread's "221 Baker Street" message and opens the forward screen. */
    private ContactsActivity forwardTheAddress() throws Exception {
        MessengerActivity list = AppHost.start(MessengerActivity.class, new Intent(Intent.ACTION_MAIN));
        AppHost.idle(3000);
        // Thread 2 holds the address message that the forward tests send on.
        navigator.showConversation(list, 2, false);
        ChatActivity chat = (ChatActivity) AppHost.follow(list);
        AppHost.idle(3000);
        RecyclerView messages = chat.getMessagesList();
        messages.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        messages.layout(0, 0, 1080, 1920);
        View message = AppHost.label(messages, "221 Baker Street, second floor");
        // Climbs from the text view to its first long-clickable ancestor, the view that handles
        // the long press.
        while (!message.isLongClickable()) {
            message = (View) message.getParent();
        }
        message.performLongClick();
        AppHost.idle(1000);
        // With the message selected by the long press, this icon starts the forward screen.
        chat.findViewById(R.id.icon_attach).performClick();
        // follow() reads the next activity started from the starting point, which is now the chat.
        from = chat;
        ContactsActivity forward = follow();
        return forward;
    }

    @Test
    public void aForwardedMessageGoesToThePickedContacts() throws Exception {
        ContactsActivity forward = forwardTheAddress();

        ContactCompleteView to = forward.findViewById(R.id.contacts_auto_complete_text_view);
        to.setText("Dan");
        AppHost.idle(2000);
        AppHost.tap(laidOut(forward), "Dan Brooks");
        AppHost.idle(1000);
        forward.findViewById(R.id.fab).performClick();
        AppHost.idle(1000);
        // Moves the main looper's clock 5 seconds on so delayed send work runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        assertTrue(AppHost.await(() -> sms.getLastSentMultipartTextMessageParams() != null, 5000));
        // PhoneNumberUtils.compare accepts the same number in a different format.
        assertTrue(PhoneNumberUtils.compare("+15550100004", sms.getLastSentMultipartTextMessageParams().getDestinationAddress()));
        assertEquals("221 Baker Street, second floor", sms.getLastSentMultipartTextMessageParams().getParts().get(0));
    }

    @Test
    public void aMessageForwardedToTwoContactsReachesEachOfThemOnce() throws Exception {
        ContactsActivity forward = forwardTheAddress();

        ContactCompleteView to = forward.findViewById(R.id.contacts_auto_complete_text_view);
        for (String name : new String[]{"Dan Brooks", "Alice Moreau"}) {
            // Appends the first three letters so the chip already in the field stays while the
            // list filters.
            to.append(name.substring(0, 3));
            AppHost.idle(2000);
            AppHost.tap(laidOut(forward), name);
            AppHost.idle(1000);
        }
        assertEquals(2, to.getObjects().size());
        forward.findViewById(R.id.fab).performClick();
        AppHost.idle(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        AppHost.idle(2000);
        // Each picked number gets the text once
        for (String number : new String[]{"+15550100004", "+15550100001"}) {
            try (Cursor sent = AppHost.app().getContentResolver().query(Telephony.Sms.CONTENT_URI, new String[]{"address"},
                    "body = ? AND type != 1", new String[]{"221 Baker Street, second floor"}, null)) {
                int count = 0;
                while (sent.moveToNext()) {
                    if (PhoneNumberUtils.compare(number, sent.getString(0))) {
                        count++;
                    }
                }
                // Exactly one row per number, so a send repeated to a recipient fails; the number
                // is the message.
                assertEquals(number, 1, count);
            }
        }
    }
}
