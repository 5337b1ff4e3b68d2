/*
 * Gives ViewPager2 page transforms a fixed order: a shared reset with translation and fade, then
 * the subclass transform, then an optional extra hook. Subclasses adjust the shared step through
 * keepsPosition and isFadeEnabled.
 */
package app.swipe;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

public abstract class BasePageTransformer implements ViewPager2.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
        applyBaseEffects(view, position);
        applyTransformation(view, position);
        applyExtraEffects(view, position);
    }

    protected void applyExtraEffects(View view, float position) {
        // Inheriting classes can modify or add to this base behavior if needed
    }

    protected abstract void applyTransformation(View view, float position);

    protected boolean keepsPosition() {
        return false;
    }

    protected boolean isFadeEnabled() {
        return true;
    }

    /**
     * Clears rotation, scale, pivot and vertical translation first, so values left on a recycled
     * page by an earlier call do not carry over.
     */
    protected void applyBaseEffects(View view, float position) {
        float translateXOffset = view.getWidth();

        // Reset properties
        view.setRotationX(0f);
        view.setRotationY(0f);
        view.setRotation(0f);
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.setPivotX(0f);
        view.setPivotY(0f);
        view.setTranslationY(0f);

        // Translate based on position
        view.setTranslationX(keepsPosition() ? 0 : -translateXOffset * position);

        if (isFadeEnabled()) {
            // Only pages strictly between -1 and 1 stay visible.
            boolean isOffScreen = position <= -1f || position >= 1f;
            view.setAlpha(isOffScreen ? 0f : 1f);
            view.setEnabled(false);
        } else {
            view.setEnabled(true);
            view.setAlpha(1f);
        }
    }
}
