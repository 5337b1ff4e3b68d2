package emoji;

import com.prirara.chat.sms.R;

/**
 * The tab icons of the emoji categories.
 */
public final class EmojiResources {

    private EmojiResources() {
    }

    public static final int icon = R.drawable.emoji_category_objects;
    public static final int travelIcon = R.drawable.emoji_category_travel;
    public static final int FOOD_ICON = R.drawable.emoji_category_food;
    public static final int PEOPLE_ICON = R.drawable.emoji_category_people;
    public static final int SMILEYS_ICON = R.drawable.emoji_category_smileys;
    public static final int DIVERSITY_ICON = R.drawable.emoji_category_diversity;
    public static final int NATURE_ICON = R.drawable.emoji_category_nature;
    public static final int ACTIVITY_ICON = R.drawable.emoji_category_activity;
    public static final int SYMBOLS_ICON = R.drawable.emoji_category_symbols;
    public static final int FLAGS_ICON = R.drawable.emoji_category_flags;
}
