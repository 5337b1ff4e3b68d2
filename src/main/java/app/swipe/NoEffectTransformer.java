package app.swipe;

import android.view.View;

/**
 * Pages are never translated or transformed; only the base alpha and enabled state apply.
 */
class NoEffectTransformer extends BasePageTransformer {

    @Override
    public boolean keepsPosition() {
        return true;
    }

    @Override
    protected void applyTransformation(View view, float position) {
        // No transformation is applied for this effect.
    }
}
