/*
 * Supplies the emoji category for the "travel" sheet, with the sheet's list held once per class
 * and copied into an array on each getEmojis call.
 */
package app.emoji;

import java.util.List;

import com.prirara.chat.sms.R;

import emoji.EmojiResources;
import emoji.SheetCategory;
import emoji.SpriteEmoji;

/**
 * The emojis of the "travel" sprite sheet.
 */
public class TravelCategory extends SheetCategory {

    protected static final List<SpriteEmoji> emojis = onSheet("travel");

    public TravelCategory() {
        super(EmojiResources.travelIcon, R.string.emoji_category_travel);
    }

    @Override
    public SpriteEmoji[] getEmojis() {
        // Returns a new array each call, so changing it leaves the shared static list as it was.
        return emojis.toArray(new SpriteEmoji[0]);
    }
}
