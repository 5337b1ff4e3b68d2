/*
 * Small replacement for the bottom tab strip library (me.majiajie:pager-bottom-tab-strip, not
 * served): a row of equal text tabs; tapping one selects it, shows it in the selected colour and
 * tells the listener its index.
 */
package me.majiajie.pagerbottomtabstrip;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PageNavigationView extends LinearLayout {

    public interface OnTabSelectedListener {
        void onTabSelected(int index);
    }

    private static final int UNSELECTED_COLOR = Color.GRAY;

    private OnTabSelectedListener listener;
    private int selectedColor = Color.BLACK;
    private int selected = -1;

    public PageNavigationView(Context context) {
        this(context, null);
    }

    public PageNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void addTab(CharSequence title) {
        final int index = getChildCount();
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setTextColor(UNSELECTED_COLOR);
        tab.setOnClickListener(v -> selectTab(index));
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        if (selected >= 0) {
            ((TextView) getChildAt(selected)).setTextColor(color);
        }
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    public void selectTab(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == index ? selectedColor : UNSELECTED_COLOR);
        }
        selected = index;
        if (listener != null) {
            listener.onTabSelected(index);
        }
    }
}
