/*
 * Gives the emoji picker a category that pairs the travel icon and title with the emojis that
 * onSheet("travel") yields.
 */
package emoji.category;

import java.util.List;

import com.prirara.chat.sms.R;

import emoji.EmojiResources;
import emoji.SheetCategory;
import emoji.SpriteEmoji;

/**
 * The emojis of the "travel" sprite sheet.
 */
public class BaseTravelCategory extends SheetCategory {

    protected static final List<SpriteEmoji> emojis = onSheet("travel");

    public BaseTravelCategory() {
        super(EmojiResources.travelIcon, R.string.emoji_category_travel);
    }

    @Override
    public SpriteEmoji[] getEmojis() {
        // Returns a new array on each call, so callers cannot change the shared static list
        // through it.
        return emojis.toArray(new SpriteEmoji[0]);
    }
}
