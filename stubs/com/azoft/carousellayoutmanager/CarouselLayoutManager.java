/*
 * Small replacement for the carousel layout manager library (com.azoft.carousellayoutmanager, not
 * served): lays the items out in one row or column and, after each layout and scroll, asks the
 * PostLayoutListener for every child's transformation from the child's distance to the centre,
 * in item sizes (0 at the centre, negative before it), and applies it.
 */
package com.azoft.carousellayoutmanager;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Unlike the carousel library, which keeps the focused item at the centre with its neighbours
 * drawn around it, this lays children out flat from the start edge as LinearLayoutManager does, so
 * the first item's offset from the centre is usually not 0.
 */
public class CarouselLayoutManager extends LinearLayoutManager {
    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int VERTICAL = RecyclerView.VERTICAL;

    public interface PostLayoutListener {
        ItemTransformation transformChild(View child, float itemPositionToCenterDiff, int orientation);
    }

    private PostLayoutListener postLayoutListener;

    public CarouselLayoutManager(int orientation) {
        super(null, orientation, false);
    }

    public void setPostLayoutListener(PostLayoutListener postLayoutListener) {
        this.postLayoutListener = postLayoutListener;
        requestLayout();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        transformChildren();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        transformChildren();
        return scrolled;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        transformChildren();
        return scrolled;
    }

    private void transformChildren() {
        if (postLayoutListener == null) {
            return;
        }
        boolean vertical = getOrientation() == VERTICAL;
        float center = (vertical ? getHeight() : getWidth()) / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float size = vertical ? getDecoratedMeasuredHeight(child) : getDecoratedMeasuredWidth(child);
            float childCenter = vertical ? (getDecoratedTop(child) + getDecoratedBottom(child)) / 2f
                    : (getDecoratedLeft(child) + getDecoratedRight(child)) / 2f;
            float diff = size == 0 ? 0 : (childCenter - center) / size;
            ItemTransformation transformation = postLayoutListener.transformChild(child, diff, getOrientation());
            child.setScaleX(transformation.scaleX);
            child.setScaleY(transformation.scaleY);
            child.setTranslationX(transformation.translationX);
            child.setTranslationY(transformation.translationY);
        }
    }
}
