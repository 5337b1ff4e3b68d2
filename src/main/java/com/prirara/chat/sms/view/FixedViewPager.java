/*
 * A ViewPager whose touch handlers drop events that have a negative action index. An
 * IllegalArgumentException from the base class is turned into a plain false result.
 */
package com.prirara.chat.sms.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class FixedViewPager extends ViewPager
{
    public FixedViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Ignores touch events with an invalid pointer index and swallows the
     * IllegalArgumentException ViewPager may throw for them.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        try
        {
            // false here means the pager does not intercept, so the event stays with the child.
            if(ev.getActionIndex() < 0) return false;
            return super.onInterceptTouchEvent(ev);
        }
        catch(IllegalArgumentException e)
        {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        try
        {
            // The same guard for direct touch handling, where false means the event is not
            // consumed.
            if(ev.getActionIndex() < 0) return false;
            return super.onTouchEvent(ev);
        }
        catch(IllegalArgumentException e)
        {
            e.printStackTrace();
            return false;
        }
    }
}
