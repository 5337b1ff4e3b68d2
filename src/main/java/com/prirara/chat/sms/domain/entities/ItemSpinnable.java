/*
 * Contract for list items that show an icon, title, subtitle and color.
 */
package com.prirara.chat.sms.domain.entities;

import android.graphics.drawable.Drawable;

public interface ItemSpinnable {
    public Drawable getIconDrawable();

    String getTitle();

    String getSubtitle();

    int getColor();
}
