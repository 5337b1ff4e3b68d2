/*
 * Animator listener that reacts only to an animation's end, calling
 * ChatFloatingActivity.handleAnimationEnd for its activity when the travelled distance is small.
 */
package com.prirara.chat.sms.presentation.chat.floatingactivity;

import android.animation.Animator;

class AnimationEndListener implements Animator.AnimatorListener {

    final int startValue;
    final int endValue;
    final int threshold;
    final ChatFloatingActivity activity;

    AnimationEndListener(ChatFloatingActivity activity, int startValue, int endValue, int threshold) {
        this.activity = activity;
        this.startValue = startValue;
        this.endValue = endValue;
        this.threshold = threshold;
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Fires when start minus end is below threshold: start 300, end 100, threshold 250 gives
        // 200 and triggers; start 500 gives 400 and does not.
        if((startValue - endValue) < threshold) {
            ChatFloatingActivity.handleAnimationEnd(activity);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
