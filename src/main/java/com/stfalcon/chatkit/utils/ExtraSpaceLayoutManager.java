/*
 * Extends ExtraLinearLayoutManager so that B2 and D2 both return half the device screen height in
 * pixels, read lazily from the display metrics and cached in one shared field. X1 always returns
 * false. Four overrides call the superclass and discard listed exceptions instead of letting them
 * propagate.
 */
package com.stfalcon.chatkit.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.ExtraLinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ExtraSpaceLayoutManager extends ExtraLinearLayoutManager {

    private View extraView;
    private int extraSpace;
    private int scrollOffset = 0;
    private int pendingOffset = 0;
    /**
     * Kept so the screen height can be read when B2 or D2 first runs.
     */
    private Context context;

    public ExtraSpaceLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        this.context = context;
    }

    public ExtraSpaceLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    @Override
    public boolean X1() {
        return false;
    }

    public void setExtraView(View view) {
        this.extraView = view;
    }

    @Override
    protected int B2(RecyclerView.State state) {
        // the space is computed once and cached
        if (extraSpace == 0) {
            // Cached after the first read; a zero height would be re-read on every call. Example:
            // a 2400-pixel-tall screen makes this return 1200.
            extraSpace = context.getResources().getDisplayMetrics().heightPixels;
        }
        return extraSpace / 2;
    }

    @Override
    protected final int D2() {
        // Shares the cache with B2, so whichever runs first fills extraSpace for both.
        if (extraSpace == 0) {
            extraSpace = context.getResources().getDisplayMetrics().heightPixels;
        }
        return extraSpace / 2;
    }

    @Override
    public void i1(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Index, state and argument exceptions from the superclass are dropped silently, so this
        // call returns normally with whatever work the superclass finished before throwing.
        try {
            super.i1(recycler, state);
        } catch (IndexOutOfBoundsException | IllegalStateException | IllegalArgumentException ignored) {
        }
    }

    @Override
    public void C1(int position) {
        // Only IllegalArgumentException is swallowed here and in the next two overrides; any other
        // exception still propagates.
        try {
            super.C1(position);
        } catch (IllegalArgumentException ignored) {
        }
    }

    @Override
    public void o(View view) {
        try {
            super.o(view);
        } catch (IllegalArgumentException ignored) {
        }
    }

    @Override
    public void z1(int position, RecyclerView.Recycler recycler) {
        try {
            super.z1(position, recycler);
        } catch (IllegalArgumentException ignored) {
        }
    }
}
