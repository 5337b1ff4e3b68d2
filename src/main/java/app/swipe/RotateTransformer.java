package app.swipe;

import android.view.View;

/**
 * Pages turn about their bottom centre as they move: -15 degrees at position -1, 15 at 1.
 */
class RotateTransformer extends BasePageTransformer {

    @Override
    protected void applyTransformation(View view, float position) {
        view.setPivotX(view.getWidth() * 0.5f);
        view.setPivotY(view.getHeight());
        view.setRotation(15f * position);
    }
}
