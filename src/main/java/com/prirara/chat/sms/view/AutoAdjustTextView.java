/*
 * Makes the text view only as wide as its widest laid-out line plus compound padding, while
 * keeping the height that the default measure chose.
 */
package com.prirara.chat.sms.view;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class AutoAdjustTextView extends AppCompatTextView
{
    public AutoAdjustTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Scans each line of the layout and returns the largest line width in pixels; a layout with no
     * lines yields 0.
     */
    private float getMaxLineWidth(Layout layout)
    {
        int lines = layout.getLineCount();
        float max = 0;
        for(int i = 0; i < lines; i++) if(layout.getLineWidth(i) > max) max = layout.getLineWidth(i);
        return max;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Layout layout = getLayout();
        if(layout != null)
        {
            // Ceil keeps a fractional width such as 120.3 from being cut to 120 by the int cast;
            // it becomes 121.
            int width = (int) Math.ceil(getMaxLineWidth(layout)) + getCompoundPaddingLeft() + getCompoundPaddingRight();
            int height = getMeasuredHeight();
            setMeasuredDimension(width, height);
        }
    }
}
