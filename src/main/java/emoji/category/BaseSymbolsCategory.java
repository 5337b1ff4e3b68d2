/*
 * Gives the emoji picker a category that pairs the symbols icon and title with the emojis that
 * onSheet("symbols") yields.
 */
package emoji.category;

import java.util.List;

import com.prirara.chat.sms.R;

import emoji.EmojiResources;
import emoji.SheetCategory;
import emoji.SpriteEmoji;

/**
 * The emojis of the "symbols" sprite sheet.
 */
public class BaseSymbolsCategory extends SheetCategory {

    protected static final List<SpriteEmoji> emojis = onSheet("symbols");

    public BaseSymbolsCategory() {
        super(EmojiResources.SYMBOLS_ICON, R.string.emoji_category_symbols);
    }

    @Override
    public SpriteEmoji[] getEmojis() {
        // Returns a new array on each call, so callers cannot change the shared static list
        // through it.
        return emojis.toArray(new SpriteEmoji[0]);
    }
}
