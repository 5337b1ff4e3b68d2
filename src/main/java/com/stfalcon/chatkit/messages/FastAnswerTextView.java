/*
 * Text view that catches exceptions thrown by the framework while invalidating drawables,
 * aggregating visibility or changing visibility. It logs a debug line instead of letting them
 * crash the app.
 */
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.utils.Logger;

public class FastAnswerTextView extends AppCompatTextView {
    public FastAnswerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
        // Only Exception subclasses are caught. Errors still propagate, and after a caught
        // exception the invalidation is simply abandoned.
        try {
            super.invalidateDrawable(drawable);
        } catch (Exception e) {
            Logger.logDebug("FastAnswerTextView", "invalidateDrawable: Good news: Caught path must be convex");
        }
    }

    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        try {
            super.onVisibilityAggregated(isVisible);
        } catch (Exception e) {
            Logger.logDebug("FastAnswerTextView", "onVisibilityAggregated: Good news: Caught path must be convex");
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // The exception is only logged, so the view's visibility may not reflect the requested
        // value afterwards.
        try {
            super.setVisibility(visibility);
        } catch (Exception e) {
            Logger.logDebug("FastAnswerTextView", "setVisibility: Good news: Caught path must be convex");
        }
    }

}
