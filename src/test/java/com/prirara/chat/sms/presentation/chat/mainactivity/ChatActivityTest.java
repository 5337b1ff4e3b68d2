/*
 * Drives the main conversation screen against a seeded telephony store, with the app set as
 * default SMS app. Most tests open a thread the way the conversation list does and lay the message
 * list out at phone size so its rows exist and have positions. They then type and send through the
 * MessageInput. Results are read from the shadowed SmsManager, the content resolver,
 * SharedPreferenceManager or the next started activity. A few tests call chatPresenter directly
 * for actions that would otherwise go through a dialog or a reload.
 */
package com.prirara.chat.sms.presentation.chat.mainactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import app.analytics.NavigatorProvider;
import app.messaging.SharedPreferenceManager;

import com.henninghall.date_picker.PickerView;
import com.picker.gallery.view.PickerActivity;
import com.prirara.chat.sms.R;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.entities.models.MmsModel;
import com.prirara.chat.sms.presentation.chatpreference.ChatPreferencesActivity;
import com.prirara.chat.sms.presentation.messenger.MessengerActivity;
import com.prirara.chat.sms.view.ContactCompleteView;
import com.stfalcon.chatkit.messages.MessageInput;

import host.AppHost;
import host.telephony.TelephonyStoreProvider;

import model.MediaItem;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    @Before
    public void setUp() throws Exception {
        AppHost.startProviders();
        AppHost.smsStore(true);
        AppHost.onboarded();
        AppHost.defaultSmsApp();
        AppHost.grantPermissions();
        // Clearing the last sent text and MMS parameters lets each null check mean that nothing
        // was sent in this test.
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
        shadowOf(SmsManager.getDefault()).clearLastSentMultimediaMessageParams();
    }

    /** The conversation list is loaded, then opens the thread as a tap on its row does. */
    private ChatActivity openThread(long threadId) throws Exception {
        // The list gets three seconds to load before showConversation, and the chat gets three
        // more to read its messages; follow returns the activity the list started.
        MessengerActivity list = AppHost.start(MessengerActivity.class, new Intent(Intent.ACTION_MAIN));
        AppHost.idle(3000);
        NavigatorProvider.create().showConversation(list, threadId, false);
        ChatActivity chat = (ChatActivity) AppHost.follow(list);
        AppHost.idle(3000);
        return chat;
    }

    /** Lays the list out on a phone-sized screen, so its rows stand as they are shown. */
    private static RecyclerView laidOut(RecyclerView list) {
        // RecyclerView makes no rows until it is measured and laid out; an exact 1080 by 1920 pass
        // creates the visible rows and gives them tops that can be compared.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** Types the text and taps send, then lets the send delay pass. */
    private static void send(ChatActivity chat, String text) throws Exception {
        MessageInput input = chat.findViewById(R.id.input);
        input.getInputEditText().setText(text);
        input.getButton().performClick();
        AppHost.idle(1000);
        // The main looper is moved five seconds ahead between two idles, so the delay before a
        // send runs out and its result can settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        AppHost.idle(1000);
    }

    /** The row of the message list showing the text, or null. */
    private static View row(RecyclerView list, String text) {
        // Only rows attached after layout are searched, so a message outside the laid-out area is
        // reported as null.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (contains(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static boolean contains(View view, String text) {
        return AppHost.label(view, text) != null;
    }

    /** A small picture in the app's files, as the gallery hands one back. */
    private static File picture(Activity activity) throws Exception {
        File picture = new File(activity.getFilesDir(), "view.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 4 by 4 ARGB_8888 bitmap is written as a PNG file, the type the MMS tests expect
            // among the stored parts.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picture;
    }

    /** The content types of the parts of the newest MMS in the store. */
    private static ArrayList<String> newestMmsPartTypes(ContentResolver resolver) {
        long id;
        // Ordering by _id descending puts the highest id, the newest MMS, in the first row;
        // moveToFirst must succeed, so at least one MMS must exist.
        try (Cursor mms = resolver.query(Telephony.Mms.CONTENT_URI, new String[]{"_id"}, null, null, "_id DESC")) {
            assertTrue(mms.moveToFirst());
            id = mms.getLong(0);
        }
        ArrayList<String> types = new ArrayList<>();
        try (Cursor parts = resolver.query(Uri.parse("content://mms/" + id + "/part"), new String[]{"ct"}, null, null, null)) {
            while (parts.moveToNext()) {
                types.add(parts.getString(0));
            }
        }
        return types;
    }

    @Test
    public void opensAThreadAndShowsItsMessagesNewestAtTheBottom() throws Exception {
        ChatActivity chat = openThread(1);
        RecyclerView list = laidOut(chat.getMessagesList());
        View first = row(list, "Hi! Are we still on for lunch today?");
        View reply = row(list, "Yes, 12:30 at the usual place.");
        View last = row(list, "Great, see you there");
        assertNotNull(first);
        assertNotNull(reply);
        assertNotNull(last);
        // Comparing tops checks the order on screen: each later message lies lower than the one
        // before it.
        assertTrue(first.getTop() < reply.getTop() && reply.getTop() < last.getTop());
    }

    @Test
    public void typingAndSendingSendsAnSmsAndShowsIt() throws Exception {
        ChatActivity chat = openThread(1);
        send(chat, "On my way");

        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        assertTrue(AppHost.await(() -> sms.getLastSentMultipartTextMessageParams() != null, 5000));
        // PhoneNumberUtils.compare lets the destination match even when it is formatted
        // differently from +15550100001.
        assertTrue(PhoneNumberUtils.compare("+15550100001",
                sms.getLastSentMultipartTextMessageParams().getDestinationAddress()));
        assertEquals("On my way", sms.getLastSentMultipartTextMessageParams().getParts().get(0));
        assertNotNull(row(laidOut(chat.getMessagesList()), "On my way"));
    }

    @Test
    public void nothingIsSentWithoutTextNorOnceAnotherAppIsTheDefaultSmsApp() throws Exception {
        ChatActivity chat = openThread(1);
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // Sending with an empty field must leave the shadow with no sent text.
        send(chat, "");
        assertNull(sms.getLastSentMultipartTextMessageParams());

        // Once another package is the default SMS app, the send is refused with the
        // set_default_to_send toast, and the typed text stays in the field.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.messaging");
        send(chat, "Still there?");
        assertNull(sms.getLastSentMultipartTextMessageParams());
        assertEquals(chat.getString(R.string.set_default_to_send), ShadowToast.getTextOfLatestToast());
        MessageInput input = chat.findViewById(R.id.input);
        assertEquals("Still there?", input.getInputEditText().getText().toString());
    }

    @Test
    public void aNewMessagePicksItsRecipientFromTheContactsAndSendsToThem() throws Exception {
        AppHost.contacts("Alice Moreau", "+15550100001", "Dan Brooks", "+15550100004");
        MessengerActivity list = AppHost.start(MessengerActivity.class, new Intent(Intent.ACTION_MAIN));
        AppHost.idle(3000);
        // The floating button opens a new, empty conversation whose recipient still has to be
        // chosen.
        list.findViewById(R.id.fab).performClick();
        ChatActivity chat = (ChatActivity) AppHost.follow(list);
        AppHost.idle(2000);

        ContactCompleteView to = chat.findViewById(R.id.contacts_auto_complete_text_view);
        // Appending part of a name filters the contacts list; the match is then tapped by its
        // label in the laid-out list and becomes the one recipient object.
        to.append("Dan");
        AppHost.idle(2000);
        AppHost.tap(laidOut(chat.findViewById(R.id.contacts_list)), "Dan Brooks");
        AppHost.idle(2000);
        assertEquals(1, to.getObjects().size());
        assertEquals("Dan Brooks", to.getObjects().get(0).getDisplayName());

        send(chat, "Welcome aboard");
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        assertTrue(AppHost.await(() -> sms.getLastSentMultipartTextMessageParams() != null, 5000));
        assertTrue(PhoneNumberUtils.compare("+15550100004",
                sms.getLastSentMultipartTextMessageParams().getDestinationAddress()));
        assertEquals("Welcome aboard", sms.getLastSentMultipartTextMessageParams().getParts().get(0));
    }

    @Test
    public void anAttachedPictureTurnsTheMessageIntoAnMms() throws Exception {
        ChatActivity chat = openThread(2);
        MessageInput input = chat.findViewById(R.id.input);
        ArrayList<View> attach = new ArrayList<>();
        // The attach control is found inside the input by its Attach content description.
        input.findViewsWithText(attach, "Attach", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        attach.get(0).performClick();
        AppHost.idle(1000);
        // the gallery picker hands the picked picture back
        ShadowActivity.IntentForResult picker = shadowOf(chat).getNextStartedActivityForResult();
        assertNotNull(picker);
        File picture = picture(chat);
        ArrayList<MediaItem> media = new ArrayList<>();
        media.add(new MediaItem(1, picture.getPath(), Uri.fromFile(picture).toString(), 0, 0, 1, 0));
        shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("MEDIA", media));
        AppHost.idle(1000);
        assertEquals(1, input.getAttachments().size());

        send(chat, "The entrance");
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // With an attachment, the message must go out through the MMS path and not as multipart
        // text.
        assertTrue(AppHost.await(() -> sms.getLastSentMultimediaMessageParams() != null, 5000));
        assertNull(sms.getLastSentMultipartTextMessageParams());
        // the MMS stands in the store with its text and its picture
        ArrayList<String> types = newestMmsPartTypes(chat.getContentResolver());
        assertTrue(types.toString(), types.contains("text/plain") && types.contains("image/png"));
        // the picture shows in its row, the newest; the gallery opened for Attach alone
        ImageView shown = (ImageView) ((ViewGroup) ((ViewGroup) laidOut(chat.getMessagesList()).getChildAt(0)).getChildAt(0)).getChildAt(0);
        assertTrue(AppHost.await(() -> shown.getDrawable() != null, 3000));
        AppHost.idle(500);
        int galleries = 0;
        // Every started activity is drained and the PickerActivity starts are counted, so a second
        // gallery opened during the send would make the count two.
        for (Intent started; (started = shadowOf(chat).getNextStartedActivity()) != null; ) {
            galleries += PickerActivity.class.getName().equals(started.getComponent().getClassName()) ? 1 : 0;
        }
        assertEquals(1, galleries);
    }

    @Test
    public void aScheduledMessageIsStoredAndNotSentBeforeItsTime() throws Exception {
        ChatActivity chat = openThread(1);
        chat.showScheduleDialog();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The picker date is set one hour (3,600,000 ms) ahead before OK is clicked, so the
        // message sent next is scheduled rather than sent.
        Date at = new Date(System.currentTimeMillis() + 3_600_000L);
        ((PickerView) sheet.findViewById(R.id.date_picker)).setDate(at);
        sheet.findViewById(R.id.ok_button).performClick();
        send(chat, "Happy birthday!");

        SharedPreferenceManager prefs = SharedPreferenceManager.getInstance(chat);
        assertTrue(AppHost.await(() -> prefs.getScheduledMessages(1).size() == 1, 5000));
        MessageModel scheduled = (MessageModel) prefs.getScheduledMessages(1).get(0);
        assertEquals("Happy birthday!", scheduled.getSmsBody());
        // Both times are divided by 60,000 and compared as whole minutes, so seconds and
        // milliseconds may differ within the same minute.
        assertEquals(at.getTime() / 60_000, scheduled.getDate() / 60_000);
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());
        // An alarm must be set for the later send, while no SMS went out now.
        assertNotNull(shadowOf(chat.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
    }

    @Test
    public void anItemOfTheMoreMenuRunsItsAction() throws Exception {
        ChatActivity chat = openThread(1);
        shadowOf(chat).clickMenuItem(R.id.action_more);
        // The popup content is a ListView whose adapter items are MenuItem objects; the item with
        // the chat appearance id is clicked by its position.
        ListView items = (ListView) shadowOf(chat.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((android.view.MenuItem) items.getAdapter().getItem(i)).getItemId() == R.id.action_chat_appearance) {
                items.performItemClick(null, i, 0);
            }
        }
        Intent next = shadowOf(chat).getNextStartedActivity();
        assertEquals(ChatPreferencesActivity.class.getName(), next.getComponent().getClassName());
        // The preferences screen must get the thread id under th_id; the default of -1 would come
        // back only if the extra were missing.
        assertEquals(1, next.getLongExtra("th_id", -1));
    }

    @Test
    public void aMessageSentOnALaterDayLeavesTheEarlierMessagesAsTheyWere() throws Exception {
        long thread = Telephony.Threads.getOrCreateThreadId(AppHost.app(), "+15550100005");
        // Two read inbox messages with timestamps four hours apart are inserted for a new sender,
        // so the thread holds history before the reply.
        for (String[] sms : new String[][]{{"Boarding now", "1717236000000"}, {"Landed, taking a cab", "1717250400000"}}) {
            ContentValues values = new ContentValues();
            values.put(Telephony.Sms.THREAD_ID, thread);
            values.put(Telephony.Sms.ADDRESS, "+15550100005");
            values.put(Telephony.Sms.BODY, sms[0]);
            values.put(Telephony.Sms.DATE, Long.parseLong(sms[1]));
            values.put(Telephony.Sms.READ, 1);
            AppHost.app().getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, values);
        }
        ChatActivity chat = openThread(thread);
        // Laying the list out before sending makes the rows of the older messages exist when the
        // new message is added.
        laidOut(chat.getMessagesList());
        send(chat, "On my way");

        RecyclerView list = laidOut(chat.getMessagesList());
        assertNotNull(row(list, "On my way"));
        assertNotNull(row(list, "Landed, taking a cab"));
        // After the send, all three messages must still have rows in the list.
        assertNotNull(row(list, "Boarding now"));
    }

    @Test
    public void aLongPressedMessageShowsTheActionForOneMessage() throws Exception {
        ChatActivity chat = openThread(1);
        View message = AppHost.label(laidOut(chat.getMessagesList()), "Great, see you there");
        // The text view found by label may not take long clicks itself, so the walk climbs its
        // parents to the first one that does.
        while (!message.isLongClickable()) {
            message = (View) message.getParent();
        }
        message.performLongClick();
        AppHost.idle(1000);
        // The long press must make the action_edit control visible.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.action_edit).getVisibility());
    }

    @Test
    public void confirmingToBlockTheSenderOfAMessageBlocksTheirNumber() throws Exception {
        ChatActivity chat = openThread(1);
        // checkSenderBlock is given a message from +15550100001 and confirmPendingAction follows
        // it; the await then polls until the blocked list contains that number's digits.
        chat.chatPresenter.checkSenderBlock(AppHost.message(1, 1, "+15550100001", "Great, see you there"));
        chat.chatPresenter.confirmPendingAction();
        SharedPreferenceManager prefs = SharedPreferenceManager.getInstance(chat);
        assertTrue(AppHost.await(() -> prefs.getBlockedContacts().toString().contains("5550100001"), 5000));
    }

    @Test
    public void aGroupThreadOpensAgainOnTheSideLastChosen() throws Exception {
        // The seed JSON adds one thread with two recipients and one message; getOrCreateThreadId
        // with the same two addresses returns that thread's id.
        TelephonyStoreProvider.seed(AppHost.app(), new ByteArrayInputStream(("[{\"recipients\": [\"+15550100001\", \"+15550100004\"],"
                + " \"messages\": [{\"msg_box\": 1, \"text\": \"Who brings the cake?\", \"date\": 1717500000, \"m_type\": 132}]}]").getBytes()));
        long thread = Telephony.Threads.getOrCreateThreadId(AppHost.app(), new HashSet<>(Arrays.asList("+15550100001", "+15550100004")));
        ChatActivity chat = openThread(thread);
        // Group mode is switched on before the thread is loaded again.
        chat.chatPresenter.setGroupMode(true, false);
        // the side as the thread is opened, before its messages are read
        Boolean[] group = {null};
        // The callback records isGroupChat at the moment loadThread reports the thread; a null
        // entry means it has not run yet.
        chat.chatPresenter.loadThread(thread, 0, id -> group[0] = chat.chatPresenter.isGroupChat());
        assertTrue(AppHost.await(() -> group[0] != null, 5000));
        assertTrue(group[0]);
    }

    @Test
    public void aFailedMmsOpenedToBeSentAgainGoesOutWithItsPicture() throws Exception {
        MessengerActivity list = AppHost.start(MessengerActivity.class, new Intent(Intent.ACTION_MAIN));
        AppHost.idle(3000);
        // A failed MMS with one image part pointing at a written PNG is handed to openChat, which
        // is expected to send it again on its own, with no tap on send.
        MessageModel failed = AppHost.message(2, 90, "+15550100002", "");
        failed.setMms(true);
        MmsModel part = new MmsModel();
        part.setMimeType("image/png");
        part.setContentUri(Uri.fromFile(picture(list)).toString());
        failed.addMmsPart(part);
        NavigatorProvider.create().openChat(list, 2, -1, 0, false, false, false, failed, false, false);
        ChatActivity chat = (ChatActivity) AppHost.follow(list);
        AppHost.idle(3000);
        // Moving the looper five seconds ahead lets the resend run its delay, as send does for
        // typed messages.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        assertTrue(AppHost.await(() -> sms.getLastSentMultimediaMessageParams() != null, 5000));
        assertTrue(newestMmsPartTypes(chat.getContentResolver()).contains("image/png"));
    }
}
