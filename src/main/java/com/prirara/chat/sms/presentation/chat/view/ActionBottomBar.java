/*
 * A bottom bar of six ripple buttons that turns their clicks into Listener callbacks, chosen by
 * the ids the constructor gives their child views. The field names do not follow the binding
 * names; for example, secondButton is binding.sixthRipple. setVisibleButtons shows or hides three
 * of the buttons from a bit mask, then expands the bar. collapse shrinks it to zero. Both run a
 * 100 ms height animation, and every listener is told at its end whether the bar is now shown or
 * hidden.
 */
package com.prirara.chat.sms.presentation.chat.view;

import ui.binding.RippleGridBinding;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.balysv.materialripple.MaterialRippleLayout;
import com.prirara.chat.sms.R;

import java.util.ArrayList;

public class ActionBottomBar extends RelativeLayout implements View.OnClickListener {

    /**
     * Adding the same listener twice makes it receive each event twice; this class offers no way
     * to remove a listener.
     */
    private final ArrayList<Listener> listeners = new ArrayList<>();
    private int bottomBarHeight;
    private RippleGridBinding binding;
    private MaterialRippleLayout firstButton;
    private MaterialRippleLayout secondButton;
    private MaterialRippleLayout thirdButton;
    private MaterialRippleLayout fourthButton;
    private MaterialRippleLayout fifthButton;
    private MaterialRippleLayout sixthButton;

    public ActionBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        binding = RippleGridBinding.inflate(LayoutInflater.from(context), this);

        firstButton = binding.firstRipple;
        secondButton = binding.sixthRipple;
        thirdButton = binding.secondRipple;
        fourthButton = binding.fifthRipple;
        fifthButton = binding.thirdRipple;
        sixthButton = binding.fourthRipple;

        firstButton.setOnClickListener(this);
        fifthButton.setOnClickListener(this);
        thirdButton.setOnClickListener(this);
        secondButton.setOnClickListener(this);
        fourthButton.setOnClickListener(this);
        sixthButton.setOnClickListener(this);
        // A ripple hands its clicks to its icon; onClick tells the icons apart by these ids (the
        // layout's own ids name the icons: close, share, copy, forward, delete, edit).
        firstButton.getChildView().setId(R.id.gallery_ripple);
        secondButton.getChildView().setId(R.id.icon_gps);
        thirdButton.getChildView().setId(R.id.icon_camera);
        fourthButton.getChildView().setId(R.id.icon_attach);
        fifthButton.getChildView().setId(R.id.icon_mic);
        sixthButton.getChildView().setId(R.id.icon_emoji);

        // getDimension returns pixels as a float, and the cast truncates them.
        bottomBarHeight = (int) getResources().getDimension(R.dimen.actionBottomBarHeight);
    }

    private void animateHeight(int targetHeight, final boolean shown) {
        // The animation starts from the current measured height, so a new call resumes from
        // wherever the bar is.
        ValueAnimator va = ValueAnimator.ofInt(getMeasuredHeight(), targetHeight);
        va.addUpdateListener(this::applyAnimatedHeight);
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                for (Listener listener : listeners) {
                    if (shown) listener.onBottomBarShown();
                    else listener.onBottomBarHidden();
                }
            }
        });
        va.setDuration(100);
        va.start();
    }

    private void applyAnimatedHeight(ValueAnimator animation) {
        int value = (Integer) animation.getAnimatedValue();
        // Needs layout params already set, meaning the bar has to be attached to a parent before
        // it animates.
        getLayoutParams().height = value;
        requestLayout();
    }

    public void collapse() {
        animateHeight(0, false);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /**
     * Only three bits are read: 0x04 for thirdButton (camera id), 0x02 for secondButton (gps id)
     * and 0x20 for sixthButton (emoji id). The other three buttons keep their visibility. For
     * example, 0x06 shows camera and gps and hides emoji, and the bar then expands.
     */
    public void setVisibleButtons(int buttons) {
        thirdButton.setVisibility((buttons & 0x04) != 0 ? VISIBLE : GONE);
        secondButton.setVisibility((buttons & 0x02) != 0 ? VISIBLE : GONE);
        sixthButton.setVisibility((buttons & 0x20) != 0 ? VISIBLE : GONE);
        animateHeight(bottomBarHeight, true);
    }

    @Override
    public final void onClick(View v) {
        for (Listener listener : listeners) {
            switch (v.getId()) {
                case R.id.gallery_ripple:
                    listener.onGalleryClick();
                    break;
                case R.id.icon_camera:
                    listener.onCameraClick();
                    break;
                case R.id.icon_mic:
                    listener.onMicClick();
                    break;
                case R.id.icon_emoji:
                    listener.onEmojiClick();
                    break;
                case R.id.icon_attach:
                    listener.onFileClick();
                    break;
                case R.id.icon_gps:
                    listener.onLocationClick();
                    break;
            }
        }
    }

    public interface Listener {
        void onGalleryClick();

        void onBottomBarHidden();

        void onBottomBarShown();

        void onCameraClick();

        void onEmojiClick();

        void onFileClick();

        void onLocationClick();

        void onMicClick();
    }
}
