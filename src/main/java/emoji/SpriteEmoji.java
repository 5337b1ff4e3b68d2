/*
 * Emoji whose image is cut from a sprite sheet resource, one sheet per category. Each sheet is
 * decoded on first need and held through a SoftReference, so the system can reclaim it under
 * memory pressure. Single 64-pixel cells are kept in an LruCache of 100 entries keyed by category
 * index and column. getDrawable checks the cell cache first and only falls back to loadSheet when
 * the cell is missing.
 */
package emoji;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

import com.vanniktech.emoji.emoji.CacheKey;
import com.vanniktech.emoji.emoji.Emoji;

import java.lang.ref.SoftReference;
import java.util.Arrays;

public class SpriteEmoji
        extends Emoji {
    private final String category;
    private final int categoryIndex;
    private final int column;
    /**
     * One slot per category index; the ten names in categoryNames use indices 0 to 9.
     */
    private static final SoftReference[] sprites = new SoftReference[52];
    private static final LruCache cache;
    private static final Object lock = new Object();
    private static final String[] categoryNames = new String[]{
            "people",
            "diversity",
            "nature",
            "food",
            "activity",
            "travel",
            "objects",
            "symbols",
            "regional",
            "flags"
    };

    public SpriteEmoji(int resourceId, String category, int column) {
        super(resourceId, new String[0], -1, false);
        this.category = category;
        // The position in categoryNames selects the sheet slot and forms half of the cache key;
        // indexOf gives -1 for a name that is not in the list.
        this.categoryIndex = (Arrays.asList(categoryNames)).indexOf(category);
        this.column = column;
    }

    public SpriteEmoji(int resourceId, String category, int column, Emoji... subEmojis) {
        super(resourceId, new String[0], -1, false, subEmojis);
        this.category = category;
        this.categoryIndex = (Arrays.asList(categoryNames)).indexOf(category);
        this.column = column;
    }

    public SpriteEmoji(int[] resourceIds, String category, int column, Emoji... subEmojis) {
        super(resourceIds, new String[0], -1, false, subEmojis);
        this.category = category;
        this.categoryIndex = (Arrays.asList(categoryNames)).indexOf(category);
        this.column = column;
    }


    public SpriteEmoji(int[] resourceIds, String category, int column) {
        super(resourceIds, new String[0], -1, false);
        this.category = category;
        this.categoryIndex = (Arrays.asList(categoryNames)).indexOf(category);
        this.column = column;
    }

    /** The sprite sheet the emoji is cut from, for example "food". */
    public String getSheet() {
        return category;
    }

    private Bitmap loadSheet(Context context) {
        SoftReference[] softReferences = sprites;
        // Double-checked load: the unsynchronized read covers the common case where the sheet is
        // still alive, and the second read inside the lock keeps two threads from decoding the
        // same sheet.
        Bitmap bitmap = (Bitmap) softReferences[this.categoryIndex].get();
        if (bitmap == null) {
            Object object = lock;
            synchronized (object) {
                bitmap = (Bitmap) softReferences[this.categoryIndex].get();
                if (bitmap == null) {
                    Resources resources = context.getResources();
                    // The resource name is built from the category; for example, "food" looks up
                    // joypixels_64_food among the drawables.
                    int resourceId = resources.getIdentifier("joypixels_64_" + this.category, "drawable", context.getPackageName());
                    bitmap = BitmapFactory.decodeResource(resources, resourceId);
                    // A fresh SoftReference replaces the cleared one; if the sheet is collected
                    // again, the next miss decodes it anew.
                    softReferences[this.categoryIndex] = new SoftReference(bitmap);
                }
            }
        }
        return bitmap;
    }

    @Override
    public Drawable getDrawable(Context context) {
        CacheKey emojiKey = new CacheKey(this.categoryIndex, this.column);
        LruCache lruCache = cache;
        Bitmap bitmap = (Bitmap) lruCache.get(emojiKey);
        if (bitmap != null) {
            return new BitmapDrawable(context.getResources(), bitmap);
        }


        // Cells are 64 pixels square in a single row with a 1-pixel gap, so a cell starts at
        // column * 65; column 3 covers x 195 through 258.
        bitmap = Bitmap.createBitmap(this.loadSheet(context), this.column * 65, 0, 64, 64);
        // Only the cut cell is cached, so a later hit needs neither the sheet nor the lock.
        lruCache.put(emojiKey, bitmap);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    static {
        for (int i = 0; i < 52; ++i) {
            sprites[i] = new SoftReference(null);
        }
        // Without a sizeOf override, LruCache counts entries, so up to 100 cells are kept.
        cache = new LruCache(100);

    }
}
