/*
 * Extends the base message adapter so the primary list can show one ad row at adapter position 0,
 * with every message shifted down by one. A row comes from one of three held ads: a native ad
 * stored as admobAd, one stored as adxAd, or a contextual AdEntry that counts only while
 * contextualAdShown is set. getItemViewType picks the holder type, onCreateViewHolder inflates it,
 * and the two inner holders fill in text, icons, colours, sizes and touch handling. The display
 * callbacks post one task to the main thread that clears the old ads, stores the new one and
 * notifies the list. Delayed removal and restore run as Runnables on a main-looper Handler and
 * share the collapse, click and restore-block flags kept in the static AdManager.
 */
package com.prirara.chat.sms.presentation.messenger;


import imaging.ImageRequestOptions;


import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.ExtraLinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.ads.AdOptionsView;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.prirara.chat.sms.AndroidApplication;
import com.prirara.chat.sms.R;
import com.prirara.chat.sms.domain.entities.persistance.AdEntry;
import com.stfalcon.chatkit.utils.ShapeImageView;

import java.lang.ref.WeakReference;
import java.util.List;

import app.core.AdTracker;
import app.core.StringUtils;
import app.utils.ColorUtils;
import app.utils.Logger;


public class MessengerAdapter extends MessengerAdapterBase {

    /**
     * Created lazily by getMainHandler; scheduling and cancelling the remove and restore tasks
     * must go through this same instance, or removeCallbacks will not find the pending posts.
     */
    private Handler mainHandler;

    private AdEntry contextualAd;
    private NativeAd admobAd;
    private NativeAd adxAd;
    /**
     * Package-private flag; the contextual ad counts for the view type, the position shift and the
     * ad count only while this is true and contextualAd is also non-null.
     */
    boolean contextualAdShown;
    private RecyclerView recyclerView;
    /**
     * Item view of the holder at position 0, captured by measureAdRow and later resized by
     * collapseAdRow and restoreRowHeight, so it must be refreshed whenever the row is rebound.
     */
    private View adRowView;

    /**
     * savedHeight keeps the last non-zero layout height, and currentHeight is the height set now
     * (0 once collapsed); isAdRowVisible reads only currentHeight.
     */
    private int savedHeight;
    private int currentHeight;
    /**
     * Adapter position, ad row included, written by the scroll listener only when the layout
     * manager is an ExtraLinearLayoutManager; otherwise it stays at 0.
     */
    private int firstVisiblePosition;

    /**
     * Posted by scheduleRemoveAds. Showing a native ad removes any pending post first, so an old
     * timer cannot clear the ad that just arrived.
     */
    public Runnable removeAdsTask = () -> removeAdsNow();

    /**
     * Kept as a field so cancelRestoreAds can remove this exact instance; when it runs it only
     * hands restoreAdsNow to the presenter's main-thread queue.
     */
    private final Runnable restoreAdsTask = () -> {
        scheduleRestoreAds();
    };

    public MessengerAdapter(Context context, MessengerPresenter presenter, RequestManager requestManager, int color, int textSize) {
        super(context, presenter, requestManager, color, textSize);
    }

    /**
     * Unlike hasAnyAd and getAdCount, this counts a contextual ad even while contextualAdShown is
     * false and ignores whether the list is primary.
     */
    private boolean hasAd()
    {
        return contextualAd != null || admobAd != null || adxAd != null;
    }

    /**
     * Styles the ad label area from the adapter's color in three cases: color 0 or the default
     * color resource gives a neutral stroke, text and tint; a dark color gives a stroke blended
     * 10% toward black and one text resource; any other color gives a stroke blended 50% toward
     * white and a text colour chosen by saturation times value.
     */
    private void applyAdColors(View bgContainer, TextView textView, ImageView iconView) {
        GradientDrawable drawable = null;

        if (bgContainer.getBackground() instanceof GradientDrawable) {
            drawable = (GradientDrawable) bgContainer.getBackground();
            // mutate gives this view its own drawable state, so the setColor and setStroke calls
            // below do not change other views inflated from the same background resource.
            drawable.mutate();
        }

        if (color != 0 && color != ContextCompat.getColor(textView.getContext(), 2131100586)) {
            if (drawable != null) {
                if (ColorUtils.isColorBright(color, 223)) {
                    drawable.setColor(ContextCompat.getColor(bgContainer.getContext(), 2131099700));
                } else {
                    drawable.setColor(ContextCompat.getColor(bgContainer.getContext(), 2131099699));
                }
            }

            if (ColorUtils.isColorDark(color)) {
                if (drawable != null) {
                    // blendARGB mixes each ARGB channel linearly, here 90% of the theme color and
                    // 10% black, for a border a little darker than the fill.
                    int strokeColor = androidx.core.graphics.ColorUtils.blendARGB(color, Color.BLACK, 0.1f);
                    int strokeWidth = (int) StringUtils.dpToPx(bgContainer.getContext(), 1f);
                    drawable.setStroke(strokeWidth, strokeColor);
                }

                textView.setTextColor(ContextCompat.getColor(textView.getContext(), 2131099746));

                if (iconView != null) {
                    try {
                        ImageViewCompat.setImageTintList(iconView, ColorStateList.valueOf(ContextCompat.getColor(iconView.getContext(), 2131099746)));
                    } catch (Exception e) {}
                }
            } else {
                if (drawable != null) {
                    int strokeColor;
                    // The stroke is 1 dp, converted to pixels and truncated to an int.
                    int strokeWidth = (int) StringUtils.dpToPx(bgContainer.getContext(), 1f);

                    // Half-way blend toward white; for 0xFFCCCCCC each channel becomes (204+255)/2
                    // = 229.5, truncated to 229, giving 0xFFE5E5E5.
                    strokeColor = androidx.core.graphics.ColorUtils.blendARGB(color, Color.WHITE, 0.5f);
                    drawable.setStroke(strokeWidth, strokeColor);
                }

                float[] hsv = new float[3];
                Color.colorToHSV(color, hsv);
                // Saturation times value stands for how vivid the color is; for example s = 0.9
                // and v = 0.95 give 0.855, which is above 0.81, so the text and icon switch to
                // LTGRAY.
                float liveness = hsv[1] * hsv[2];

                if (liveness <= 0.81) {
                    textView.setTextColor(ContextCompat.getColor(textView.getContext(), 2131099747));

                    if (iconView != null) {
                        try {
                            ImageViewCompat.setImageTintList(iconView, ColorStateList.valueOf(ContextCompat.getColor(iconView.getContext(), 2131099747)));
                        } catch (Exception e) {}
                    }
                } else {
                    textView.setTextColor(Color.LTGRAY);

                    if (iconView != null) {
                        try {
                            ImageViewCompat.setImageTintList(iconView, ColorStateList.valueOf(Color.LTGRAY));
                        } catch (Exception e) {}
                    }
                }
            }
        } else {
            // Neutral branch: with no custom theme color the label keeps the layout's fill, and
            // only its stroke, text and icon tint are set from fixed color resources.
            if (drawable != null) {
                int strokeColor;
                int strokeWidth = (int) StringUtils.dpToPx(bgContainer.getContext(), 1f);
                strokeColor = ContextCompat.getColor(bgContainer.getContext(), 2131100592);

                drawable.setStroke(strokeWidth, strokeColor);
            }

            textView.setTextColor(ContextCompat.getColor(textView.getContext(), 2131099811));

            if (iconView != null) {

                try {
                    ImageViewCompat.setImageTintList(iconView, ColorStateList.valueOf(ContextCompat.getColor(iconView.getContext(), 2131099811)));
                } catch (Exception e) {}
            }
        }
    }

    /**
     * Makes row 0 appear or refresh, then rebinds every later row, because adjustPosition shifts
     * each message index once an ad is present. For the first ad the row is inserted; for a
     * replacement it is only changed.
     */
    private void refreshAdRow(boolean isFirstAd) {
        presenter.beginUpdate();

        if (isFirstAd) {
            notifyItemInserted(0);
            // Range starts after the ad row; with 11 items, an ad plus 10 messages, positions 1 to
            // 10 are rebound.
            notifyItemRangeChanged(1, getItemCount() - 1);
            presenter.onOpenAdSettings();
        } else {
            notifyItemChanged(0);
            notifyItemRangeChanged(1, getItemCount() - 1);
        }

        // Handed to the presenter rather than called now, because findViewHolderForAdapterPosition
        // can give the new row only after the RecyclerView has applied the change.
        presenter.postToMainThread(() -> measureAdRow());
    }

    /**
     * A Handler on the main Looper runs posted tasks on the UI thread whatever thread schedules
     * them; one instance is reused so cancellation matches earlier posts.
     */
    private Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }

        return mainHandler;
    }

    /**
     * Shrinks the ad row to height 0 without touching savedHeight, so restoreRowHeight can bring
     * it back; it does nothing when no ad sits at position 0, when no row view has been captured
     * yet, or when the row is already collapsed.
     */
    private void collapseAdRow() {
        if (isAdAtTop() && adRowView != null && adRowView.getLayoutParams() != null) {
            ViewGroup.LayoutParams params = adRowView.getLayoutParams();

            if (params != null && params.height != 0) {
                int currentHeight = 0;
                params.height = currentHeight;
                this.currentHeight = currentHeight;
                adRowView.setLayoutParams(params);
            }
        }
    }

    /**
     * Captures the current ad row view and its height for later collapse and restore. It returns
     * quietly when there is no ad at position 0, no attached RecyclerView, or no laid-out holder
     * yet.
     */
    private void measureAdRow() {
        if (!isAdAtTop() || recyclerView == null) {
            return;
        }

        RecyclerView.ViewHolder adHolder = recyclerView.findViewHolderForAdapterPosition(0);

        if (adHolder == null) {
            return;
        }

        adRowView = adHolder.itemView;

        if (adRowView == null || adRowView.getLayoutParams() == null) {
            return;
        }

        ViewGroup.LayoutParams originalParams = adRowView.getLayoutParams();

        // Remember the row's measured height so it can be restored after collapsing
        if (originalParams != null && originalParams.height != 0) {
            // A WRAP_CONTENT row has params.height -2, which is non-zero, so -2 is saved and a
            // restore puts back wrap_content rather than a fixed size.
            savedHeight = originalParams.height;
            currentHeight = originalParams.height;
        }
    }

    /**
     * Runs inside the task posted by onGoogleAdxAdDisplayed, after clearAds, so only this ad is
     * held when refreshAdRow notifies the list; the display is then reported under the AdX source
     * name.
     */
    private void showAdxAd(NativeAd ad, boolean isFirstAd) {
        try {
            // Cancels a pending delayed removal first; otherwise removeAdsTask could fire after
            // this ad is stored and clear it.
            getMainHandler().removeCallbacks(removeAdsTask);
            adxAd = ad;

            refreshAdRow(isFirstAd);

            AdTracker.onAdDisplay(context, "googleadx");
        } catch (Exception e) {}
    }

    private void showAdmobAd(NativeAd ad, boolean isFirstAd) {
        try {
            getMainHandler().removeCallbacks(removeAdsTask);
            admobAd = ad;
            refreshAdRow(isFirstAd);

            AdTracker.onAdDisplay(context, "admob");
        } catch (Exception e) {}
    }

    /**
     * Body of removeAdsTask; kept as a method so the field lambda stays a plain delegate.
     */
    private void removeAdsNow() {
        removeAds();
    }

    /**
     * Acts only once per ad click: while a click is in progress and the row is not yet collapsed,
     * it flips both flags, collapses and rebinds the row, and then asks for a restore unless
     * restores are blocked.
     */
    private void restoreAdsNow() {
        try {
            if (AdManager.isAdClickInProgress() && !AdManager.isAdCollapsed()) {
                // Flags are flipped before the row changes, so a second queued run sees the click
                // no longer in progress and does nothing.
                AdManager.setAdClickInProgress(false);
                AdManager.setAdCollapsed(true);

                if (hasAd()) {
                    collapseAdRow();
                    presenter.beginUpdate();
                    // Rebinds only position 0, so the row is laid out at its new zero height.
                    notifyItemRangeChanged(0, 1);
                }

                if (!AdManager.isRestoreBlocked()) {
                    Logger.logDebug("MessengerAdapter", ">> Restore ad ");
                    // restoreAds sees the collapsed flag that was just set, so when restores are
                    // not blocked the row is expanded again at once through restoreRowHeight.
                    restoreAds();
                }
            }
        } catch (Exception e) {}
    }

    /**
     * What restoreAdsTask runs; the restore itself is queued once more through the presenter, so
     * cancelRestoreAds stops it only while it still waits on mainHandler.
     */
    private void scheduleRestoreAds() {
        presenter.postToMainThread(() -> {
            restoreAdsNow();
        });
    }

    /**
     * Only the primary list shows an ad row (see getItemViewType), so only it announces the
     * removal of position 0. If notifyItemRemoved throws, a full refresh is used instead.
     */
    private void notifyAdsChanged() {
        if (presenter.isPrimary()) {
            try {
                notifyItemRemoved(0);
            } catch (Exception e) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Loads a contextual ad icon from a URL into the view with Glide. A null view is ignored. On
     * failure the icon falls back to a thread-coloured circle with a placeholder image.
     */
    private void loadAdIcon(ImageView iconView, String iconUrl) {
        if (iconView == null) {
            return;
        }

        // 40 dp converted to pixels; override with one argument asks Glide for a square of that
        // size in both width and height.
        int radius = (int) StringUtils.dpToPx(iconView.getContext(), 40f);
        // The listener holds the view only weakly; once the view is collected, get() returns null
        // and the failure path stops before touching it.
        WeakReference<ImageView> viewRef = new WeakReference<>(iconView);

        requestManager
            .load(iconUrl)
            .override(radius)
            .apply(ImageRequestOptions.defaultOptions())
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .addListener(new RequestListener() {
                @Override
                public boolean onLoadFailed(GlideException exception, Object model, Target type, boolean isFirstResource) {
                    try {
                        if (presenter == null || viewRef.get() == null) {
                            return false;
                        }

                        if (viewRef.get() instanceof ShapeImageView) {
                            ShapeImageView shapeImageView = (ShapeImageView) viewRef.get();
                            shapeImageView.setCircleBackgroundColor(ContextCompat.getColor(context, presenter.getThreadColor()));
                        }

                        viewRef.get().setImageResource(2131231020);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Returning false lets Glide go on with its own failure handling for the
                    // target.
                    return false;
                }

                @Override
                public boolean onResourceReady(Object resource, Object model, Target type, DataSource result, boolean isFirstResource) {
                    return handleResource((Drawable) resource, model, type, result, isFirstResource);
                }

                // Always false, so Glide itself puts the loaded drawable into the view.
                public boolean handleResource(Drawable drawable, Object model, Target type, DataSource result, boolean isFirstResource) {
                    return false;
                }
            })
            .into(iconView);
    }

    /**
     * Drops all three held ads but sends no list notification and leaves contextualAdShown as it
     * is; callers do both. If the row was collapsed, its height is put back so the next row bound
     * at position 0 is not stuck at zero height.
     */
    private void clearAds() {
        contextualAd = null;
        admobAd = null;
        adxAd = null;

        if (AdManager.isAdCollapsed()) {
            restoreRowHeight();
        }
    }

    /**
     * Maps the presenter's text size level 0 to 3 to a dimension resource for the ad body. Any
     * other level, including -1 when there is no presenter, leaves the size unchanged.
     */
    private void setCompactTextSize(TextView textView) {
        int textSizeLevel = -1;

        if (presenter != null) {
            textSizeLevel = presenter.getTextSizeLevel();
        }

        Resources resources = textView.getContext().getResources();

        switch (textSizeLevel) {
            case 0: {
                int xLargeSize = resources.getDimensionPixelSize(2131166811);
                // getDimensionPixelSize already returns pixels, so the size is applied in PX
                // units; SP units would scale it a second time.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, xLargeSize);

                break;
            }

            case 1: {
                int largeSize = resources.getDimensionPixelSize(2131166808);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeSize);

                break;
            }

            case 2: {
                int defaultSize = resources.getDimensionPixelSize(2131166810);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultSize);

                break;
            }

            case 3: {
                int defaultSize = resources.getDimensionPixelSize(2131166809);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultSize);

                break;
            }
        }
    }

    /**
     * Same mapping as setCompactTextSize but with the headline dimension set; the early return for
     * -1 ends the method before the resources are fetched.
     */
    private void setLargeTextSize(TextView textView) {
        int textSizeLevel = -1;

        if (presenter != null) {
            textSizeLevel = presenter.getTextSizeLevel();
        }

        if (textSizeLevel == -1) {
            return;
        }

        Resources resources = textView.getContext().getResources();

        switch (textSizeLevel) {
            case 0: {
                int xLargeSize = resources.getDimensionPixelSize(2131166816);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, xLargeSize);

                break;
            }

            case 1: {
                int largeSize = resources.getDimensionPixelSize(2131166813);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeSize);

                break;
            }

            case 2: {
                int defaultSize = resources.getDimensionPixelSize(2131166815);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultSize);

                break;
            }

            case 3: {
                int defaultSize = resources.getDimensionPixelSize(2131166814);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultSize);

                break;
            }
        }
    }

    /**
     * Only position 0 of the primary list can be an ad. Priority is contextual (3, and only while
     * contextualAdShown), then the first native ad (1), then the second native ad (2); if admobAd
     * and adxAd are both set the result is 1. Every other position returns 0, which
     * onCreateViewHolder passes to the base adapter.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0 && presenter.isPrimary()) {
            if (contextualAdShown && contextualAd != null) {
                return 3;
            } else if (admobAd != null) {
                return 1;
            } else if (adxAd != null) {
                return 2;
            }
        }

        return 0;
    }

    /**
     * Removes every pending post of restoreAdsTask from mainHandler; a restore that has already
     * been handed to the presenter is not affected.
     */
    public void cancelRestoreAds() {
        getMainHandler().removeCallbacks(restoreAdsTask);
    }

    /**
     * Called when an AdX ad is ready. Held ads are cleared in the posted task, or at once when the
     * presenter is null and the method then returns.
     */
    public void onGoogleAdxAdDisplayed(NativeAd ad, boolean isFirstAd) {
        if (presenter == null) {
            clearAds();
            contextualAdShown = false;
            return;
        }

        AdManager.markAdDisplayed("googleadx");
        // The start time is kept from the first display: it is set only while it is still 0, so
        // later ads do not reset it.
        AdManager.setAdStartTime(AdManager.getAdStartTime() != 0 ? AdManager.getAdStartTime() : System.currentTimeMillis());
        AdManager.setLastDummyAdTime(System.currentTimeMillis());

        // Both times are in milliseconds; a long division by 1000 truncates, so a start of 12,500
        // and a request at 10,000 log 2 seconds.
        Logger.logDebug("MessengerAdapter", ((AdManager.getAdStartTime() - AdManager.getAdRequestTime()) / 1000) + " seconds: BIGGERPAN_ADS AdX ad display");
        // Earlier ads are cleared, the ad stored and the list refreshed in one posted task, so the
        // item count changes only together with its notification.
        presenter.postToMainThread(() -> {
            clearAds();
            contextualAdShown = false;
            showAdxAd(ad, isFirstAd);
        });
    }

    /**
     * Same flow as onGoogleAdxAdDisplayed for the other native source: with no presenter the held
     * ads are dropped at once with no notification; otherwise the display is recorded and the
     * clear, store and refresh run together in one main-thread task.
     */
    public void onAdmobAdDisplayed(NativeAd ad, boolean isFirstAd) {
        if (presenter == null) {
            clearAds();
            contextualAdShown = false;
            return;
        }

        AdManager.markAdDisplayed("admob");
        AdManager.setAdStartTime(AdManager.getAdStartTime() != 0 ? AdManager.getAdStartTime() : System.currentTimeMillis());
        AdManager.setLastDummyAdTime(System.currentTimeMillis());

        Logger.logDebug("MessengerAdapter", ((AdManager.getAdStartTime() - AdManager.getAdRequestTime()) / 1000) + " seconds: BIGGERPAN_ADS Admob ad display");
        presenter.postToMainThread(() -> {
            clearAds();
            contextualAdShown = false;
            showAdmobAd(ad, isFirstAd);
        });
    }

    /**
     * Turns an adapter position into the base adapter's message index. With an ad present,
     * position 3 becomes 2 and position 0 stays 0 (that holder is the ad anyway); with no ad every
     * position is returned unchanged. Its condition matches getAdCount.
     */
    public int adjustPosition(int position) {
        boolean hasAd = presenter.isPrimary() && (admobAd != null || adxAd != null || (contextualAdShown && contextualAd != null));
        return hasAd && position > 0 ? position - 1 : position;
    }

    public String getAdSourceName() {
        // Static value written in onBindViewHolder from the last native ad bound, headline or else
        // advertiser, so it is shared by every adapter instance.
        return AndroidApplication.defaultLabel;
    }

    public int getFirstVisiblePosition() {
        return firstVisiblePosition;
    }

    /**
     * Each call queues one more run; cancelRestoreAds removes all pending runs at once.
     */
    public void scheduleRestoreDelayed(long delayMillis) {
        getMainHandler().postDelayed(restoreAdsTask, delayMillis);
    }

    /**
     * Stores the RecyclerView for measureAdRow and, for an ExtraLinearLayoutManager only, tracks
     * the first visible position on each scroll.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        this.recyclerView = recyclerView;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        if (layoutManager instanceof ExtraLinearLayoutManager) {
            ExtraLinearLayoutManager linearLayoutManager = (ExtraLinearLayoutManager) layoutManager;

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
                    super.onScrollStateChanged(recyclerView, scrollState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();
                }
            });
        }
    }

    /**
     * Message holders get their position shifted past the ad row. For a native-ad holder both held
     * ads are checked in turn, so if both are set bindAd runs twice and the AdX ad, together with
     * its label and clickedAdSource, is the one left bound.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MessengerAdapterBase.ViewHolder) {
            super.onBindViewHolder(holder, adjustPosition(position));
        } else if (holder instanceof AdmobViewHolder) {
            AdmobViewHolder admobHolder = (AdmobViewHolder) holder;

            if (admobAd != null) {
                String sponsoredTitle = admobAd.getHeadline();
                // Writes static application fields that getAdSourceName and other readers use; an
                // empty or null headline falls back to the advertiser name.
                AndroidApplication.defaultLabel = StringUtils.isNullOrEmpty(sponsoredTitle) ? admobAd.getAdvertiser() : sponsoredTitle;
                AndroidApplication.clickedAdSource = AdConfig.AdProvider.ADMOB;

                admobHolder.bindAd(admobAd);
            }

            if (adxAd != null) {
                String sponsoredTitle = adxAd.getHeadline();
                AndroidApplication.defaultLabel = StringUtils.isNullOrEmpty(sponsoredTitle) ? adxAd.getAdvertiser() : sponsoredTitle;
                AndroidApplication.clickedAdSource = AdConfig.AdProvider.ADX;

                admobHolder.bindAd(adxAd);
            }
        } else if (holder instanceof ContextualAdViewHolder) {
            ((ContextualAdViewHolder) holder).bindContextualAd();
        }
    }

    /**
     * Same test as getAdCount but without the primary-list check, so it can be true for a list
     * that shows no ad row.
     */
    public boolean hasAnyAd() {
        return (contextualAdShown && contextualAd != null) || admobAd != null || adxAd != null;
    }

    /**
     * Returns false until measureAdRow has recorded a non-zero height, and again after
     * collapseAdRow.
     */
    public boolean isAdRowVisible() {
        return currentHeight != 0;
    }

    /**
     * Types 1, 2 and 5 share one native-ad layout and holder, and 3 uses the contextual layout;
     * every other type goes to the base adapter.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1 || viewType == 2 || viewType == 5) {
            View v = LayoutInflater.from(context).inflate(2131558452, parent, false);
            return new AdmobViewHolder(v);
        } else if (viewType == 3) {
            View v = LayoutInflater.from(context).inflate(2131558449, parent, false);
            return new ContextualAdViewHolder(v);
        }

        return super.onCreateViewHolder(parent, viewType);
    }

    /**
     * Goes through getItemViewType, so it is false on a non-primary list and for a contextual ad
     * that is not marked shown.
     */
    public boolean isAdAtTop() {
        return getItemViewType(0) != 0;
    }

    /**
     * Does nothing when no ad is held. Otherwise the ads are dropped at once, and the list is told
     * after presenter.beginUpdate through a queued notifyAdsChanged, or by a full refresh when
     * there is no presenter.
     */
    public void removeAds() {
        if (!hasAd()) {
            return;
        }

        clearAds();

        if (presenter != null) {
            presenter.beginUpdate();
            presenter.postToMainThread(() -> notifyAdsChanged());
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Showing either native ad cancels this pending removal, but showAd for a contextual ad does
     * not.
     */
    public void scheduleRemoveAds(long delayMillis) {
        getMainHandler().postDelayed(removeAdsTask, delayMillis);
    }

    /**
     * Expects a non-null presenter, which it calls without a check. It acts only when the row is
     * collapsed: it puts back the row height and, if an ad is held, clears the collapsed flag,
     * rebinds row 0 and all later rows, and schedules the next hide after AdConfig.splashDelay;
     * with no ad it refreshes the whole list.
     */
    public void restoreAds() {
        if (AdManager.isAdCollapsed()) {
            presenter.onOpenAdSettings();
            restoreRowHeight();

            if (hasAd()) {
                AdManager.setAdCollapsed(false);

                presenter.beginUpdate();
                notifyItemChanged(0);
                notifyItemRangeChanged(1, getItemCount() - 1);
                presenter.onOpenAdSettings();

                AdManager.scheduleHideAd(AdConfig.splashDelay);
            } else {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Only undoes a collapse: a row at height 0 with a saved height gets it back, for example 0
     * becomes 240 and currentHeight becomes 240; a row that was never measured keeps height 0.
     */
    public void restoreRowHeight() {
        if (adRowView == null || adRowView.getLayoutParams() == null) {
            return;
        }

        ViewGroup.LayoutParams params = adRowView.getLayoutParams();
        if (params != null && params.height == 0 && savedHeight != 0) {
            params.height = savedHeight;
            currentHeight = savedHeight;
            adRowView.setLayoutParams(params);
        }
    }

    /**
     * Hands the headline of the held native ad to the presenter, preferring admobAd over adxAd; a
     * contextual ad alone saves nothing.
     */
    public void notifyAdSourceChanged() {
        if (admobAd != null) {
            presenter.saveSessionId(admobAd.getHeadline());
        } else if (adxAd != null) {
            presenter.saveSessionId(adxAd.getHeadline());
        }
    }

    /**
     * 0 or 1; the condition matches the non-zero cases of getItemViewType and the shift in
     * adjustPosition, so the item count, the view types and the message indexes stay in step.
     */
    @Override
    public int getAdCount() {
        return (presenter.isPrimary() && (admobAd != null || adxAd != null || (contextualAdShown && contextualAd != null))) ? 1 : 0;
    }

    /**
     * True whenever there is nothing to compare: no current contextual ad, a current ad with a
     * null id, or a null argument; otherwise the ids are compared with equals.
     */
    public boolean isDifferentAd(AdEntry ad) {
        if (contextualAd == null || contextualAd.mId == null || ad == null) {
            return true;
        }

        return !contextualAd.mId.equals(ad.mId);
    }

    public void showContextualAd(AdEntry ad) {
        showAd(ad);
    }

    /**
     * Stores a contextual ad and shows it at position 0. Any held native ads are kept, but the
     * contextual ad wins the view type while contextualAdShown is true.
     */
    @Override
    public void showAd(AdEntry ad) {
        // Read before the fields change, because afterwards getItemViewType(0) would already be
        // non-zero and an insert would be reported as a change.
        boolean shouldInsert = getItemViewType(0) == 0;
        contextualAdShown = true;
        contextualAd = ad;
        presenter.beginUpdate();

        if (shouldInsert) {
            notifyItemInserted(0);
        } else {
            notifyItemChanged(0);
        }

        int itemCount = getItemCount();

        // With 5 items, positions 1 to 4 are rebound; with only the ad row there is no range to
        // rebind, so the whole list is refreshed instead.
        if (itemCount > 1) {
            notifyItemRangeChanged(1, itemCount - 1);
        } else {
            notifyDataSetChanged();
        }

        if (shouldInsert) {
            presenter.onOpenAdSettings();
        }

        // Dummy entries are drawn but not counted as displays.
        if (!ad.isDummy) {
            AdTracker.onAdDisplay(context, ad.mSource);
        }
    }

    /**
     * After the base selection handling, rebinds the ad row so it can reflect the new selection;
     * the condition is the same as in getAdCount.
     */
    @Override
    protected void onItemSelected() {
        super.onItemSelected();

        if (presenter.isPrimary() && (admobAd != null || adxAd != null || (contextualAdShown && contextualAd != null))) {
            presenter.beginUpdate();
            notifyItemChanged(0);
        }
    }

    /**
     * Holder for native ads from either Google source; adView and overlayView are filled by the
     * generated ButterKnife binding when the holder is built.
     */
    class AdmobViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.ad_container)
        NativeAdView adView;

        @BindView(R.id.v_fb_ad_info)
        View overlayView;

        /**
         * Hash of the last ad whose AdChoices layout was adjusted, so fixAdChoicesLayout changes
         * each ad only once even though every bind queues it again.
         */
        private int boundAdHash;
        /**
         * Set by the gesture listener during a touch and consumed, then reset, by handleAdTouch.
         */
        private boolean longPressed;
        private boolean tapped;

        public AdmobViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        /**
         * Compares hash codes only, so two different ads with the same hash are treated as the
         * same ad.
         */
        private boolean isSameAd(NativeAd ad) {
            return boundAdHash == ad.hashCode();
        }

        private boolean isFacebookAd(NativeAd ad) {
            ResponseInfo responseInfo = ad.getResponseInfo();
            // Detects a mediated ad from the adapter class name; a missing response info or class
            // name counts as not a match.
            String adapterClassName = responseInfo != null ? responseInfo.getAdapterClassName() : null;
            return adapterClassName != null && adapterClassName.contains("Facebook");
        }

        private void showAdInfo(View view) {
            // The view argument is not used; every info button opens the same string resource URL
            // through the presenter.
            presenter.openUrl(context.getString(2131887499));
        }

        // Long presses open the ad actions; taps are passed on to the call-to-action layout
        private boolean handleAdTouch(GestureDetector gestureDetector, RelativeLayout adRowView, View adRowView2, MotionEvent event) {
            // The detector runs first, so longPressed and tapped already reflect this event when
            // they are checked.
            gestureDetector.onTouchEvent(event);

            if (longPressed) {
                longPressed = false;

                if (presenter != null) {
                    presenter.onAdRequestedAction();
                }

                return true;
            }

            // The event is forwarded to the call-to-action layout passed in; the third view
            // parameter is not read.
            boolean handled = adRowView.onTouchEvent(event);

            if (tapped) {
                tapped = false;

                if (!handled) {
                    // bindAd marks the call-to-action layout non-clickable, so its onTouchEvent
                    // normally returns false and a tap reaches its click listener through
                    // performClick.
                    adRowView.performClick();
                }
            }

            // Returns true for every event so that the text area gets the rest of the gesture,
            // which the detector needs to see a tap or a long press.
            return true;
        }

        /**
         * The long-press handlers for the container, headline, body and icon do the same thing:
         * open the ad actions when a presenter exists and return true to consume the press.
         */
        private boolean onContainerLongPress(View view) {
            if (presenter != null) {
                presenter.onAdRequestedAction();
            }

            return true;
        }

        private boolean onHeadlineLongPress(View view) {
            if (presenter != null) {
                presenter.onAdRequestedAction();
            }

            return true;
        }

        private boolean onBodyLongPress(View view) {
            if (presenter != null) {
                presenter.onAdRequestedAction();
            }

            return true;
        }

        private boolean onIconLongPress(View view) {
            if (presenter != null) {
                presenter.onAdRequestedAction();
            }

            return true;
        }

        /**
         * Empty handler; setting it still makes the overlay clickable, so taps on it stop there
         * instead of reaching the ad below.
         */
        private static void onOverlayClick(View view) {

        }

        /**
         * Queued after bindAd through the presenter, so the AdChoices views have a measured size
         * when fixAdChoicesLayout reads getHeight and getWidth.
         */
        private void onAdLayoutReady(NativeAd ad) {
            if (ad != null) {
                fixAdChoicesLayout(ad);
            }
        }

        // Hides the info icon of the Facebook AdChoices view and shrinks its icon
        public void fixAdChoicesLayout(NativeAd ad) {
            // Other ads, and the ad already adjusted, are left alone.
            if (!isFacebookAd(ad) || isSameAd(ad)) {
                return;
            }

            // The hash is stored before the view walk, so a walk that throws is not tried again
            // for the same ad.
            boundAdHash = ad.hashCode();

            try {
                View childElementView;
                // Expects the last child of the ad view to be a FrameLayout holding an
                // AdOptionsView whose first child is a LinearLayout with the info icon then the
                // AdChoices icon; any other shape throws a cast or null error that the catch
                // swallows, leaving the layout unchanged.
                int childElementPos = adView.getChildCount() - 1;
                childElementView = adView.getChildAt(childElementPos);

                final ViewGroup adChoicesContainer = (ViewGroup) ((FrameLayout) childElementView).getChildAt(0);
                final AdOptionsView adChoicesView = (AdOptionsView) adChoicesContainer.getChildAt(0);
                LinearLayout linearLayout = (LinearLayout) adChoicesView.getChildAt(0);

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                );

                // setMargins takes pixels, so the row moves up 7 px whatever the screen density.
                layoutParams.setMargins(0, -7, 0, 0);
                linearLayout.setLayoutParams(layoutParams);

                ImageView infoIconView = (ImageView) linearLayout.getChildAt(0);
                ImageView adChoicesIconView = (ImageView) linearLayout.getChildAt(1);

                infoIconView.setVisibility(View.GONE);

                ViewGroup.LayoutParams adChoicesIconParams = adChoicesIconView.getLayoutParams();
                // Shrinks by a factor of 1.15 with truncation; a 46 px icon becomes (int)(46 /
                // 1.15) = 40 px.
                adChoicesIconParams.height = (int) (adChoicesIconView.getHeight() / 1.15);
                adChoicesIconParams.width = (int) (adChoicesIconView.getWidth() / 1.15);

                adChoicesIconView.setLayoutParams(adChoicesIconParams);
                TextView sponsoredView = (TextView) this.adView.findViewById(R.id.ad_sponsor_title);

                if (sponsoredView != null) {
                    // Gives the AdChoices icon the sponsored label's current text color.
                    adChoicesIconView.setColorFilter(sponsoredView.getCurrentTextColor());
                }
            } catch (Exception e) {}
        }

        /**
         * Fills the native-ad row for one ad. The asset views are registered with the NativeAdView
         * and their text is set before setNativeAd is called at the end, the order the ads SDK
         * expects.
         */
        public void bindAd(NativeAd ad) {
            final boolean isFacebookAd;
            boolean isAdxAd = false;

            // A non-null price is what marks the ad as AdX here.
            if (ad.getPrice() != null) {
                isAdxAd = true;
            }

            // A color of -1, which is 0xFFFFFFFF or opaque white, leaves the layout's own
            // background.
            if (color != -1) {
                itemView.setBackgroundColor(color);
            }

            isFacebookAd = isFacebookAd(ad);

            RelativeLayout adRowView = (RelativeLayout) adView.findViewById(R.id.call_to_action);
            RelativeLayout adTextView = (RelativeLayout) adView.findViewById(R.id.ad_text);
            ShapeImageView adIconView = (ShapeImageView) adView.findViewById(R.id.ad_avatar);
            TextView adHeadlineView = (TextView) adView.findViewById(R.id.ad_headline);
            TextView adBodyView = (TextView) adView.findViewById(R.id.ad_body);
            ImageView adChoicesIconView = (ImageView) adView.findViewById(R.id.ad_icon);
            View adviewWrapper = itemView.findViewById(R.id.adview_wrapper);
            TextView adTitleView = (TextView) adView.findViewById(R.id.ad_sponsor_title);

            // The AdX and the mediated Facebook ads hide the icon with INVISIBLE, keeping its
            // space; other ads show a tinted info icon that opens the info URL. The sponsored
            // label is made visible in every branch.
            if (adChoicesIconView != null) {
                if (!isAdxAd) {
                    if (isFacebookAd) {
                        adChoicesIconView.setVisibility(View.INVISIBLE);
                        adTitleView.setVisibility(View.VISIBLE);
                    } else {
                        adChoicesIconView.setImageResource(2131231890);

                        ImageViewCompat.setImageTintList(adChoicesIconView, ColorStateList.valueOf(ContextCompat.getColor(context, 2131099701)));

                        adChoicesIconView.setVisibility(View.VISIBLE);
                        adTitleView.setVisibility(View.VISIBLE);
                        adChoicesIconView.setOnClickListener((v) -> {
                            showAdInfo(v);
                        });
                    }
                } else {
                    adChoicesIconView.setVisibility(View.INVISIBLE);
                    adTitleView.setVisibility(View.VISIBLE);
                }
            }

            try {
                // The body text is blended from a text color resource and the theme color unless
                // the theme color is 0 or the default resource. Errors in this block skip the
                // colouring but not the rest of the bind.
                if (color != 0 && color != ContextCompat.getColor(itemView.getContext(), 2131100586)) {
                    int bodyColor = StringUtils.blendColors(ContextCompat.getColor(itemView.getContext(), 2131099811), color);
                    adBodyView.setTextColor(bodyColor);
                } else {
                    int bodyColor = ContextCompat.getColor(itemView.getContext(), 2131100442);
                    adBodyView.setTextColor(bodyColor);
                }

                applyAdColors(adviewWrapper, adTitleView, adChoicesIconView);
            } catch (Exception e) {}

            adView.setIconView(adIconView);
            adView.setHeadlineView(adHeadlineView);
            adView.setBodyView(adBodyView);
            adView.setCallToActionView(adRowView);

            // Sizes follow the presenter's text size level; levels outside 0 to 3 leave the layout
            // sizes.
            setLargeTextSize(adHeadlineView);
            setCompactTextSize(adBodyView);

            if (ad.getIcon() != null) {
                adIconView.setImageDrawable(ad.getIcon().getDrawable());
                // 0 is fully transparent, so a real icon shows no coloured circle behind it.
                adIconView.setCircleBackgroundColor(0);
            } else {
                adIconView.setCircleBackgroundColor(ContextCompat.getColor(context, presenter.getThreadColor()));
                adIconView.setImageResource(2131231020);
            }

            String headline = ad.getHeadline();

            // TextUtils.isEmpty treats null and "" alike, so an ad with no headline shows the
            // advertiser and one with no body shows its call-to-action text.
            if (TextUtils.isEmpty(headline)) {
                headline = ad.getAdvertiser();
            }

            String bodyDescription = ad.getBody();

            if (TextUtils.isEmpty(bodyDescription)) {
                bodyDescription = ad.getCallToAction();
            }

            Logger.logDebug("MessengerAdapter", "AdMob Headline: " + headline);
            Logger.logDebug("MessengerAdapter", "AdMob Body: " + bodyDescription);

            ResponseInfo adResponseInfo = ad.getResponseInfo();

            // Logging only: an empty source name is logged as AdX, and with more than one adapter
            // response each bidder's source and detail is logged.
            if (adResponseInfo != null && adResponseInfo.getLoadedAdapterResponse() != null) {
                String bidder = adResponseInfo.getLoadedAdapterResponse().getAdSourceName();

                if (bidder.equals("")) {
                    Logger.logDebug("MessengerAdapter", "Ad is AdX");
                } else if (adResponseInfo.getAdapterResponses().size() > 1) {
                    List<AdapterResponseInfo> mediationBids = adResponseInfo.getAdapterResponses();

                    for (AdapterResponseInfo bid : mediationBids) {
                        Logger.logDebug("MessengerAdapter", "AdMob Bidder Response: " + bid.getAdSourceName() + " -> " + bid.getResponseDetail());
                    }

                    Logger.logDebug("MessengerAdapter", "Ad is AdMob Winning Bid: " + bidder);
                }
            }

            adHeadlineView.setText(headline);
            adBodyView.setText(bodyDescription);
            adView.setNativeAd(ad);

            // A new detector is built on every bind; its listener only raises the flags, and
            // onSingleTapUp returns false so the tap is not consumed there.
            GestureDetector gestureDetector = new GestureDetector(itemView.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public void onLongPress(MotionEvent e) {
                    longPressed = true;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    tapped = true;
                    return false;
                }
            });

            // Touches on the ad text area go through handleAdTouch, with the call-to-action layout
            // as the forwarding target.
            adTextView.setOnTouchListener((v, event) -> {
                return handleAdTouch(gestureDetector, adRowView, v, event);
            });

            // Set after setCallToActionView so the layout does not consume taps itself;
            // handleAdTouch clicks it on a tap instead.
            adRowView.setClickable(false);
            adRowView.setFocusable(false);

            itemView.setOnLongClickListener(v -> {
                return onContainerLongPress(v);
            });

            adHeadlineView.setOnLongClickListener(v -> {
                return onHeadlineLongPress(v);
            });

            adBodyView.setOnLongClickListener(v -> {
                return onBodyLongPress(v);
            });

            adIconView.setOnLongClickListener(v -> {
                return onIconLongPress(v);
            });

            // The overlay is hidden again on every bind, so a recycled holder does not keep it; it
            // is shown on top only when the presenter asks for it.
            if (overlayView != null) {
                overlayView.setVisibility(View.GONE);

                overlayView.setOnClickListener(v -> {
                    onOverlayClick(v);
                });

                if (presenter != null && presenter.isOverlayVisible()) {
                    overlayView.setVisibility(View.VISIBLE);
                    overlayView.bringToFront();
                }
            }

            // With no presenter the AdChoices adjustment is skipped for this bind.
            if (presenter != null) {
                presenter.postToMainThread(() -> {
                    onAdLayoutReady(ad);
                });
            }
        }
    }

    /**
     * Holder for a contextual AdEntry. It picks the headline, body and icon by the entry's source,
     * adjusts the sponsor label and privacy icons by its adType, sends container clicks to the ad
     * link and privacy clicks to the info URL.
     */
    class ContextualAdViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.ad_container)
        RelativeLayout adView;

        @BindView(R.id.v_fb_ad_info)
        View overlayView;

        @BindView(R.id.ad_avatar)
        ShapeImageView appIcon;

        @BindView(R.id.ad_headline)
        TextView adHeadline;

        @BindView(R.id.ad_body)
        TextView adBody;

        @BindView(R.id.ad_sponsor_title)
        RelativeLayout adText;

        @BindView(R.id.ad_interstitial)
        View adPrivacyExtraView;

        @BindView(R.id.ad_icon)
        ImageView adPrivacyIcon;

        @BindView(R.id.ad_icon_info)
        ImageView adPrivacyInfo;

        public ContextualAdViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        /**
         * Empty handler; the listener still makes the overlay clickable so it takes taps meant for
         * the row below.
         */
        private static void onOverlayClick(View view) {

        }

        /**
         * Opens the ad link with the bound headline as title. For a non-dummy ad every click is
         * tracked and sets the custom provider, while mClicked makes sure presenter.markAdClicked
         * is called only once per entry; dummy ads just open the link.
         */
        private void openAdLink(String title, View view) {
            if (contextualAd == null) {
                return;
            }

            if (!contextualAd.isDummy) {
                AdTracker.onAdClick(context, contextualAd.mSource);
                AdManager.setCustomAdProvider(contextualAd.mSource);

                if (!contextualAd.mClicked) {
                    contextualAd.mClicked = true;
                    presenter.markAdClicked(contextualAd);
                }
            }

            presenter.openUrlWithSource(title, contextualAd.mLink, true);
        }

        /**
         * All four privacy handlers open the same string resource URL through the presenter.
         */
        private void onPrivacyInfoClick(View view) {
            presenter.openUrl(context.getString(2131887499));
        }

        private void onPrivacyIconClick(View view) {
            presenter.openUrl(context.getString(2131887499));
        }

        private void onAdTextClick(View view) {
            presenter.openUrl(context.getString(2131887499));
        }

        private void onPrivacyExtraClick(View view) {
            presenter.openUrl(context.getString(2131887499));
        }

        private boolean onContainerLongPress(View view) {
            if (presenter != null) {
                presenter.onAdRequestedAction();
            }

            return true;
        }

        /**
         * The background is set before the null check, so a holder bound with no contextual ad
         * still gets the theme color but keeps its old text and listeners.
         */
        public void bindContextualAd() {
            if (color != -1) {
                itemView.setBackgroundColor(color);
            }

            if (contextualAd == null) {
                return;
            }

            String headline;
            String bodyDescription;
            // Initial icon; the two source cases below that set no icon keep it.
            int iconResource = 2131231807;

            if (!contextualAd.isDummy) {
                // A switch on a String calls hashCode, so a null mSource throws
                // NullPointerException here.
                switch (contextualAd.mSource) {
                    case "tale_tree":
                        headline = context.getString(2131888644);
                        bodyDescription = context.getString(2131888643);
                        iconResource = 2131232331;

                        break;
                    case "flightTickets":
                        bodyDescription = String.format(context.getString(2131887333), !StringUtils.isPricelineRegion() ? "Google" : "Priceline");
                        // With no price the headline uses one format with the extra text; with a
                        // price it uses another, after removing "from ", so "from $120" becomes
                        // "$120".
                        headline = contextualAd.mPrice == null
                            ? String.format(context.getString(2131887334), contextualAd.mExtra)
                            : String.format(context.getString(2131887335), contextualAd.mExtra, contextualAd.mPrice.replace("from ", ""));

                        iconResource = 2131231403;

                        break;
                    case "hotel":
                        bodyDescription = String.format(context.getString(2131887384), "Booking");
                        headline = String.format(context.getString(2131887385), contextualAd.mExtra);
                        iconResource = 2131230948;

                        break;
                    case "priceline_hotel":
                        bodyDescription = String.format(context.getString(2131887384), "Priceline");
                        headline = String.format(context.getString(2131887385), contextualAd.mExtra);

                        break;
                    case "priceline_rentalcars":
                        bodyDescription = String.format(context.getString(2131886288), "Priceline");
                        headline = String.format(context.getString(2131886289), contextualAd.mExtra);

                        break;
                    case "amazon":
                        bodyDescription = context.getString(2131886194);

                        // Four cases by which of mExtra and mPrice are set: both fill the template
                        // directly; a missing value is passed as "", and when the price is missing
                        // the template's "for " text is replaced.
                        if (contextualAd.mExtra == null || contextualAd.mPrice == null) {
                            if (contextualAd.mPrice != null) {
                                headline = String.format(context.getString(2131886195), "", contextualAd.mPrice);
                            } else if (contextualAd.mExtra != null) {
                                headline = String.format(context.getString(2131886195), contextualAd.mExtra, "").replace("for ", "on Amazon");
                            } else {
                                headline = String.format(context.getString(2131886195), "", "").replace(" for ", "on Amazon");
                            }
                        } else {
                            headline = String.format(context.getString(2131886195), contextualAd.mExtra, contextualAd.mPrice);
                        }

                        iconResource = 2131230901;
                        break;
                    case "sephora":
                        headline = String.format(context.getString(2131888536), contextualAd.mTitle);

                        if (contextualAd.mPriceRange != null) {
                            // Case-insensitive replacements put localized words in place of "from"
                            // and "to", for example "From $10 to $20" becomes the localized
                            // from-word, $10, the to-word, $20; with no range a single price is
                            // used instead.
                            String priceRange = contextualAd.mPriceRange.replaceAll("(?i)from", context.getString(2131887350));
                            priceRange = priceRange.replaceAll("(?i)to", context.getString(2131888663));
                            bodyDescription = String.format(context.getString(2131888535), priceRange, "Sephora");
                        } else {
                            bodyDescription = String.format(context.getString(2131888534), contextualAd.mPrice, "Sephora");
                        }

                        iconResource = 2131232104;

                        break;
                    // Other sources use the entry's own title and description, and pick an icon by
                    // source name, with any unknown source getting the same icon as gameStore.
                    default:
                        headline = contextualAd.mTitle;
                        bodyDescription = contextualAd.mDescription;

                        if (contextualAd.mSource.equals("fandango")) {
                            iconResource = 2131231149;
                        } else if (contextualAd.mSource.equals("sephora")) {
                            iconResource = 2131232104;
                        } else if (contextualAd.mSource.equals("gameStore")) {
                            iconResource = 2131230899;
                        } else {
                            iconResource = 2131230899;
                        }

                        break;
                }

                appIcon.setImageResource(iconResource);
            } else {
                // Dummy entries load their icon from mIcon; the circle background is cleared first
                // so a loaded image has no coloured ring, and if loading throws, the
                // thread-coloured placeholder is used when a presenter exists.
                headline = contextualAd.mTitle;
                bodyDescription = contextualAd.mDescription;

                try {
                    appIcon.setCircleBackgroundColor(0);
                    loadAdIcon(appIcon, contextualAd.mIcon);
                } catch (Exception e) {
                    if (presenter != null) {
                        appIcon.setCircleBackgroundColor(ContextCompat.getColor(context, presenter.getThreadColor()));
                        appIcon.setImageResource(2131231020);
                    }

                    e.printStackTrace();
                }
            }

            try {
                // Only the left padding changes: 0 for ADMOB-typed entries and 8 dp for all
                // others.
                int padding = contextualAd.adType == AdConfig.AdProvider.ADMOB
                    ? 0
                    : (int) StringUtils.dpToPx(adHeadline.getContext(), 8f);

                adText.setPadding(padding, adText.getPaddingTop(), adText.getPaddingRight(), adText.getPaddingBottom());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // ADMOB-typed entries show adPrivacyIcon and others show adPrivacyInfo; INVISIBLE
            // keeps the hidden one's space so the layout does not shift.
            if (contextualAd.adType == AdConfig.AdProvider.ADMOB) {
                adPrivacyInfo.setVisibility(View.INVISIBLE);
                adPrivacyIcon.setVisibility(View.VISIBLE);
            } else {
                adPrivacyInfo.setVisibility(View.VISIBLE);
                adPrivacyIcon.setVisibility(View.INVISIBLE);
            }

            ImageViewCompat.setImageTintList(adPrivacyInfo, ColorStateList.valueOf(ContextCompat.getColor(context, 2131099701)));
            adHeadline.setText(headline);
            adBody.setText(bodyDescription);

            try {
                if (color != 0 && color != ContextCompat.getColor(itemView.getContext(), 2131100586)) {
                    int bodyColor = StringUtils.blendColors(ContextCompat.getColor(itemView.getContext(), 2131099811), color);
                    adBody.setTextColor(bodyColor);
                } else {
                    int bodyColor = ContextCompat.getColor(itemView.getContext(), 2131100442);
                    adBody.setTextColor(bodyColor);
                }
            } catch (Exception e) {}

            setLargeTextSize(adHeadline);
            setCompactTextSize(adBody);

            // The lambda captures headline, which every branch above assigns exactly once, so it
            // stays effectively final and the click uses the text bound here.
            adView.setOnClickListener((v) -> {
                openAdLink(headline, v);
            });

            adPrivacyInfo.setOnClickListener((v) -> {
                onPrivacyInfoClick(v);
            });

            adPrivacyIcon.setOnClickListener((v) -> {
                onPrivacyIconClick(v);
            });

            adText.setOnClickListener((v) -> {
                onAdTextClick(v);
            });

            if (adPrivacyExtraView != null) {
                adPrivacyExtraView.setOnClickListener((v) -> {
                    onPrivacyExtraClick(v);
                });
            }

            // Views are looked up by id rather than taken from bound fields; a missing or mistyped
            // view throws inside the try and the colouring is skipped.
            try {
                View adviewWrapper = itemView.findViewById(R.id.ad_text);
                TextView adTitleView = (TextView) itemView.findViewById(R.id.ad_sponsor_label);
                ImageView adChoicesIconView = (ImageView) itemView.findViewById(R.id.ad_icon_info);

                applyAdColors(adviewWrapper, adTitleView, adChoicesIconView);
            } catch (Exception e) {}

            itemView.setOnLongClickListener(v -> {
                return onContainerLongPress(v);
            });

            // Hidden on every bind so a recycled holder does not keep a visible overlay, and shown
            // on top only when the presenter asks for it.
            if (overlayView != null) {
                overlayView.setVisibility(View.GONE);

                overlayView.setOnClickListener(v -> {
                    onOverlayClick(v);
                });

                if (presenter != null && presenter.isOverlayVisible()) {
                    overlayView.setVisibility(View.VISIBLE);
                    overlayView.bringToFront();
                }
            }
        }
    }
}
