/*
 * Supplies the cells of an emoji grid from fixed lists of drawable resource ids, one list per
 * style string. The style given to the constructor is resolved to its array on every getCount and
 * getItem call through getIconsForStyle, so the count and the ids come from the same array while
 * style is unchanged. getView turns one position into an ImageView, reusing a recycled view when
 * the grid offers one. For the animated style it hands the id and the view to the
 * MediaImageLoader; for other styles it sets the drawable directly. Styles without a list yield an
 * empty grid.
 */
package app.emoji.picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.prirara.chat.sms.R;

import app.giphy.MediaImageLoader;

/**
 * Holds no copy of the data: every answer is computed from the style field and the arrays below,
 * so a change to style changes what the next getCount, getItem and getView calls see.
 */
public class EmojiGridAdapter extends BaseAdapter {

    /**
     * Used only to get a LayoutInflater when getView has no recycled view to reuse.
     */
    Context context;
    /**
     * Key for the switch in getIconsForStyle; it must not be null, since switching on a null
     * String throws NullPointerException, and matching is exact and case-sensitive, so "Avocado"
     * falls to the empty default.
     */
    String style;
    /**
     * Forty ids at positions 0 to 39; getItem(0) returns R.drawable.avocado_1, so position p maps
     * to the resource suffixed p+1.
     */
    private int[] avocadoEmojis = {
            R.drawable.avocado_1, R.drawable.avocado_2, R.drawable.avocado_3, R.drawable.avocado_4, R.drawable.avocado_5, R.drawable.avocado_6, R.drawable.avocado_7, R.drawable.avocado_8, R.drawable.avocado_9, R.drawable.avocado_10,
            R.drawable.avocado_11, R.drawable.avocado_12, R.drawable.avocado_13, R.drawable.avocado_14, R.drawable.avocado_15, R.drawable.avocado_16, R.drawable.avocado_17, R.drawable.avocado_18, R.drawable.avocado_19, R.drawable.avocado_20,
            R.drawable.avocado_21, R.drawable.avocado_22, R.drawable.avocado_23, R.drawable.avocado_24, R.drawable.avocado_25, R.drawable.avocado_26, R.drawable.avocado_27, R.drawable.avocado_28, R.drawable.avocado_29, R.drawable.avocado_30,
            R.drawable.avocado_31, R.drawable.avocado_32, R.drawable.avocado_33, R.drawable.avocado_34, R.drawable.avocado_35, R.drawable.avocado_36, R.drawable.avocado_37, R.drawable.avocado_38, R.drawable.avocado_39, R.drawable.avocado_40
    };

    /**
     * Forty ids in the same position-plus-one order as the avocado list.
     */
    private int[] eggplantEmojis = {
            R.drawable.eggplant_1, R.drawable.eggplant_2, R.drawable.eggplant_3, R.drawable.eggplant_4, R.drawable.eggplant_5, R.drawable.eggplant_6, R.drawable.eggplant_7, R.drawable.eggplant_8, R.drawable.eggplant_9, R.drawable.eggplant_10,
            R.drawable.eggplant_11, R.drawable.eggplant_12, R.drawable.eggplant_13, R.drawable.eggplant_14, R.drawable.eggplant_15, R.drawable.eggplant_16, R.drawable.eggplant_17, R.drawable.eggplant_18, R.drawable.eggplant_19, R.drawable.eggplant_20,
            R.drawable.eggplant_21, R.drawable.eggplant_22, R.drawable.eggplant_23, R.drawable.eggplant_24, R.drawable.eggplant_25, R.drawable.eggplant_26, R.drawable.eggplant_27, R.drawable.eggplant_28, R.drawable.eggplant_29, R.drawable.eggplant_30,
            R.drawable.eggplant_31, R.drawable.eggplant_32, R.drawable.eggplant_33, R.drawable.eggplant_34, R.drawable.eggplant_35, R.drawable.eggplant_36, R.drawable.eggplant_37, R.drawable.eggplant_38, R.drawable.eggplant_39, R.drawable.eggplant_40
    };

    /**
     * Only 39 ids, so for this style getCount returns 39 and the last valid position is 38
     * (halloween_39).
     */
    private int[] halloweenEmojis = {
            R.drawable.halloween_1, R.drawable.halloween_2, R.drawable.halloween_3, R.drawable.halloween_4, R.drawable.halloween_5, R.drawable.halloween_6, R.drawable.halloween_7, R.drawable.halloween_8, R.drawable.halloween_9, R.drawable.halloween_10,
            R.drawable.halloween_11, R.drawable.halloween_12, R.drawable.halloween_13, R.drawable.halloween_14, R.drawable.halloween_15, R.drawable.halloween_16, R.drawable.halloween_17, R.drawable.halloween_18, R.drawable.halloween_19, R.drawable.halloween_20,
            R.drawable.halloween_21, R.drawable.halloween_22, R.drawable.halloween_23, R.drawable.halloween_24, R.drawable.halloween_25, R.drawable.halloween_26, R.drawable.halloween_27, R.drawable.halloween_28, R.drawable.halloween_29, R.drawable.halloween_30,
            R.drawable.halloween_31, R.drawable.halloween_32, R.drawable.halloween_33, R.drawable.halloween_34, R.drawable.halloween_35, R.drawable.halloween_36, R.drawable.halloween_37, R.drawable.halloween_38, R.drawable.halloween_39
    };

    /**
     * Forty ids; position p holds peach_life_(p+1).
     */
    private int[] peachLifeEmojis = {
            R.drawable.peach_life_1, R.drawable.peach_life_2, R.drawable.peach_life_3, R.drawable.peach_life_4, R.drawable.peach_life_5, R.drawable.peach_life_6, R.drawable.peach_life_7, R.drawable.peach_life_8, R.drawable.peach_life_9, R.drawable.peach_life_10,
            R.drawable.peach_life_11, R.drawable.peach_life_12, R.drawable.peach_life_13, R.drawable.peach_life_14, R.drawable.peach_life_15, R.drawable.peach_life_16, R.drawable.peach_life_17, R.drawable.peach_life_18, R.drawable.peach_life_19, R.drawable.peach_life_20,
            R.drawable.peach_life_21, R.drawable.peach_life_22, R.drawable.peach_life_23, R.drawable.peach_life_24, R.drawable.peach_life_25, R.drawable.peach_life_26, R.drawable.peach_life_27, R.drawable.peach_life_28, R.drawable.peach_life_29, R.drawable.peach_life_30,
            R.drawable.peach_life_31, R.drawable.peach_life_32, R.drawable.peach_life_33, R.drawable.peach_life_34, R.drawable.peach_life_35, R.drawable.peach_life_36, R.drawable.peach_life_37, R.drawable.peach_life_38, R.drawable.peach_life_39, R.drawable.peach_life_40
    };

    /**
     * Forty ids; position p holds smiley_guy_(p+1).
     */
    private int[] smileyGuyEmojis = {
            R.drawable.smiley_guy_1, R.drawable.smiley_guy_2, R.drawable.smiley_guy_3, R.drawable.smiley_guy_4, R.drawable.smiley_guy_5, R.drawable.smiley_guy_6, R.drawable.smiley_guy_7, R.drawable.smiley_guy_8, R.drawable.smiley_guy_9, R.drawable.smiley_guy_10,
            R.drawable.smiley_guy_11, R.drawable.smiley_guy_12, R.drawable.smiley_guy_13, R.drawable.smiley_guy_14, R.drawable.smiley_guy_15, R.drawable.smiley_guy_16, R.drawable.smiley_guy_17, R.drawable.smiley_guy_18, R.drawable.smiley_guy_19, R.drawable.smiley_guy_20,
            R.drawable.smiley_guy_21, R.drawable.smiley_guy_22, R.drawable.smiley_guy_23, R.drawable.smiley_guy_24, R.drawable.smiley_guy_25, R.drawable.smiley_guy_26, R.drawable.smiley_guy_27, R.drawable.smiley_guy_28, R.drawable.smiley_guy_29, R.drawable.smiley_guy_30,
            R.drawable.smiley_guy_31, R.drawable.smiley_guy_32, R.drawable.smiley_guy_33, R.drawable.smiley_guy_34, R.drawable.smiley_guy_35, R.drawable.smiley_guy_36, R.drawable.smiley_guy_37, R.drawable.smiley_guy_38, R.drawable.smiley_guy_39, R.drawable.smiley_guy_40
    };

    /**
     * Forty-one ids, the longest list: getCount is 41 and getItem(40) returns
     * R.drawable.spring_fling_41.
     */
    private int[] springFlingEmojis = {
            R.drawable.spring_fling_1, R.drawable.spring_fling_2, R.drawable.spring_fling_3, R.drawable.spring_fling_4, R.drawable.spring_fling_5, R.drawable.spring_fling_6, R.drawable.spring_fling_7, R.drawable.spring_fling_8, R.drawable.spring_fling_9, R.drawable.spring_fling_10,
            R.drawable.spring_fling_11, R.drawable.spring_fling_12, R.drawable.spring_fling_13, R.drawable.spring_fling_14, R.drawable.spring_fling_15, R.drawable.spring_fling_16, R.drawable.spring_fling_17, R.drawable.spring_fling_18, R.drawable.spring_fling_19, R.drawable.spring_fling_20,
            R.drawable.spring_fling_21, R.drawable.spring_fling_22, R.drawable.spring_fling_23, R.drawable.spring_fling_24, R.drawable.spring_fling_25, R.drawable.spring_fling_26, R.drawable.spring_fling_27, R.drawable.spring_fling_28, R.drawable.spring_fling_29, R.drawable.spring_fling_30,
            R.drawable.spring_fling_31, R.drawable.spring_fling_32, R.drawable.spring_fling_33, R.drawable.spring_fling_34, R.drawable.spring_fling_35, R.drawable.spring_fling_36, R.drawable.spring_fling_37, R.drawable.spring_fling_38, R.drawable.spring_fling_39, R.drawable.spring_fling_40, R.drawable.spring_fling_41
    };

    /**
     * Forty ids; position p holds summer_fun_(p+1).
     */
    private int[] summerFunEmojis = {
            R.drawable.summer_fun_1, R.drawable.summer_fun_2, R.drawable.summer_fun_3, R.drawable.summer_fun_4, R.drawable.summer_fun_5, R.drawable.summer_fun_6, R.drawable.summer_fun_7, R.drawable.summer_fun_8, R.drawable.summer_fun_9, R.drawable.summer_fun_10,
            R.drawable.summer_fun_11, R.drawable.summer_fun_12, R.drawable.summer_fun_13, R.drawable.summer_fun_14, R.drawable.summer_fun_15, R.drawable.summer_fun_16, R.drawable.summer_fun_17, R.drawable.summer_fun_18, R.drawable.summer_fun_19, R.drawable.summer_fun_20,
            R.drawable.summer_fun_21, R.drawable.summer_fun_22, R.drawable.summer_fun_23, R.drawable.summer_fun_24, R.drawable.summer_fun_25, R.drawable.summer_fun_26, R.drawable.summer_fun_27, R.drawable.summer_fun_28, R.drawable.summer_fun_29, R.drawable.summer_fun_30,
            R.drawable.summer_fun_31, R.drawable.summer_fun_32, R.drawable.summer_fun_33, R.drawable.summer_fun_34, R.drawable.summer_fun_35, R.drawable.summer_fun_36, R.drawable.summer_fun_37, R.drawable.summer_fun_38, R.drawable.summer_fun_39, R.drawable.summer_fun_40
    };

    /**
     * Forty ids; position p holds sweet_sassy_(p+1).
     */
    private int[] sweetSassyEmojis = {
            R.drawable.sweet_sassy_1, R.drawable.sweet_sassy_2, R.drawable.sweet_sassy_3, R.drawable.sweet_sassy_4, R.drawable.sweet_sassy_5, R.drawable.sweet_sassy_6, R.drawable.sweet_sassy_7, R.drawable.sweet_sassy_8, R.drawable.sweet_sassy_9, R.drawable.sweet_sassy_10,
            R.drawable.sweet_sassy_11, R.drawable.sweet_sassy_12, R.drawable.sweet_sassy_13, R.drawable.sweet_sassy_14, R.drawable.sweet_sassy_15, R.drawable.sweet_sassy_16, R.drawable.sweet_sassy_17, R.drawable.sweet_sassy_18, R.drawable.sweet_sassy_19, R.drawable.sweet_sassy_20,
            R.drawable.sweet_sassy_21, R.drawable.sweet_sassy_22, R.drawable.sweet_sassy_23, R.drawable.sweet_sassy_24, R.drawable.sweet_sassy_25, R.drawable.sweet_sassy_26, R.drawable.sweet_sassy_27, R.drawable.sweet_sassy_28, R.drawable.sweet_sassy_29, R.drawable.sweet_sassy_30,
            R.drawable.sweet_sassy_31, R.drawable.sweet_sassy_32, R.drawable.sweet_sassy_33, R.drawable.sweet_sassy_34, R.drawable.sweet_sassy_35, R.drawable.sweet_sassy_36, R.drawable.sweet_sassy_37, R.drawable.sweet_sassy_38, R.drawable.sweet_sassy_39, R.drawable.sweet_sassy_40
    };

    /**
     * Thirty-nine ids, so positions run 0 to 38.
     */
    private int[] unicornEmojis = {
            R.drawable.unicorn_1, R.drawable.unicorn_2, R.drawable.unicorn_3, R.drawable.unicorn_4, R.drawable.unicorn_5, R.drawable.unicorn_6, R.drawable.unicorn_7, R.drawable.unicorn_8, R.drawable.unicorn_9, R.drawable.unicorn_10,
            R.drawable.unicorn_11, R.drawable.unicorn_12, R.drawable.unicorn_13, R.drawable.unicorn_14, R.drawable.unicorn_15, R.drawable.unicorn_16, R.drawable.unicorn_17, R.drawable.unicorn_18, R.drawable.unicorn_19, R.drawable.unicorn_20,
            R.drawable.unicorn_21, R.drawable.unicorn_22, R.drawable.unicorn_23, R.drawable.unicorn_24, R.drawable.unicorn_25, R.drawable.unicorn_26, R.drawable.unicorn_27, R.drawable.unicorn_28, R.drawable.unicorn_29, R.drawable.unicorn_30,
            R.drawable.unicorn_31, R.drawable.unicorn_32, R.drawable.unicorn_33, R.drawable.unicorn_34, R.drawable.unicorn_35, R.drawable.unicorn_36, R.drawable.unicorn_37, R.drawable.unicorn_38, R.drawable.unicorn_39
    };

    /**
     * Thirty-nine ids, ending at winter_joy_39 in position 38.
     */
    private int[] winterJoyEmojis = {
            R.drawable.winter_joy_1, R.drawable.winter_joy_2, R.drawable.winter_joy_3, R.drawable.winter_joy_4, R.drawable.winter_joy_5, R.drawable.winter_joy_6, R.drawable.winter_joy_7, R.drawable.winter_joy_8, R.drawable.winter_joy_9, R.drawable.winter_joy_10,
            R.drawable.winter_joy_11, R.drawable.winter_joy_12, R.drawable.winter_joy_13, R.drawable.winter_joy_14, R.drawable.winter_joy_15, R.drawable.winter_joy_16, R.drawable.winter_joy_17, R.drawable.winter_joy_18, R.drawable.winter_joy_19, R.drawable.winter_joy_20,
            R.drawable.winter_joy_21, R.drawable.winter_joy_22, R.drawable.winter_joy_23, R.drawable.winter_joy_24, R.drawable.winter_joy_25, R.drawable.winter_joy_26, R.drawable.winter_joy_27, R.drawable.winter_joy_28, R.drawable.winter_joy_29, R.drawable.winter_joy_30,
            R.drawable.winter_joy_31, R.drawable.winter_joy_32, R.drawable.winter_joy_33, R.drawable.winter_joy_34, R.drawable.winter_joy_35, R.drawable.winter_joy_36, R.drawable.winter_joy_37, R.drawable.winter_joy_38, R.drawable.winter_joy_39
    };

    /**
     * Forty ids; this is the only list whose items getView passes to the MediaImageLoader instead
     * of setting them on the ImageView directly.
     */
    private int[] animatedEmojis = {
            R.drawable.animated_emoji_1, R.drawable.animated_emoji_2, R.drawable.animated_emoji_3, R.drawable.animated_emoji_4, R.drawable.animated_emoji_5, R.drawable.animated_emoji_6, R.drawable.animated_emoji_7, R.drawable.animated_emoji_8, R.drawable.animated_emoji_9, R.drawable.animated_emoji_10,
            R.drawable.animated_emoji_11, R.drawable.animated_emoji_12, R.drawable.animated_emoji_13, R.drawable.animated_emoji_14, R.drawable.animated_emoji_15, R.drawable.animated_emoji_16, R.drawable.animated_emoji_17, R.drawable.animated_emoji_18, R.drawable.animated_emoji_19, R.drawable.animated_emoji_20,
            R.drawable.animated_emoji_21, R.drawable.animated_emoji_22, R.drawable.animated_emoji_23, R.drawable.animated_emoji_24, R.drawable.animated_emoji_25, R.drawable.animated_emoji_26, R.drawable.animated_emoji_27, R.drawable.animated_emoji_28, R.drawable.animated_emoji_29, R.drawable.animated_emoji_30,
            R.drawable.animated_emoji_31, R.drawable.animated_emoji_32, R.drawable.animated_emoji_33, R.drawable.animated_emoji_34, R.drawable.animated_emoji_35, R.drawable.animated_emoji_36, R.drawable.animated_emoji_37, R.drawable.animated_emoji_38, R.drawable.animated_emoji_39, R.drawable.animated_emoji_40
    };

    // Return the list of icons
    private int[] getIconsForStyle(String style) {
        // One list for each theme.
        switch (style) {
            // Each named case returns the field itself, not a new array, so repeated lookups for
            // the same style allocate nothing.
            case "avocado":
                return avocadoEmojis;
            case "eggplant":
                return eggplantEmojis;
            case "halloween":
                return halloweenEmojis;
            case "peach_life":
                return peachLifeEmojis;
            case "smiley_guy":
                return smileyGuyEmojis;
            case "spring_fling":
                return springFlingEmojis;
            case "summer_fun":
                return summerFunEmojis;
            case "sweet_sassy":
                return sweetSassyEmojis;
            case "unicorn":
                return unicornEmojis;
            case "winter_joy":
                return winterJoyEmojis;
            // This key is also tested by name in getView; renaming it here without changing
            // getView would send animated items down the plain setImageResource path.
            case "animated_emojis":
                return animatedEmojis;
            // The "animal" key is matched but has no ids, so it gives a count of 0, the same
            // result as an unknown key.
            case "animal":
                return new int[]{ };
        }
        // Fallback for any unmatched style: a new empty array, so getCount is 0 and the grid asks
        // for no items; getItem on such a style throws ArrayIndexOutOfBoundsException for any
        // position.
        return new int[]{ };
    }

    /**
     * Narrows BaseAdapter's Object return type to Integer; the int from the array is autoboxed
     * here and unboxed again in getView.
     */
    @Override
    public Integer getItem(int position) {
        // Looks the array up again on each call, so position must lie in 0 to getCount()-1 for the
        // current style; anything else throws ArrayIndexOutOfBoundsException.
        return getIconsForStyle(style)[position];
    }

    /**
     * The grid uses this to decide how many positions to request; for example style "unicorn"
     * gives 39 and "animal" gives 0.
     */
    @Override
    public int getCount() {
        return getIconsForStyle(style).length;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id is not tied to a particular drawable and the
        // same id refers to a different image once style changes.
        return position;
    }

    /**
     * Only stores its arguments; style is not checked here, so an unknown value shows up later as
     * an empty grid and a null one as a NullPointerException on the first getCount.
     */
    public EmojiGridAdapter(Context ctx, MediaImageLoader listener, String style) {
        this.context = ctx;
        this.style = style;
        // listener may be null; getView then assigns no image.
        this.listener = listener;
    }

    /**
     * Loader used for animated items; it has no initializer, so the constructor's assignment is
     * its only value even though the declaration comes after the constructor.
     */
    private MediaImageLoader listener;

    /**
     * Called by the grid for each visible cell, with v either null or a view this method returned
     * earlier, offered for reuse.
     */
    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // Unboxes the Integer from getItem, so the same bounds rule on position applies here.
        int emoji = getItem(position);
        ImageView iv;

        if (v == null) {
            // Inflated against parent with attachToRoot false so the grid's layout params apply
            // while the grid itself adds the view; the cast requires the layout's root element to
            // be an ImageView.
            iv = (ImageView) LayoutInflater.from(context).inflate(R.layout.emoji_grid_item, parent, false);
        } else {
            // Views handed back for reuse were returned by this method, which only ever returns
            // ImageViews, so the cast matches what was produced.
            iv = (ImageView) v;
        }
        // Both image paths sit inside this check, so with no listener no image is assigned to the
        // view in this call.
        if (listener != null) {
            // Compared against the same literal used as a case key in getIconsForStyle; style is
            // non-null here because getItem has already switched on it.
            if(style.equals("animated_emojis")){
                // The resource id and the target view are passed to the loader, which decides how
                // the drawable reaches the view.
                listener.loadResource(emoji, iv);
            } else {
                // Non-animated styles set the drawable directly, within this getView call.
                iv.setImageResource(emoji);
            }
        }
        // Returns the same instance whether new or recycled, so the grid can later pass it back as
        // v.
        return iv;
    }

}
