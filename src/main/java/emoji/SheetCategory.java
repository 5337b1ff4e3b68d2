package emoji;

import com.vanniktech.emoji.emoji.EmojiCategory;

import java.util.ArrayList;
import java.util.List;

import app.emoji.EmojiCatalog2;
import app.emoji.EmojiProvider;
import catalog.EmojiCatalog;

/**
 * An emoji category made of the app's sprite emojis that are drawn from one sprite sheet
 * ("people", "food" ...), in the order of the app's emoji tables.
 */
public abstract class SheetCategory implements EmojiCategory {

    private final int icon;
    private final int categoryName;

    protected SheetCategory(int icon, int categoryName) {
        this.icon = icon;
        this.categoryName = categoryName;
    }

    /** Every sprite emoji of the app's tables that is cut from the named sheet. */
    protected static List<SpriteEmoji> onSheet(String sheet) {
        List<SpriteEmoji> found = new ArrayList<>();
        SpriteEmoji[][] tables = {new EmojiProvider().getEmojis(), new EmojiCatalog2().getEmojis(), new EmojiCatalog().getEmojis()};
        for (SpriteEmoji[] table : tables) {
            for (SpriteEmoji emoji : table) {
                if (sheet.equals(emoji.getSheet())) {
                    found.add(emoji);
                }
            }
        }
        return found;
    }

    @Override
    public int getIcon() {
        return icon;
    }

    @Override
    public int getCategoryName() {
        return categoryName;
    }
}
