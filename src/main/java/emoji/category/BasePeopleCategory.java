/*
 * Gives the emoji picker a category that pairs the people icon and title with the emojis that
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
public class BasePeopleCategory extends SheetCategory {

    protected static final List<SpriteEmoji> emojis = onSheet("people");

    public BasePeopleCategory() {
        super(EmojiResources.PEOPLE_ICON, R.string.emoji_category_people);
    }

    @Override
    public SpriteEmoji[] getEmojis() {
        // Returns a new array on each call, so callers cannot change the shared static list
        // through it.
        return emojis.toArray(new SpriteEmoji[0]);
    }
}
