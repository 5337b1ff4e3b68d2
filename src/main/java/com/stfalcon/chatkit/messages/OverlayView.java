/*
 * A plain View that wraps three framework callbacks, invalidateDrawable, onVisibilityAggregated
 * and setVisibility, so any exception they throw is caught and written to the debug log instead of
 * propagating.
 */
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import app.utils.Logger;

public class OverlayView extends View {

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void invalidateDrawable(Drawable what) {
        // Each catch logs under the tag OverlayView with the method's name and returns normally,
        // so the caller sees no failure.
        try {
            super.invalidateDrawable(what);
        } catch (final Exception ex) {
            Logger.logDebug("OverlayView", "invalidateDrawable: Good news: Caught path must be convex");
        }
    }

    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        try {
            super.onVisibilityAggregated(isVisible);
        } catch (final Exception ex) {
            Logger.logDebug("OverlayView", "onVisibilityAggregated: Good news: Caught path must be convex");
        }
    }

    @Override
    public void setVisibility(int visibility) {
        try {
            super.setVisibility(visibility);
        } catch (final Exception ex) {
            Logger.logDebug("OverlayView", "setVisibility: Good news: Caught path must be convex");
        }

    }

}
