package com.prirara.chat.sms.presentation.chat.mainactivity;

import android.graphics.Point;
import android.view.Gravity;
import android.widget.PopupMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.utils.SimInfo;

/**
 * Lets the user pick the SIM that the chat sends with, from a menu shown at a point of the
 * screen (above the send button). The pick becomes the thread's subscription.
 */
class SimPicker {

    void show(ChatActivity activity, SimInfo[] sims, Point point) {
        ViewGroup root = activity.findViewById(android.R.id.content);
        View anchor = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(1, 1, Gravity.TOP | Gravity.START);
        int[] origin = new int[2];
        root.getLocationOnScreen(origin);
        params.leftMargin = point.x - origin[0];
        params.topMargin = point.y - origin[1];
        root.addView(anchor, params);
        PopupMenu menu = new PopupMenu(activity, anchor);
        for (int i = 0; i < sims.length; i++) {
            String name = sims[i].getName() != null ? sims[i].getName() : sims[i].getCarrierName();
            menu.getMenu().add(0, i, i, name);
        }
        menu.setOnMenuItemClickListener(item -> {
            activity.selectSubscription(String.valueOf(sims[item.getItemId()].getSubscriptionId()));
            return true;
        });
        menu.setOnDismissListener(m -> root.removeView(anchor));
        menu.show();
    }
}
