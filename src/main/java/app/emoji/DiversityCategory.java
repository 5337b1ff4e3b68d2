/*
 * Lists the diversity sheet's emojis: the static list is filled once from onSheet at class
 * initialization, and getEmojis copies it into a new array on every call.
 */
package app.emoji;

import java.util.List;

import com.prirara.chat.sms.R;

import emoji.EmojiResources;
import emoji.SheetCategory;
import emoji.SpriteEmoji;

/**
 * The emojis of the "diversity" sprite sheet.
 */
public class DiversityCategory extends SheetCategory {

    protected static final List<SpriteEmoji> emojis = onSheet("diversity");

    public DiversityCategory() {
        super(EmojiResources.DIVERSITY_ICON, R.string.emoji_category_diversity);
    }

    @Override
    public SpriteEmoji[] getEmojis() {
        return emojis.toArray(new SpriteEmoji[0]);
    }
}
