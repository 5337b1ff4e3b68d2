/*
 * Glide view target that sets a loaded drawable as the view's background instead of an image
 * source; onResourceReady passes each result on to showDrawable.
 */
package com.prirara.chat.sms.presentation.chat.mainactivity;

import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.view.ViewCompat;

class ChatActivity$DrawableTarget extends CustomViewTarget<View, Drawable> {
    final ChatActivity activity;

    ChatActivity$DrawableTarget(ChatActivity activity, View view) {
        super(view);
        this.activity = activity;
    }

    // Applies the loaded drawable to the target view.
    public void showDrawable(Drawable drawable, Transition transition) {
        // ViewCompat picks the background setter for the running API level, and the transition
        // argument is not played.
        ViewCompat.setBackground(view, drawable);
    }

    @Override
    protected void onResourceCleared(Drawable placeholder) {
    }

    @Override
    public void onResourceReady(Drawable resource, Transition transition) {
        this.showDrawable(resource, transition);
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {

    }
}
