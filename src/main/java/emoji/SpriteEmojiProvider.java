package emoji;

import app.emoji.ActivityCategory;
import app.emoji.DiversityCategory;
import app.emoji.FoodCategory;
import app.emoji.NatureCategory;
import app.emoji.ObjectsCategory;
import app.emoji.PeopleCategory;
import app.emoji.SymbolsCategory;
import app.emoji.TravelCategory;

import emojibase.EmojiCatalog;

import com.vanniktech.emoji.j_2;

public class SpriteEmojiProvider implements j_2 {
    @Override
    public EmojiCatalog[] a() {
        // A new array is built on each call. The eight entries follow the first eight
        // categoryNames, and "regional" and "flags" get no catalog here.
        return new EmojiCatalog[]{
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
