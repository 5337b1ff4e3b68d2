/*
 * Supplies the eight emoji categories, each exposing only the emojis, and the variants of them,
 * that the device can draw. EmojiCompat's glyph check is used when its font has loaded. Otherwise,
 * or if that check throws, EmojiRenderableChecker draws the emoji and compares the result with the
 * missing-glyph rendering. Each category constructor filters its base list and stores the result
 * in a static field that getEmojis returns, so every call to getCategories repeats the filtering.
 */
package app.text.emoji;

import emoji.SpriteEmojiProvider;
import emoji.SpriteEmoji;

import emoji.category.BaseActivitiesCategory;
import emoji.category.BaseFlagsCategory;
import emoji.category.BaseFoodCategory;
import emoji.category.BaseNatureCategory;
import emoji.category.BasePeopleCategory;
import emoji.category.BaseSmileysCategory;
import emoji.category.BaseSymbolsCategory;
import emoji.category.BaseTravelCategory;

import androidx.emoji2.text.EmojiCompat;

import com.vanniktech.emoji.emoji.Emoji;
import com.vanniktech.emoji.emoji.EmojiCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * Emoji provider that filters out the emojis which can't be rendered on the device.
 */
public class RenderableEmojiProvider extends SpriteEmojiProvider {

    static SpriteEmoji[] filterEmojis(SpriteEmoji[] input) {
        return filterRenderable(input);
    }

    /**
     * An emoji is kept only if its own character renders. Its variants are then checked
     * separately, and a dropped emoji's variants are not checked at all.
     */
    private static SpriteEmoji[] filterRenderable(SpriteEmoji[] input) {
        try {
            final ArrayList<Emoji> filtered = new ArrayList<>();
            final EmojiRenderableChecker renderableChecker = EmojiRenderableChecker.getInstance();
            // EmojiCompat.get throws if EmojiCompat was never initialized; the catch below then
            // returns the input unfiltered.
            final EmojiCompat lifecycleListener = EmojiCompat.get();
            for (int i = 0; i < input.length; i++) {
                final Emoji spriteEmoji = input[i];
                if (isRenderable(lifecycleListener, renderableChecker, spriteEmoji.getUnicode())) {
                    filtered.add(spriteEmoji);
                    // Variant filtering changes the emoji object itself: its variant list is
                    // cleared and refilled with the renderable ones, so anything else holding that
                    // emoji sees the change.
                    if (spriteEmoji.hasVariants()) {
                        final List<Emoji> variants =
                                new ArrayList<>(spriteEmoji.getVariants());
                        for (int j = 0; j < variants.size(); j++) {
                            final Emoji variant = variants.get(j);
                            if (!isRenderable(lifecycleListener, renderableChecker, variant.getUnicode())) {
                                // Stepping j back keeps the next variant from being skipped.
                                // Example: with [a, b, c] and b failing at j=1, the list becomes
                                // [a, c] after removal, j goes to 0 and then to 1, so c is
                                // checked.
                                variants.remove(j);
                                j--;
                            }
                        }
                        spriteEmoji.getVariants().clear();
                        spriteEmoji.getVariants().addAll(variants);
                    }
                }
            }
            // The kept emojis stay in their input order.
            return filtered.toArray(new SpriteEmoji[filtered.size()]);
        } catch (Exception e) {
            // fall back to the unfiltered list if anything goes wrong while filtering
            return input;
        }
    }

    private static boolean isRenderable(EmojiCompat lifecycleListener, EmojiRenderableChecker renderableChecker, String unicode) {
        // EmojiCompat's own check is used only once its font has loaded, the rendering check is the fallback
        if (lifecycleListener.getLoadState() == EmojiCompat.LOAD_STATE_SUCCEEDED) {
            try {
                return lifecycleListener.hasEmojiGlyph(unicode);
            } catch (Exception e) {
                return renderableChecker.isRenderable(unicode);
            }
        }
        return renderableChecker.isRenderable(unicode);
    }

    @Override
    public EmojiCategory[] getCategories() {
        return new EmojiCategory[]{
                new RenderableEmojiProvider.SmileysCategory(),
                new RenderableEmojiProvider.PeopleCategory(),
                new RenderableEmojiProvider.NatureCategory(),
                new RenderableEmojiProvider.FoodCategory(),
                new RenderableEmojiProvider.TravelCategory(),
                new RenderableEmojiProvider.ActivitiesCategory(),
                new RenderableEmojiProvider.SymbolsCategory(),
                new RenderableEmojiProvider.FlagsCategory()
        };
    }

    public static class ActivitiesCategory extends BaseActivitiesCategory {

        /**
         * Starts as the unfiltered list, and each constructor call replaces it with a freshly
         * filtered copy. Because the field is static, all instances of the class share it and
         * return the latest result.
         */
        private static SpriteEmoji[] filtered = BaseActivitiesCategory.emojis.toArray(new SpriteEmoji[0]);

        public ActivitiesCategory() {
            filtered = filterEmojis(BaseActivitiesCategory.emojis.toArray(new SpriteEmoji[0]));
        }

        @Override
        public SpriteEmoji[] getEmojis() {
            return filtered;
        }
    }

    public static class FlagsCategory extends BaseFlagsCategory {

        /**
         * Same pattern as ActivitiesCategory's field, over the flag emojis.
         */
        private static SpriteEmoji[] filtered = BaseFlagsCategory.emojis.toArray(new SpriteEmoji[0]);

        public FlagsCategory() {
            filtered = filterEmojis(BaseFlagsCategory.emojis.toArray(new SpriteEmoji[0]));
        }

        @Override
        public SpriteEmoji[] getEmojis() {
            return filtered;
        }
    }

    public static class FoodCategory extends BaseFoodCategory {

        /**
         * Same pattern as ActivitiesCategory's field, over the food emojis.
         */
        private static SpriteEmoji[] filtered = BaseFoodCategory.emojis.toArray(new SpriteEmoji[0]);

        public FoodCategory() {
            filtered = filterEmojis(BaseFoodCategory.emojis.toArray(new SpriteEmoji[0]));
        }

        @Override
        public SpriteEmoji[] getEmojis() {
            return filtered;
        }
    }

    public static class NatureCategory extends BaseNatureCategory {

        /**
         * Same pattern as ActivitiesCategory's field, over the nature emojis.
         */
        private static SpriteEmoji[] filtered = BaseNatureCategory.emojis.toArray(new SpriteEmoji[0]);

        public NatureCategory() {
            filtered = filterEmojis(BaseNatureCategory.emojis.toArray(new SpriteEmoji[0]));
        }

        @Override
        public SpriteEmoji[] getEmojis() {
            return filtered;
        }
    }

    public static class PeopleCategory extends BasePeopleCategory {

        /**
         * Same pattern as ActivitiesCategory's field, over the people emojis.
         */
        private static SpriteEmoji[] filtered = BasePeopleCategory.emojis.toArray(new SpriteEmoji[0]);

        public PeopleCategory() {
            filtered = filterEmojis(BasePeopleCategory.emojis.toArray(new SpriteEmoji[0]));
        }

        @Override
        public SpriteEmoji[] getEmojis() {
            return filtered;
        }
    }

    public static class SmileysCategory extends BaseSmileysCategory {

        /**
         * Same pattern as ActivitiesCategory's field, over the smiley emojis.
         */
        private static SpriteEmoji[] filtered = BaseSmileysCategory.emojis.toArray(new SpriteEmoji[0]);

        public SmileysCategory() {
            filtered = filterEmojis(BaseSmileysCategory.emojis.toArray(new SpriteEmoji[0]));
        }

        @Override
        public SpriteEmoji[] getEmojis() {
            return filtered;
        }
    }

    public static class SymbolsCategory extends BaseSymbolsCategory {

        /**
         * Same pattern as ActivitiesCategory's field, over the symbol emojis.
         */
        private static SpriteEmoji[] filtered = BaseSymbolsCategory.emojis.toArray(new SpriteEmoji[0]);

        public SymbolsCategory() {
            filtered = filterEmojis(BaseSymbolsCategory.emojis.toArray(new SpriteEmoji[0]));
        }

        @Override
        public SpriteEmoji[] getEmojis() {
            return filtered;
        }
    }

    public static class TravelCategory extends BaseTravelCategory {

        /**
         * Same pattern as ActivitiesCategory's field, over the travel emojis.
         */
        private static SpriteEmoji[] filtered = BaseTravelCategory.emojis.toArray(new SpriteEmoji[0]);

        public TravelCategory() {
            filtered = filterEmojis(BaseTravelCategory.emojis.toArray(new SpriteEmoji[0]));
        }

        @Override
        public SpriteEmoji[] getEmojis() {
            return filtered;
        }
    }
}
