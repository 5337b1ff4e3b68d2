/*
 * Lists the nature sheet's emojis: onSheet fills the static list once at class initialization, and
 * getEmojis returns a new array copied from it per call.
 */
package app.emoji;

import java.util.List;

import com.prirara.chat.sms.R;

import emoji.EmojiResources;
import emoji.SheetCategory;
import emoji.SpriteEmoji;

/**
 * The emojis of the "nature" sprite sheet.
 */
public class NatureCategory extends SheetCategory {

    protected static final List<SpriteEmoji> emojis = onSheet("nature");

    public NatureCategory() {
        super(EmojiResources.NATURE_ICON, R.string.emoji_category_nature);
    }

    @Override
    public SpriteEmoji[] getEmojis() {
        return emojis.toArray(new SpriteEmoji[0]);
    }
}
