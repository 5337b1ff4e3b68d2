package com.prirara.chat.sms.presentation.chat.mainactivity;

import E1.d_2;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.view.P_2;

class ChatActivity$DrawableTarget extends d_2 {
    final ChatActivity activity;

    ChatActivity$DrawableTarget(ChatActivity activity, View view) {
        super(view);
        this.activity = activity;
    }

    // Applies the loaded drawable to the target view.
    public void showDrawable(Drawable drawable, F1.d_2 transition) {
        P_2.s0(r, drawable);
    }

    @Override
    protected void d(Drawable placeholder) {
    }

    @Override
    public void onResourceReady(Object resource, F1.d_2 transition) {
        // The cast assumes the load was for a Drawable; any other resource type throws
        // ClassCastException here.
        this.showDrawable((Drawable) resource, transition);
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {

    }
}
