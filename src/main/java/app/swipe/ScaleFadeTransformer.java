/*
 * Keeps pages at or left of the current slot fixed; a page at a position in (0, 1] is held in
 * place while it fades and shrinks. Example: position 0.5 gives alpha 0.5 and scale 0.875.
 */
package app.swipe;

import android.view.View;

class ScaleFadeTransformer extends BasePageTransformer {

    @Override
    protected boolean keepsPosition() {
        return true;
    }

    @Override
    protected void applyTransformation(View view, float position) {
        if (position <= 0f) {
            view.setTranslationX(0f); // Keep current page in place
            view.setScaleX(1f);
            view.setScaleY(1f);
        } else if (position <= 1f) {
            float scaleDelta = 0.75f + (1f - Math.abs(position)) * 0.25f;

            view.setAlpha(1f - position); // Fade out as it exits
            view.setPivotY(view.getHeight() * 0.5f); // Center vertical scaling
            view.setTranslationX(view.getWidth() * -position); // Horizontal movement
            view.setScaleX(scaleDelta);
            view.setScaleY(scaleDelta);
        }
    }
}
