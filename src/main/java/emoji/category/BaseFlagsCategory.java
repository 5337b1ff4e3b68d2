package emoji.category;

import java.util.List;

import com.prirara.chat.sms.R;

import emoji.EmojiResources;
import emoji.SheetCategory;
import emoji.SpriteEmoji;

/**
 * The emojis of the "flags" sprite sheet.
 */
public class BaseFlagsCategory extends SheetCategory {

    protected static final List<SpriteEmoji> emojis = onSheet("flags");

    public BaseFlagsCategory() {
        super(EmojiResources.FLAGS_ICON, R.string.emoji_category_flags);
    }

    @Override
    public SpriteEmoji[] getEmojis() {
        return emojis.toArray(new SpriteEmoji[0]);
    }
}
