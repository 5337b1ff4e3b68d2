package emoji.category;

import java.util.List;

import com.prirara.chat.sms.R;

import emoji.EmojiResources;
import emoji.SheetCategory;
import emoji.SpriteEmoji;

/**
 * The emojis of the "activity" sprite sheet.
 */
public class BaseActivitiesCategory extends SheetCategory {

    protected static final List<SpriteEmoji> emojis = onSheet("activity");

    public BaseActivitiesCategory() {
        super(EmojiResources.ACTIVITY_ICON, R.string.emoji_category_activity);
    }

    @Override
    public SpriteEmoji[] getEmojis() {
        return emojis.toArray(new SpriteEmoji[0]);
    }
}
