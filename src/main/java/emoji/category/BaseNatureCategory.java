package emoji.category;

import java.util.List;

import com.prirara.chat.sms.R;

import emoji.EmojiResources;
import emoji.SheetCategory;
import emoji.SpriteEmoji;

/**
 * The emojis of the "nature" sprite sheet.
 */
public class BaseNatureCategory extends SheetCategory {

    protected static final List<SpriteEmoji> emojis = onSheet("nature");

    public BaseNatureCategory() {
        super(EmojiResources.NATURE_ICON, R.string.emoji_category_nature);
    }

    @Override
    public SpriteEmoji[] getEmojis() {
        return emojis.toArray(new SpriteEmoji[0]);
    }
}
