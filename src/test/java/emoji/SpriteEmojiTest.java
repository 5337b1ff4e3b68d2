/*
 * Checks the emoji panel end to end and the drawing of emoji from sprite sheets. The first test
 * opens thread 1's chat, opens the panel through the "Emoji" and then the "Emojis" content
 * descriptions, lays out the result list so it creates rows, clicks the first row and expects the
 * composer's text to end with that emoji. The second inflates a single panel cell and checks that
 * only emoji listed in the app's tables get an image span, cut from the matching sheet.
 */
package emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.prirara.chat.sms.R;
import com.prirara.chat.sms.presentation.chat.mainactivity.ChatActivity;
import com.stfalcon.chatkit.messages.MessageInput;
import com.vanniktech.emoji.EmojiTextView;


import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpriteEmojiTest {

    @Test
    public void anEmojiPickedInTheComposersPanelIsInsertedIntoTheText() throws Exception {
        AppHost.startProviders();
        AppHost.smsStore(true);
        AppHost.onboarded();
        AppHost.defaultSmsApp();
        AppHost.grantPermissions();
        ChatActivity chat = AppHost.openChatFromList(1);
        View root = chat.getWindow().getDecorView();

        AppHost.withDescription(root, "Emoji").performClick();
        AppHost.idle(300);
        AppHost.withDescription(root, "Emojis").performClick();
        AppHost.idle(300);
        RecyclerView emojis = root.findViewById(R.id.search_recycler_view);
        // A RecyclerView creates no child rows until it is measured and laid out; an exact 1080 by
        // 1920 gives it room for at least one.
        emojis.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        emojis.layout(0, 0, 1080, 1920);
        assertTrue(emojis.getChildCount() > 0);
        String picked = ((EmojiTextView) emojis.getChildAt(0)).getText().toString();

        emojis.getChildAt(0).performClick();
        // The composer is reached as the grandparent of the Attach button, which relies on that
        // nesting in the composer's layout.
        MessageInput composer = (MessageInput) AppHost.withDescription(root, "Attach").getParent().getParent();
        // endsWith leaves room for any text already in the field before the emoji.
        assertTrue(composer.getInputEditText().getText().toString().endsWith(picked));
    }

    @Test
    public void anEmojiOfTheAppsTablesIsDrawnAsItsCellOfTheSpriteSheet() {
        // The emoji views of the panel, with the provider the app installed at its start
        EmojiTextView view = (EmojiTextView) LayoutInflater.from(AppHost.app()).inflate(R.layout.item_emoji, null);
        view.setText(new String(Character.toChars(0x1F30D)) + " and " + new String(Character.toChars(0x1F600)));

        DynamicDrawableSpan[] drawn = ((Spanned) view.getText()).getSpans(0, view.getText().length(), DynamicDrawableSpan.class);
        assertEquals(1, drawn.length); // the globe is in the tables, the grin is not
        // The span's drawable has to be a BitmapDrawable for its pixels to be compared.
        Bitmap cell = ((BitmapDrawable) drawn[0].getDrawable()).getBitmap();
        Bitmap sheet = BitmapFactory.decodeResource(AppHost.app().getResources(), R.drawable.joypixels_64_nature);
        // The expected cell is cut from the sheet at x 3 * 65 = 195, y 0, 64 by 64 pixels; sameAs
        // compares size, configuration and every pixel.
        assertTrue(cell.sameAs(Bitmap.createBitmap(sheet, 3 * 65, 0, 64, 64)));
    }
}
