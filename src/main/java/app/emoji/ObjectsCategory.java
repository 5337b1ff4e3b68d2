/*
 * Lists the objects sheet's emojis: the static list is loaded once from onSheet at class
 * initialization, and getEmojis returns a fresh array copy on each call.
 */
package app.emoji;

import java.util.List;

import com.prirara.chat.sms.R;

import emoji.EmojiResources;
import emoji.SheetCategory;
import emoji.SpriteEmoji;

/**
 * The emojis of the "objects" sprite sheet.
 */
public class ObjectsCategory extends SheetCategory {

    protected static final List<SpriteEmoji> emojis = onSheet("objects");

    public ObjectsCategory() {
        super(EmojiResources.icon, R.string.emoji_category_objects);
    }

    @Override
    public SpriteEmoji[] getEmojis() {
        return emojis.toArray(new SpriteEmoji[0]);
    }
}
