/*
 * A RecyclerView that passes each touch event to an optional extra listener after handling it
 * itself. Each layout request is also followed by a single layout pass posted to the view.
 * layoutRequested is the shared flag: it is set when a pass is posted and cleared when that pass
 * runs.
 */
package com.prirara.chat.sms.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class FixedRecyclerView extends RecyclerView
{
    private TouchEventListener touchListener;
    /**
     * True while a posted layout pass is waiting to run.
     */
    protected boolean layoutRequested = false;

    public FixedRecyclerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec)
    {
        // The raw measure specs are set as the size first; super.onMeasure then runs with the same
        // specs.
        setMeasuredDimension(widthSpec, heightSpec);
        super.onMeasure(widthSpec, heightSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e)
    {
        boolean result = super.onTouchEvent(e);
        // The listener sees the event after the RecyclerView has handled it, and it cannot change
        // the returned result.
        if(touchListener != null) touchListener.onTouchEvent(e);
        return result;
    }

    /**
     * Collapses repeated requestLayout calls into a single posted layout pass.
     **/
    @Override
    public void requestLayout()
    {
        super.requestLayout();

        // Requests made before the posted pass runs post nothing further.
        if(!layoutRequested)
        {
            layoutRequested = true;
            post(new Runnable()
            {
                @Override
                public void run()
                {
                    // The flag is cleared before laying out, so a request made during this pass
                    // posts a new one.
                    layoutRequested = false;
                    layout(getLeft(), getTop(), getRight(), getBottom());
                    // onLayout is called directly with changed set to false, right after layout at
                    // the current bounds.
                    onLayout(false, getLeft(), getTop(), getRight(), getBottom());
                }
            });
        }
    }

    public void setCustomOnTouchListener(TouchEventListener touchListener)
    {
        this.touchListener = touchListener;
    }

    public interface TouchEventListener
    {
        void onTouchEvent(MotionEvent event);
    }
}
