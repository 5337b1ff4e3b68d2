/*
 * Extends ExtraLinearLayoutManager so that B2 returns a value set by the caller instead of the
 * superclass value. It also makes i1 print the stack trace of an IndexOutOfBoundsException rather
 * than throw it.
 */
package com.stfalcon.chatkit.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.ExtraLinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class WrapContentLinearLayoutManager extends ExtraLinearLayoutManager {

    /**
     * Defaults to 0 until setExtraLayoutSpace is called; B2 returns it unchanged and ignores
     * state.
     */
    private int extraLayoutSpace;

    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public WrapContentLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int B2(RecyclerView.State state) {
        return extraLayoutSpace;
    }

    public void setExtraLayoutSpace(int extraLayoutSpace) {
        this.extraLayoutSpace = extraLayoutSpace;
    }

    @Override
    public void i1(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Only IndexOutOfBoundsException is caught: its trace is printed and the call returns
        // normally, while other exceptions propagate.
        try {
            super.i1(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
