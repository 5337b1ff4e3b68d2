/*
 * Builds a fixed, ordered list of sprite-backed emoji entries for one picker category and exposes
 * it through the EmojiCategory interface together with an icon resource and a name resource. The
 * constructor fills a static list that all instances share, getEmojis copies that list into a
 * typed array, and the other two overrides return constant resource ids. An instance must be
 * constructed before getEmojis has anything to return, because the list starts empty and only the
 * constructor adds to it.
 */
package catalog;

import com.prirara.chat.sms.R;
import java.util.ArrayList;

import emoji.EmojiResources;
import emoji.SpriteEmoji;

/**
 * Instances keep no state of their own: every instance reads the one static list, so any two
 * instances return equal contents from getEmojis.
 */
public class EmojiCatalog implements com.vanniktech.emoji.emoji.EmojiCategory {
    
    /**
     * Shared by all instances and filled only by the constructor, so it stays empty until the
     * first EmojiCatalog is created. The raw type means nothing checks element types when entries
     * are added; a non-SpriteEmoji element only fails later, in getEmojis.
     */
    protected final static java.util.ArrayList entries = new java.util.ArrayList();
    
    /**
     * Each construction rebuilds the shared list, so every existing instance sees the same fresh
     * contents afterwards. The insertion order here is the order getEmojis returns, and it does
     * not follow the numbers: 0x1f96d with 99 sits between 15 and 16.
     */
    public EmojiCatalog () {
        // Clearing first keeps repeated construction from piling up duplicates; without it a
        // second instance would leave every entry in the list twice.
        entries.clear();
        // Each entry passes a code point, a category string and an int straight to SpriteEmoji,
        // which decides how they are used; nothing in this class checks or interprets them.
        entries.add(new SpriteEmoji(0x1f347, "food", 9));
        entries.add(new SpriteEmoji(0x1f348, "food", 10));
        entries.add(new SpriteEmoji(0x1f349, "food", 11));
        entries.add(new SpriteEmoji(0x1f34a, "food", 12));
        entries.add(new SpriteEmoji(0x1f34b, "food", 13));
        entries.add(new SpriteEmoji(0x1f34c, "food", 14));
        entries.add(new SpriteEmoji(0x1f34d, "food", 15));
        entries.add(new SpriteEmoji(0x1f96d, "food", 99));
        entries.add(new SpriteEmoji(0x1f34e, "food", 16));
        entries.add(new SpriteEmoji(0x1f34f, "food", 17));
        entries.add(new SpriteEmoji(0x1f350, "food", 18));
        entries.add(new SpriteEmoji(0x1f351, "food", 19));
        entries.add(new SpriteEmoji(0x1f352, "food", 20));
        entries.add(new SpriteEmoji(0x1f353, "food", 21));
        entries.add(new SpriteEmoji(0x1f95d, "food", 83));
        entries.add(new SpriteEmoji(0x1f345, "food", 7));
        entries.add(new SpriteEmoji(0x1f965, "food", 91));
        entries.add(new SpriteEmoji(0x1f951, "food", 71));
        entries.add(new SpriteEmoji(0x1f346, "food", 8));
        entries.add(new SpriteEmoji(0x1f954, "food", 74));
        entries.add(new SpriteEmoji(0x1f955, "food", 75));
        entries.add(new SpriteEmoji(0x1f33d, "food", 6));
        // The int-array constructor is used where an entry is more than one code point; single
        // code points use the plain int form.
        entries.add(new SpriteEmoji(new int[] {0x1f336, 0xfe0f}, "food", 5));
        entries.add(new SpriteEmoji(0x1f952, "food", 72));
        entries.add(new SpriteEmoji(0x1f96c, "food", 98));
        entries.add(new SpriteEmoji(0x1f966, "food", 92));
        // This entry carries "nature" rather than "food", yet it is added to this list like the
        // rest; nothing here filters by that string, so it still shows up in this category's
        // getEmojis result.
        entries.add(new SpriteEmoji(0x1f344, "nature", 47));
        entries.add(new SpriteEmoji(0x1f95c, "food", 82));
        entries.add(new SpriteEmoji(0x1f330, "food", 4));
        entries.add(new SpriteEmoji(0x1f35e, "food", 32));
        entries.add(new SpriteEmoji(0x1f950, "food", 70));
        entries.add(new SpriteEmoji(0x1f956, "food", 76));
        entries.add(new SpriteEmoji(0x1f968, "food", 94));
        entries.add(new SpriteEmoji(0x1f96f, "food", 101));
        entries.add(new SpriteEmoji(0x1f9aa, "food", 102));
        entries.add(new SpriteEmoji(0x1f9b4, "food", 103));
        entries.add(new SpriteEmoji(0x1f95e, "food", 84));
        entries.add(new SpriteEmoji(0x1f9c0, "food", 104));
        entries.add(new SpriteEmoji(0x1f356, "food", 24));
        entries.add(new SpriteEmoji(0x1f357, "food", 25));
        entries.add(new SpriteEmoji(0x1f969, "food", 95));
        entries.add(new SpriteEmoji(0x1f953, "food", 73));
        entries.add(new SpriteEmoji(0x1f354, "food", 22));
        entries.add(new SpriteEmoji(0x1f35f, "food", 33));
        entries.add(new SpriteEmoji(0x1f355, "food", 23));
        entries.add(new SpriteEmoji(0x1f32d, "food", 1));
        entries.add(new SpriteEmoji(0x1f96a, "food", 96));
        entries.add(new SpriteEmoji(0x1f32e, "food", 2));
        entries.add(new SpriteEmoji(0x1f32f, "food", 3));
        entries.add(new SpriteEmoji(0x1f959, "food", 79));
        entries.add(new SpriteEmoji(0x1f95a, "food", 80));
        entries.add(new SpriteEmoji(0x1f373, "food", 53));
        entries.add(new SpriteEmoji(0x1f958, "food", 78));
        entries.add(new SpriteEmoji(0x1f372, "food", 52));
        entries.add(new SpriteEmoji(0x1f963, "food", 89));
        entries.add(new SpriteEmoji(0x1f957, "food", 77));
        entries.add(new SpriteEmoji(0x1f37f, "food", 65));
        entries.add(new SpriteEmoji(0x1f9c2, "food", 106));
        entries.add(new SpriteEmoji(0x1f9c3, "food", 107));
        entries.add(new SpriteEmoji(0x1f9c4, "food", 108));
        entries.add(new SpriteEmoji(0x1f9c5, "food", 109));
        entries.add(new SpriteEmoji(0x1f9c6, "food", 110));
        entries.add(new SpriteEmoji(0x1f9c7, "food", 111));
        entries.add(new SpriteEmoji(0x1f9c8, "food", 112));
        entries.add(new SpriteEmoji(0x1f9c9, "food", 113));
        entries.add(new SpriteEmoji(0x1f9ca, "food", 114));
        entries.add(new SpriteEmoji(0x1f9cb, "food", 115));
        entries.add(new SpriteEmoji(0x1fad0, "food", 116));
        entries.add(new SpriteEmoji(0x1fad1, "food", 117));
        entries.add(new SpriteEmoji(0x1fad2, "food", 118));
        entries.add(new SpriteEmoji(0x1fad3, "food", 119));
        entries.add(new SpriteEmoji(0x1fad4, "food", 120));
        entries.add(new SpriteEmoji(0x1fad5, "food", 121));
        entries.add(new SpriteEmoji(0x1fad6, "food", 122));
        entries.add(new SpriteEmoji(0x1fad7, "food", 123));
        entries.add(new SpriteEmoji(0x1fad8, "food", 124));
        entries.add(new SpriteEmoji(0x1fad9, "food", 125));
        entries.add(new SpriteEmoji(0x1f96b, "food", 97));
        entries.add(new SpriteEmoji(0x1f371, "food", 51));
        entries.add(new SpriteEmoji(0x1f358, "food", 26));
        entries.add(new SpriteEmoji(0x1f359, "food", 27));
        entries.add(new SpriteEmoji(0x1f35a, "food", 28));
        entries.add(new SpriteEmoji(0x1f35b, "food", 29));
        entries.add(new SpriteEmoji(0x1f35c, "food", 30));
        entries.add(new SpriteEmoji(0x1f35d, "food", 31));
        entries.add(new SpriteEmoji(0x1f360, "food", 34));
        entries.add(new SpriteEmoji(0x1f362, "food", 36));
        entries.add(new SpriteEmoji(0x1f363, "food", 37));
        entries.add(new SpriteEmoji(0x1f364, "food", 38));
        entries.add(new SpriteEmoji(0x1f365, "food", 39));
        entries.add(new SpriteEmoji(0x1f96e, "food", 100));
        entries.add(new SpriteEmoji(0x1f361, "food", 35));
        entries.add(new SpriteEmoji(0x1f95f, "food", 85));
        entries.add(new SpriteEmoji(0x1f960, "food", 86));
        entries.add(new SpriteEmoji(0x1f961, "food", 87));
        entries.add(new SpriteEmoji(0x1f366, "food", 40));
        entries.add(new SpriteEmoji(0x1f367, "food", 41));
        entries.add(new SpriteEmoji(0x1f368, "food", 42));
        entries.add(new SpriteEmoji(0x1f369, "food", 43));
        entries.add(new SpriteEmoji(0x1f36a, "food", 44));
        entries.add(new SpriteEmoji(0x1f382, "food", 66));
        entries.add(new SpriteEmoji(0x1f370, "food", 50));
        entries.add(new SpriteEmoji(0x1f9c1, "food", 105));
        entries.add(new SpriteEmoji(0x1f967, "food", 93));
        entries.add(new SpriteEmoji(0x1f36b, "food", 45));
        entries.add(new SpriteEmoji(0x1f36c, "food", 46));
        entries.add(new SpriteEmoji(0x1f36d, "food", 47));
        entries.add(new SpriteEmoji(0x1f36e, "food", 48));
        entries.add(new SpriteEmoji(0x1f36f, "food", 49));
        entries.add(new SpriteEmoji(0x1f37c, "food", 62));
        entries.add(new SpriteEmoji(0x1f95b, "food", 81));
        // This is the only code point in the list below 0x10000, so in a Java String it takes one
        // char rather than a surrogate pair; code that measures emoji by char length sees a
        // difference here.
        entries.add(new SpriteEmoji(0x2615, "food", 126));
        entries.add(new SpriteEmoji(0x1f375, "food", 55));
        entries.add(new SpriteEmoji(0x1f376, "food", 56));
        entries.add(new SpriteEmoji(0x1f37e, "food", 64));
        entries.add(new SpriteEmoji(0x1f377, "food", 57));
        entries.add(new SpriteEmoji(0x1f378, "food", 58));
        entries.add(new SpriteEmoji(0x1f379, "food", 59));
        entries.add(new SpriteEmoji(0x1f37a, "food", 60));
        entries.add(new SpriteEmoji(0x1f37b, "food", 61));
        entries.add(new SpriteEmoji(0x1f942, "food", 67));
        entries.add(new SpriteEmoji(0x1f943, "food", 68));
        entries.add(new SpriteEmoji(0x1f964, "food", 90));
        entries.add(new SpriteEmoji(0x1f962, "food", 88));
        // Second multi-code-point entry, built with the same array form as the one above.
        entries.add(new SpriteEmoji(new int[] {0x1f37d, 0xfe0f}, "food", 63));
        entries.add(new SpriteEmoji(0x1f374, "food", 54));
        entries.add(new SpriteEmoji(0x1f944, "food", 69));
        // These last two entries carry "objects", and like the "nature" one they still belong to
        // this list; they come last because insertion order is the returned order.
        entries.add(new SpriteEmoji(0x1f52a, "objects", 107));
        entries.add(new SpriteEmoji(0x1f3fa, "objects", 17));
    }
    
    /**
     * Each call builds a new array of the list's current size, so callers may reorder or overwrite
     * it without touching the shared list. A later constructor call changes what the next call
     * returns, though, not arrays already handed out. With an empty list the result is a
     * zero-length array rather than null.
     */
    @Override
    public SpriteEmoji[] getEmojis () {
        // The cast is needed because the raw list's toArray overload is untyped. Passing a
        // SpriteEmoji[0] makes the runtime type SpriteEmoji[], so the cast itself cannot fail; a
        // wrong element type surfaces inside toArray as an ArrayStoreException instead.
        return (SpriteEmoji[]) entries.toArray(new SpriteEmoji[0]);
    }
    
    /**
     * Returns the same constant on every call, whatever the list holds.
     */
    @Override
    public int getIcon () {
        // The icon id comes from EmojiResources rather than the app's R class, so changing the
        // category icon means editing that constant, not this method.
        return EmojiResources.FOOD_ICON;
    }

    /**
     * Like getIcon, this depends on no instance state and is the same for every instance.
     */
    @Override
    public int getCategoryName() {
        // Returns a string resource id, not text; the caller resolves it against the app's
        // resources, so the displayed name follows the device locale.
        return R.string.emoji_category_food;
    }
}
