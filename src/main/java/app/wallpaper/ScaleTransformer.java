/*
 * Carousel post-layout hook that shrinks each item by its distance from the centre, then shifts it
 * by half the size it lost: along Y when orientation is 1, along X otherwise.
 */
package app.wallpaper;

import android.view.View;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;
import com.azoft.carousellayoutmanager.ItemTransformation;

public class ScaleTransformer implements CarouselLayoutManager.PostLayoutListener {

    @Override
    public ItemTransformation transformChild(View view, float position, int orientation) {
        // Scale is 0.9 to the power |position|, so 0.81 at position 2; a 100 px item there shifts
        // 9.5 px in the sign of position.
        final float scale = 0 == position ? 1 : (float) Math.pow(0.9, Math.abs(position));

        float translationX =  0.0f;
        float translationY = 0.0f;
        if (1 == orientation) {
            translationY = view.getMeasuredHeight() * (1 - scale) / 2f;
            translationY = Math.signum(position) * translationY;
        } else {
            translationX = view.getMeasuredWidth() * (1 - scale) / 2f;
            translationX = Math.signum(position) * translationX;
        }

        return new ItemTransformation(scale, scale, translationX, translationY);
    }
}
