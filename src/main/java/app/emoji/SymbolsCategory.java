/*
 * Supplies the emoji category for the "symbols" sheet, with the sheet's list held once per class
 * and copied into an array on each getEmojis call.
 */
package app.emoji;

import java.util.List;

import com.prirara.chat.sms.R;

import emoji.EmojiResources;
import emoji.SheetCategory;
import emoji.SpriteEmoji;

/**
 * The emojis of the "symbols" sprite sheet.
 */
public class SymbolsCategory extends SheetCategory {

    protected static final List<SpriteEmoji> emojis = onSheet("symbols");

    public SymbolsCategory() {
        super(EmojiResources.SYMBOLS_ICON, R.string.emoji_category_symbols);
    }

    @Override
    public SpriteEmoji[] getEmojis() {
        // Returns a new array each call, so changing it leaves the shared static list as it was.
        return emojis.toArray(new SpriteEmoji[0]);
    }
}
