/*
 * Linear layout manager for the messenger list that runs its own slower smooth scroll and keeps
 * layout exceptions from propagating. When no scroll position is pending, smoothScrollToPosition
 * starts a custom LinearSmoothScroller; otherwise it defers to the superclass. onLayoutChildren
 * wraps the superclass layout pass and ends it quietly if it throws.
 */
package com.prirara.chat.sms.presentation.messenger;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import app.utils.Logger;

import com.stfalcon.chatkit.utils.ExtraSpaceLayoutManager;

public class MessengerLinearLayoutManager extends ExtraSpaceLayoutManager {
    public MessengerLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public MessengerLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // -1 means no scroll position is pending, so only then is the custom scroller used.
        if (getPendingScrollPosition() == -1) {
            RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                @Override
                public PointF computeScrollVectorForPosition(int position) {
                    return super.computeScrollVectorForPosition(position);
                }

                @Override
                protected float calculateSpeedPerPixel(DisplayMetrics its) {
                    // Milliseconds per pixel: at 400 dpi this is 0.25 ms, so 1000 pixels take
                    // about 250 ms. Each inch of screen therefore takes about 100 ms at any
                    // density.
                    return 100.0f / its.densityDpi;
                }
            };
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
            return;
        }
        super.smoothScrollToPosition(recyclerView, state, position);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // An IndexOutOfBoundsException is logged and any other exception is dropped, so the
            // layout pass ends without propagating the exception.
            Logger.logInfo("TAG", "IndexOutOfBoundsException in RecyclerView");
        } catch (Exception ignored) {
        }
    }
}
