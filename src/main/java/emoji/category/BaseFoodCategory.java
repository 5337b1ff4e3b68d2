package emoji.category;

import java.util.List;

import com.prirara.chat.sms.R;

import emoji.EmojiResources;
import emoji.SheetCategory;
import emoji.SpriteEmoji;

/**
 * The emojis of the "food" sprite sheet.
 */
public class BaseFoodCategory extends SheetCategory {

    protected static final List<SpriteEmoji> emojis = onSheet("food");

    public BaseFoodCategory() {
        super(EmojiResources.FOOD_ICON, R.string.emoji_category_food);
    }

    @Override
    public SpriteEmoji[] getEmojis() {
        return emojis.toArray(new SpriteEmoji[0]);
    }
}
