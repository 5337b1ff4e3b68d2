/*
 * Tests the attachment sheet a chat opens for a thread: its grid of the thread's media under a
 * month header, deleting a picked photo's message, and forwarding the photo through the contacts
 * screen. setUp first inserts an MMS with one PNG part into thread 3 through the app's content
 * providers, then opens that thread's chat from the conversation list, so each test starts with
 * exactly one media item. openSheet shows the sheet through the navigator and lays its grid out by
 * hand so child views exist. pickThePhoto long-presses the photo tile and returns the sheet's
 * dialog, whose action views the tests click.
 */
package app.attachments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Telephony;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prirara.chat.sms.R;
import com.prirara.chat.sms.presentation.chat.mainactivity.ChatActivity;
import com.prirara.chat.sms.presentation.messenger.MessengerActivity;

import app.analytics.NavigatorProvider;

import host.AppHost;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import attachments.AttachmentPresenter;

import com.prirara.chat.sms.presentation.contacts.ContactsActivity;

import messaging.model.MessageContent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AttachmentPreviewDialogTest {

    /**
     * Content uri of the inserted photo part; the delete test queries it afterwards to see that
     * the row is gone.
     */
    private Uri part;
    private ChatActivity chat;

    @Before
    public void setUp() throws Exception {
        // The message is inserted before the chat opens, so the chat and its sheet find it on
        // their first load.
        part = addPhoto();
        chat = openChat();
    }

    /** Thread 3 gets an MMS with a photo; returns its part's uri. */
    public static Uri addPhoto() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 30x30 ARGB bitmap compressed at quality 100 gives valid PNG bytes to store as
        // the part's data.
        Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return addMedia("image/png", "view.png", png.toByteArray());
    }

    /** Thread 3 gets an MMS with this file; returns its part's uri. */
    public static Uri addMedia(String type, String name, byte[] data) throws Exception {
        // The host setup calls run before any insert, so the resolver below reaches the app's
        // started providers.
        AppHost.startProviders();
        AppHost.smsStore(true);
        AppHost.onboarded();
        AppHost.defaultSmsApp();
        AppHost.grantPermissions();
        ContentResolver resolver = AppHost.app().getContentResolver();
        ContentValues mms = new ContentValues();
        // Thread id 3 ties this message to the thread that openChat and openSheet both open.
        mms.put("thread_id", 3);
        mms.put("msg_box", Telephony.Mms.MESSAGE_BOX_INBOX);
        mms.put("date", 1717409500L);
        mms.put("m_type", 132);
        Uri message = resolver.insert(Telephony.Mms.CONTENT_URI, mms);
        ContentValues from = new ContentValues();
        from.put("address", "+15550100003");
        from.put("type", 137);
        // The sender goes in as its own row under the message's addr path, not as a column of the
        // message row.
        resolver.insert(Uri.withAppendedPath(message, "addr"), from);
        ContentValues values = new ContentValues();
        values.put("ct", type);
        values.put("cl", name);
        // The part row under the message's part path carries the content type and file name; its
        // returned uri is both where the bytes go and what the caller gets back.
        Uri part = resolver.insert(Uri.withAppendedPath(message, "part"), values);
        // try-with-resources closes the stream, so all bytes are written before the uri is
        // returned.
        try (OutputStream out = resolver.openOutputStream(part)) {
            out.write(data);
        }
        return part;
    }

    /** The chat of thread 3, opened from the conversation list. */
    public static ChatActivity openChat() throws Exception {
        Activity list = AppHost.start(MessengerActivity.class, new Intent(Intent.ACTION_MAIN));
        AppHost.idle(2000);
        // Opens thread 3 the way the list would; follow then returns the activity the list
        // started, and the idle lets the chat load.
        NavigatorProvider.create().showConversation(list, 3, false);
        ChatActivity chat = (ChatActivity) AppHost.follow(list);
        AppHost.idle(2000);
        return chat;
    }

    private RecyclerView openSheet() throws Exception {
        return openSheet(chat);
    }

    /** The sheet as the chat opens it, its grid laid out. */
    public static RecyclerView openSheet(ChatActivity chat) throws Exception {
        // The sheet is found afterwards by the tag "ChatThreadAttachmentSheetDialog", so it has to
        // be shown and the looper idled before the lookup.
        NavigatorProvider.create().showAttachmentSheet(chat, chat, 3);
        AppHost.idle(1500);
        AttachmentPreviewDialog sheet = (AttachmentPreviewDialog) chat.getSupportFragmentManager()
                .findFragmentByTag("ChatThreadAttachmentSheetDialog");
        RecyclerView grid = sheet.recyclerView;
        // A RecyclerView creates no children until it is measured and laid out; at 1080x1920
        // exactly, getChildCount and getChildAt return real header and tile views.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid;
    }

    @Test
    public void theSheetShowsTheThreadsMediaUnderTheirMonth() throws Exception {
        RecyclerView grid = openSheet();
        // Two children: the month header first, then the single photo tile, which must be
        // clickable.
        assertEquals(2, grid.getChildCount());
        assertEquals("June 2024", firstText(grid.getChildAt(0)));
        assertTrue(grid.getChildAt(1).isClickable());
    }

    /**
     * Depth-first search returning the text of the first TextView found, or null if the subtree
     * has none; the header's text sits inside its item layout.
     */
    private static String firstText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        // The instanceof check runs on every pass, so a view that is neither a TextView nor a
        // ViewGroup skips the loop and yields null.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            String text = firstText(((android.view.ViewGroup) view).getChildAt(i));
            if (text != null) {
                return text;
            }
        }
        return null;
    }

    /** A long press picks the photo; returns the sheet's dialog, its action bar showing. */
    private android.app.Dialog pickThePhoto(RecyclerView grid) throws Exception {
        // Child 1 is the photo, since child 0 is the month header.
        View photo = grid.getChildAt(1);
        float x = photo.getLeft() + photo.getWidth() / 2f;
        float y = photo.getTop() + photo.getHeight() / 2f;
        // DOWN, then the main looper advances 1000 ms, then UP with the same down time; the hold
        // is longer than Android's long-press timeout, so the grid sees a long press rather than a
        // tap.
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        AppHost.idle(500);
        // The fragment is fetched again by its tag and its dialog returned, so callers click the
        // action views it shows while the photo is picked.
        return ((AttachmentPreviewDialog) chat.getSupportFragmentManager()
                .findFragmentByTag("ChatThreadAttachmentSheetDialog")).getDialog();
    }

    @Test
    public void thePickedPhotosMessageIsDeletedAndLeavesTheSheet() throws Exception {
        RecyclerView grid = openSheet();
        // Clicking the view with id icon_mic deletes the picked photo's message: afterwards the
        // part uri matches no row and the adapter holds no items.
        pickThePhoto(grid).findViewById(R.id.icon_mic).performClick();
        AppHost.idle(1000);
        try (Cursor left = AppHost.app().getContentResolver().query(part, null, null, null, null)) {
            assertEquals(0, left.getCount());
        }
        assertEquals(0, grid.getAdapter().getItemCount());
    }

    @Test
    public void thePickedPhotoIsForwardedThroughTheContactsScreen() throws Exception {
        // Clicking the view with id icon_attach starts ContactsActivity with the boolean extra
        // "forward" set to true.
        pickThePhoto(openSheet()).findViewById(R.id.icon_attach).performClick();
        AppHost.idle(500);
        Intent forward = shadowOf(chat).getNextStartedActivity();
        assertEquals(ContactsActivity.class.getName(), forward.getComponent().getClassName());
        assertTrue(forward.getBooleanExtra("forward", false));
        // getSharedMessages is read from a new AttachmentPresenter built with null arguments; its
        // first entry must carry the part's uri as content and the PNG mime type.
        MessageContent shared = (MessageContent) new AttachmentPresenter(null, null).getSharedMessages().get(0);
        assertEquals(part.toString(), shared.getContent());
        assertEquals("image/png", shared.getMimeType());
    }
}
