/*
 * Records ad clicks and displays on two analytics paths and keeps AdConfig's static ad settings in
 * step with SharedPreferenceManager storage. onAdClick and onAdDisplay first send each event
 * through logAdEvent. logAdEvent builds event names from the A/B variant and the provider group.
 * Each method then sends one tracking event, named by whether the provider is one of the two cpm
 * providers. The restore methods copy stored values into AdConfig and the save methods write them
 * back, so a restore only sees what an earlier save or applyAdMode stored.
 */
package app.core;

import analytics.BgrAnalytics;

import app.messaging.SharedPreferenceManager;
import app.messaging.SharedPreferenceManagerBase;

import android.content.Context;

import com.google.gson.JsonObject;
import com.prirara.chat.sms.presentation.messenger.AdConfig;
import com.prirara.chat.sms.presentation.messenger.AdRelativeLayout;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import java.util.ArrayList;

import org.json.JSONObject;

public abstract class AdTracker {
    /**
     * Starts at -1, meaning no variant chosen. While ads are enabled getAdVariant returns it
     * unchanged, so events get the "_a" names until setAdVariant runs.
     */
    private static int adVariant = -1;
    /**
     * Holds only the latest persist task started by onAdDisplay. It starts as an empty Disposable,
     * so the first dispose call has a value to act on.
     */
    private static Disposable adSubscription = Disposables.empty();

    private static SharedPreferenceManager getSettings(Context context) {
        return SharedPreferenceManagerBase.getInstance(context);
    }

    /**
     * Returns 0 whenever AdConfig.adsEnabled is false, whatever variant is stored. Otherwise it
     * returns the stored value, which may still be -1.
     */
    public static int getAdVariant() {
        if (!AdConfig.adsEnabled) return 0;
        return adVariant;
    }

    private static void persistSettings(Context ctx) {

        SharedPreferenceManager prefs = SharedPreferenceManagerBase.getInstance(ctx);
        prefs.incrementAdsShown();
    }

    public static void onAdClick(Context ctx, String provider) {
        // logAdEvent runs first. A null provider throws NullPointerException at its switch, so the
        // tracking call below is then never reached.
        logAdEvent(ctx, provider, true);

        JsonObject analyticsData = new JsonObject();
        // The click extra is attached only when AdRelativeLayout holds one; otherwise the event
        // carries just the provider.
        if (AdRelativeLayout.getClickExtra() != null) {
            analyticsData.add("event_extra_data", AdRelativeLayout.getClickExtra());
        }
        analyticsData.addProperty("ad_provider", provider);
        // Only the two cpm provider strings get the plain "ad_click" name. Every other provider,
        // whether affiliate or unknown, is tracked as "contextual_ad_click".
        if ("admob".equals(provider) || "googleadx".equals(provider)) {
            BgrAnalytics.trackEventAsync(ctx, "ad_click", analyticsData);
        } else {
            BgrAnalytics.trackEventAsync(ctx, "contextual_ad_click", analyticsData);
        }
    }

    public static void onAdDisplay(Context ctx, String provider) {
        logAdEvent(ctx, provider, false);

        JsonObject analyticsData = new JsonObject();
        analyticsData.addProperty("ad_provider", provider);
        if ("admob".equals(provider) || "googleadx".equals(provider)) {
            BgrAnalytics.trackEventAsync(ctx, "ad_display", analyticsData);
        } else {
            BgrAnalytics.trackEventAsync(ctx, "contextual_ad_display", analyticsData);
        }
        // Disposing the earlier task before storing the new one keeps adSubscription pointing at
        // the latest persist task only.
        app.util.Disposables.disposeQuietly(adSubscription);
        adSubscription = StringUtils.runOnMainOrSelf(() -> persistSettings(ctx));
    }

    private static void logAdEvent(Context ctx, String provider, boolean isClick) {
        JSONObject props = new JSONObject();

        // Variant 1 selects the "_b" names. Any other value, including 0 from disabled ads or the
        // initial -1, selects "_a".
        boolean enabled = getAdVariant() == 1;
        String event = isClick ? ("ad" + "_click") : ("ad" + "_display");

        // The generic event and its variant copy are always sent, with an empty props object. For
        // example, a display with provider "hotel" and variant 0 sends ad_display, ad_display_a,
        // ad_display_affiliate and ad_display_affiliate_hotel.
        StringUtils.sendAnalyticsAsync(ctx, event, props);
        if (enabled)
            StringUtils.sendAnalyticsAsync(ctx, event + "_b", props);
        else
            StringUtils.sendAnalyticsAsync(ctx, event + "_a", props);

        // An unknown provider matches no case and adds nothing. The two cpm providers add
        // variant-suffixed names. The four affiliate cases add one category name with no variant
        // suffix.
        switch (provider) {
            case "admob":
                // event is reassigned here, so every name below in this branch builds on the
                // "_cpm" form.
                event += "_cpm";
                StringUtils.sendAnalyticsAsync(ctx, event, props);
                StringUtils.sendAnalyticsAsync(ctx, event + "_admob", props);
                if (enabled) {
                    StringUtils.sendAnalyticsAsync(ctx, event + "_b", props);
                    StringUtils.sendAnalyticsAsync(ctx, event + "_admob_b", props);
                } else {
                    StringUtils.sendAnalyticsAsync(ctx, event + "_a", props);
                    StringUtils.sendAnalyticsAsync(ctx, event + "_admob_a", props);
                }
                break;
            case "googleadx":
                event += "_cpm";
                StringUtils.sendAnalyticsAsync(ctx,event , props);
                StringUtils.sendAnalyticsAsync(ctx, event + "_adx", props);
                if (enabled) {
                    StringUtils.sendAnalyticsAsync(ctx, event + "_b", props);
                    StringUtils.sendAnalyticsAsync(ctx, event + "_adx_b", props);
                } else {
                    StringUtils.sendAnalyticsAsync(ctx, event + "_a", props);
                    StringUtils.sendAnalyticsAsync(ctx, event + "_adx_a", props);
                }
                break;
            case "flightTickets":
                event += "_affiliate";
                StringUtils.sendAnalyticsAsync(ctx,event , props);
                StringUtils.sendAnalyticsAsync(ctx,event +"_flight", props);
                break;
            case "hotel":
                event += "_affiliate";
                StringUtils.sendAnalyticsAsync(ctx,event , props);
                StringUtils.sendAnalyticsAsync(ctx, event +"_hotel", props);
                break;
            case "amazon":
                event += "_affiliate";
                StringUtils.sendAnalyticsAsync(ctx,event , props);
                StringUtils.sendAnalyticsAsync(ctx, event +"_buy_generic", props);
                break;
            case "sephora":
                event += "_affiliate";
                StringUtils.sendAnalyticsAsync(ctx,event , props);
                StringUtils.sendAnalyticsAsync(ctx, event +"_buy_beauty", props);
                break;

        }
    }

    /**
     * A null value means nothing is saved, and AdConfig.adsEnabled keeps its current value.
     */
    public static void restoreAdEnabled(Context ctx) {
        Boolean saved = getSettings(ctx).getAbTesting();
        if (saved != null) {
            AdConfig.adsEnabled = saved;
        }
    }

    public static void restoreAdPrices(Context ctx) {
        // When the list is present it must hold at least six Long values in this index order.
        // Fewer entries throw IndexOutOfBoundsException, and any other element type throws
        // ClassCastException.
        ArrayList timings = getSettings(ctx).getAdTimings();
        if (timings != null) {
            AdConfig.loadTimeout = (Long) timings.get(0);
            AdConfig.cacheDuration = (Long) timings.get(1);
            AdConfig.bannerTimeout = (Long) timings.get(2);
            AdConfig.refreshInterval = (Long) timings.get(3);
            AdConfig.debounceMillis = (Long) timings.get(4);
            AdConfig.splashDelay = (Long) timings.get(5);
        }
    }

    public static void restoreAdConfig(Context ctx) {
        SharedPreferenceManager prefs = getSettings(ctx);
        // Unlike the other restore methods, this one has no null check; the stored ratio is always
        // copied.
        AdConfig.ratioThreshold = prefs.getAdsAnimateRatio();
    }


    public static void restoreAdList(Context ctx) {
        ArrayList saved = getSettings(ctx).getWaterfallOrder();
        if (saved != null) {
            // The stored list object is assigned as is and replaces AdConfig.adNetworks.
            AdConfig.adNetworks = saved;
        }
    }

    /**
     * Accepts any int. Only 1 changes which event names logAdEvent sends.
     */
    public static void setAdVariant(int variant) {
        adVariant = variant;
    }

    public static void saveEnabled(Context ctx, boolean value) {
        getSettings(ctx).setAbTesting(value);
    }

    public static void saveTimings(Context ctx,
                                   long loadTimeout,
                                   long cacheDuration,
                                   long bannerTimeout,
                                   long refreshInterval,
                                   long debounceMillis,
                                   long splashDelay) {
        // The arguments are passed in the same order that restoreAdPrices reads back as indexes 0
        // to 5.
        getSettings(ctx).setAdTimings(
                loadTimeout, cacheDuration, bannerTimeout,
                refreshInterval,  debounceMillis, splashDelay
        );
    }

    public static void saveRatio(Context ctx, float value) {
        getSettings(ctx).setAdsAnimateRatio(value);
    }

    public static void saveList(Context ctx, ArrayList list) {
        getSettings(ctx).setWaterfallOrder(list);
    }

    public static void applyAdMode(Context ctx, String mode) {
        SharedPreferenceManager prefs = getSettings(ctx);
        prefs.setUserType(mode);
        // "normal" selects variant 0. Any other mode, including null, selects 1. The user type is
        // stored before either branch runs.
        if ("normal".equals(mode)) {
            setAdVariant(0);
            prefs.setMagicCardDisabled(false);
        } else {
            setAdVariant(1);
            prefs.setMagicCardDisabled(false);
        }
    }

}
