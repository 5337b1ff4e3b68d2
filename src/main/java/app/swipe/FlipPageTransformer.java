package app.swipe;

import android.view.View;

/**
 * Rotation is 90 times position, so position 0.5 gives 45 degrees and a page one step away is
 * edge-on.
 */
class FlipPageTransformer extends BasePageTransformer {

    @Override
    public boolean keepsPosition() {
        return true;
    }

    @Override
    protected void applyTransformation(View view, float position) {
        // Set pivot based on swipe direction
        view.setPivotX(position < 0 ? view.getWidth() : 0);
        view.setPivotY(view.getHeight() * 0.5f);

        // Apply Y-axis flip rotation
        view.setRotationY(90f * position);
    }
}
