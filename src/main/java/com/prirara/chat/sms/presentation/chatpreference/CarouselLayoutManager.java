/*
 * Lays out items in a line and, in horizontal orientation, rescales every visible child after each
 * horizontal scroll and each layout pass, so children near the middle look larger. Layout reuses
 * the scroll path with a zero distance.
 */
package com.prirara.chat.sms.presentation.chatpreference;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class CarouselLayoutManager extends LinearLayoutManager {

    /**
     * The one-argument LinearLayoutManager constructor starts in vertical orientation, where no
     * scaling happens.
     */
    protected CarouselLayoutManager() {
        super(null);
    }

    // In horizontal orientation, shrinks each child the further it is from the centre.
    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getOrientation() == 0) {
            int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
            float mid = getWidth() / 2.0f;
            float d0 = 0.0f;
            float d1 = mid * 0.75f;
            float s0 = 1.0f;
            float s1 = 0.75f;

            for (int i = 0; i < getChildCount(); ++i) {
                View child = getChildAt(i);
                float childMid = (getDecoratedLeft(child) + getDecoratedRight(child)) / 2.0f;
                float d = Math.min(d1, Math.abs(mid - childMid));
                // Scale falls linearly from 1.0 at the centre to 0.75 at d1 and beyond: a width of
                // 1000 gives d1 375, so a child centred at 700 gets 1 - 0.25 × 200 / 375 ≈ 0.87.
                float scale = s0 + (s1 - s0) * (d - d0) / (d1 - d0);
                child.setScaleX(scale);
                child.setScaleY(scale);
            }
            return scrolled;
        } else {
            return 0;
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        scrollHorizontallyBy(0, recycler, state);
    }
}
