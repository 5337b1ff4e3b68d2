/*
 * A square grid cell with three icons. firstIcon shows an image loaded by Glide, secondIcon shows
 * a check badge, and thirdIcon shows a playable marker. The playable marker starts from the first
 * entry of ResourceIds.styleAttrs in the XML attributes (default false) and can change later
 * through setPlayable. The selected state swaps the check drawable and adds or clears an overlay
 * tint on the image. Both load methods cache in Glide's memory and disk caches and cross-fade the
 * result in.
 */
package com.prirara.chat.sms.presentation.chat.mainactivity.attachment.view;

import ui.binding.IconTripleBinding;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.prirara.chat.sms.R;

import app.analytics.ResourceIds;

public class AttachmentGridItemView extends FrameLayout {

    private RequestManager           requestManager;
    private IconTripleBinding binding;

    public AttachmentGridItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        binding = IconTripleBinding.inflate(LayoutInflater.from(context), this);

        requestManager = Glide.with(this);

        // The TypedArray is recycled in finally so it is released even if reading the attribute
        // throws.
        final TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, ResourceIds.styleAttrs,
                0, 0);
        boolean showPlayable = false;

        try {
            showPlayable = typedArray.getBoolean(0, false);
        } finally {
            typedArray.recycle();
        }

        binding.thirdIcon.setVisibility(showPlayable ? VISIBLE : GONE);
    }

    private void showSelectedIcon() {
        binding.secondIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_check_circle_24dp));
    }

    private void showUnselectedIcon() {
        binding.secondIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_check_black_24dp));
    }

    public void hideCheck() {
        binding.secondIcon.setVisibility(GONE);
    }

    /**
     * Resource images use CenterInside, so the whole drawable stays visible; URL images below use
     * CenterCrop to fill the cell.
     */
    public void loadResourceImage(Integer resourceId) {
        requestManager.load(resourceId)
                .transform(new CenterInside())
                .transition(new DrawableTransitionOptions().crossFade())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(binding.firstIcon);
    }

    public void loadUrlImage(String url) {
        requestManager.load(url)
                .transform(new CenterCrop())
                .transition(new DrawableTransitionOptions().crossFade())
                .diskCacheStrategy(DiskCacheStrategy.ALL)

                .into(binding.firstIcon);
    }

    /**
     * Runs when the selected state is dispatched, for example by setSelected. super passes the
     * state on to the children, and this override then updates the badge and the tint.
     */
    @Override
    public void dispatchSetSelected(boolean selected) {
        super.dispatchSetSelected(selected);

        if (selected) {
            showSelectedIcon();
            binding.firstIcon.setColorFilter(
                    ContextCompat.getColor(getContext(), R.color.item_overlay_tint_selected),
                    PorterDuff.Mode.OVERLAY);
        } else {
            showUnselectedIcon();
            binding.firstIcon.clearColorFilter();
        }
    }

    public void showCheck() {
        binding.secondIcon.setVisibility(VISIBLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed for both dimensions, and the width is then forced as the
        // height. A width spec of 120 px gives a 120×120 cell whatever height the parent offers.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, width);
    }

    public void setPlayable(boolean playable) {
        binding.thirdIcon.setVisibility(playable ? View.VISIBLE : View.GONE);
    }
}
