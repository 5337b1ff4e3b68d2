/*
 * Builds a spinner item from string and drawable resource ids that are resolved once at
 * construction, and forwards clicks to an optional listener. The constructors differ in whether
 * they load an icon, attach a listener, or format a count into the title. getColor always returns
 * 0 and getSubtitle always returns null.
 */
package com.prirara.chat.sms.domain.entities;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;

public class SpinnerData implements ItemSpinnable {

    private String mTitle;
    private Drawable mDrawable;
    private View.OnClickListener mClickListener;

    public SpinnerData(Context context, int title) {
        mTitle = context.getString(title);
        mDrawable = null;
    }

    public SpinnerData(Context context, int title, int icon) {
        mTitle = context.getString(title);
        mDrawable = ContextCompat.getDrawable(context, icon);
    }

    public SpinnerData(Context context, int title, View.OnClickListener listener) {
        mTitle = context.getString(title);
        mDrawable = null;
        mClickListener = listener;
    }

    /**
     * The title resource is used as a format string, e.g. a resource "%d new" with amount 3 gives
     * "3 new", formatted in the default locale.
     */
    public SpinnerData(Context context, int amount, int title, int icon) {
        mTitle = String.format(context.getString(title), amount);
        mDrawable = ContextCompat.getDrawable(context, icon);
    }

    public SpinnerData(Context context, int amount, int title, int icon, View.OnClickListener listener) {
        mTitle = String.format(context.getString(title), amount);
        mDrawable = ContextCompat.getDrawable(context, icon);
        mClickListener = listener;
    }

    @Override
    public Drawable getIconDrawable() {
        return mDrawable;
    }

    @Override
    public int getColor() {
        return 0;
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    /**
     * Does nothing when the item was built by a constructor that takes no listener.
     */
    public void onClick(View v) {
        if (mClickListener != null) {
            mClickListener.onClick(v);
        }
    }
}
