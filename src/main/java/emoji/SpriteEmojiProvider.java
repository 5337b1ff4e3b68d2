/*
 * Gives the emoji library its category list, one new instance per category on each call, in a
 * fixed order: people, diversity, nature, food, activity, travel, objects, then symbols.
 */
package emoji;

import app.emoji.ActivityCategory;
import app.emoji.DiversityCategory;
import app.emoji.FoodCategory;
import app.emoji.NatureCategory;
import app.emoji.ObjectsCategory;
import app.emoji.PeopleCategory;
import app.emoji.SymbolsCategory;
import app.emoji.TravelCategory;

import com.vanniktech.emoji.EmojiProvider;
import com.vanniktech.emoji.emoji.EmojiCategory;

public class SpriteEmojiProvider implements EmojiProvider {
    @Override
    public EmojiCategory[] getCategories() {
        return new EmojiCategory[]{
                new PeopleCategory(),
                new DiversityCategory(),
                new NatureCategory(),
                new FoodCategory(),
                new ActivityCategory(),
                new TravelCategory(),
                new ObjectsCategory(),
                new SymbolsCategory()
        };
    }
}
