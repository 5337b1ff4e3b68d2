// Stand-in for com.picker.gallery.utils.AnimationlessViewpager of the gallery-picker library the
// code was built with (not served by any registry): a ViewPager that changes pages without the
// scroll animation.
package com.picker.gallery.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class AnimationlessViewpager extends ViewPager {

    public AnimationlessViewpager(Context context) {
        super(context);
    }

    public AnimationlessViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item, false);
    }
}
