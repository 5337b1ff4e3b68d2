/*
 * Gives the emoji picker a category that pairs the smileys icon and title with the emojis that
 * onSheet("people") yields.
 */
package emoji.category;

import java.util.List;

import com.prirara.chat.sms.R;

import emoji.EmojiResources;
import emoji.SheetCategory;
import emoji.SpriteEmoji;

/**
 * The emojis of the "people" sprite sheet.
 */
public class BaseSmileysCategory extends SheetCategory {

    protected static final List<SpriteEmoji> emojis = onSheet("people");

    public BaseSmileysCategory() {
        super(EmojiResources.SMILEYS_ICON, R.string.emoji_category_smileys);
    }

    @Override
    public SpriteEmoji[] getEmojis() {
        // Returns a new array on each call, so callers cannot change the shared static list
        // through it.
        return emojis.toArray(new SpriteEmoji[0]);
    }
}
