/*
 * Small replacement for the discrete scroll view library (com.yarolegovich:discrete-scrollview,
 * not served): a RecyclerView whose scrolling settles with the item nearest the centre centred.
 */
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

public class CarousalRecyclerView extends RecyclerView {

    public CarousalRecyclerView(Context context) {
        this(context, null);
    }

    public CarousalRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        new LinearSnapHelper().attachToRecyclerView(this);
    }
}
