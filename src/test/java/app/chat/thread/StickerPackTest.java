/*
 * Tests the sticker tab of the chat composer's emoji panel. Picking a sticker attaches its PNG
 * file to the composer; a search lists stickers whose word starts with the query before those that
 * only contain it, and shows a no-results text when nothing matches. setUp prepares the host,
 * opens chat 1 from the conversation list and clicks the views described "Emoji" and then
 * "Stickers", so every test starts on the sticker list. laidOut lays that list out by hand so the
 * rows exist, and composer finds the MessageInput from the "Attach" button.
 */
package app.chat.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.prirara.chat.sms.R;
import com.prirara.chat.sms.presentation.chat.mainactivity.ChatActivity;
import com.stfalcon.chatkit.messages.MessageInput;


import host.AppHost;

import java.io.File;

import messaging.model.MessageContent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StickerPackTest {

    private View root;
    private RecyclerView stickers;

    @Before
    public void setUp() throws Exception {
        // These host calls must come before the chat opens, since the list and chat read their
        // state on start.
        AppHost.startProviders();
        AppHost.smsStore(true);
        AppHost.onboarded();
        AppHost.defaultSmsApp();
        AppHost.grantPermissions();
        // The conversation list unpacks the app's bundled pack where the app keeps its sticker packs
        ChatActivity chat = AppHost.openChatFromList(1);
        root = chat.getWindow().getDecorView();

        // The composer's emoji button opens the panel; its sticker tab lists the packs' stickers
        AppHost.withDescription(root, "Emoji").performClick();
        AppHost.idle(300);
        AppHost.withDescription(root, "Stickers").performClick();
        AppHost.idle(500);
        // The list with id search_recycler_view holds both the full sticker list and search
        // results.
        stickers = root.findViewById(R.id.search_recycler_view);
    }

    private RecyclerView laidOut() {
        stickers.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        stickers.layout(0, 0, 1080, 1920);
        return stickers;
    }

    private MessageInput composer() {
        // The MessageInput is taken as the grandparent of the "Attach" button; if the composer's
        // layout nests differently, the cast fails.
        return (MessageInput) AppHost.withDescription(root, "Attach").getParent().getParent();
    }

    @Test
    public void aStickerPickedInThePanelIsAttachedToTheComposer() throws Exception {
        // The panel lays the list out on screen: shown, with its own height, one row per sticker
        assertTrue(stickers.isShown());
        assertTrue(stickers.getHeight() > 0);
        // Four rows show before any search.
        assertEquals(4, stickers.getChildCount());

        // Clicking a row adds one attachment: a file path that exists, type image/png, a content
        // id starting with "mc_sticker_", and the text box stays empty.
        stickers.getChildAt(1).performClick();
        MessageInput composer = composer();
        assertEquals(1, composer.getAttachments().size());
        MessageContent sticker = composer.getAttachments().get(0);
        assertTrue(new File(sticker.getContent()).isFile());
        assertEquals("image/png", sticker.getMimeType());
        assertTrue(sticker.getContentId().startsWith("mc_sticker_"));
        assertEquals("", composer.getInputEditText().getText().toString());
    }

    @Test
    public void aSearchListsTheStickersWhoseWordStartsWithItFirstAndNoMatchShowsTheNoResultsText() throws Exception {
        EditText search = root.findViewById(R.id.emoji_search_edit_text);
        search.setText("d"); // "dog" starts with it, "bird" only holds it
        AppHost.idle(500);
        // Two results for "d"; each click appends, so attachment 0 comes from row 0
        // (animals_2.png) and attachment 1 from row 1 (animals_3.png), which fixes the result
        // order.
        assertEquals(2, laidOut().getChildCount());
        stickers.getChildAt(0).performClick();
        stickers.getChildAt(1).performClick();
        assertTrue(composer().getAttachments().get(0).getContent().endsWith("animals_2.png"));
        assertTrue(composer().getAttachments().get(1).getContent().endsWith("animals_3.png"));
        assertEquals(View.GONE, root.findViewById(R.id.no_results_text).getVisibility());

        search.setText("zebra");
        AppHost.idle(500);
        // No sticker matches, so the list has no rows and no_results_text turns visible.
        assertEquals(0, laidOut().getChildCount());
        assertEquals(View.VISIBLE, root.findViewById(R.id.no_results_text).getVisibility());
    }
}
