/*
 * Runs the messenger screen's ad and subscription behaviour on top of MessengerActivityBase and
 * acts as AdManager's AdDisplay. Scraped tiles and stored ad entries are filled by ScrapingWebView
 * instances, which webViews holds until their listeners report back to the presenter. pauseAd sets
 * showAdNow, which then chooses the refresh delay, the flag passed with native ads, and whether
 * resume reloads ads or polls. Lifecycle hooks pause and resume adManager, and onCreate and
 * onResume do their setup on background schedulers while posting UI work to mRecyclerView. All
 * subscription dialogs share the single dialog field and send choices into BillingLifecycle.
 */
package com.prirara.chat.sms.presentation.messenger;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prirara.chat.sms.AndroidApplication;
import com.prirara.chat.sms.AndroidApplicationBase;
import com.prirara.chat.sms.R;
import com.prirara.chat.sms.domain.entities.DataListBean;
import com.prirara.chat.sms.domain.entities.TileModel;
import com.prirara.chat.sms.domain.entities.models.InAppSubModel;
import com.prirara.chat.sms.domain.entities.persistance.AdEntry;
import com.prirara.chat.sms.presentation.browser.BrowserActivity;
import com.prirara.chat.sms.view.RadioGroupPlus;
import com.stfalcon.chatkit.utils.ExtraSpaceLayoutManager;
import com.vanniktech.emoji.EmojiTextView;

import app.billing.BillingLifecycle;
import app.core.AdTracker;
import app.core.AppConstants;
import app.core.StringUtils;
import app.core.StyledDialog;
import app.di.ActivityInjector;
import app.di.providers.ActivityModule;
import app.inject.Providers;
import app.text.spans.ScrapingWebView;
import app.utils.ColorUtils;
import app.utils.Logger;
import event.AppEvent;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import javax.inject.Inject;

public class MessengerActivity extends MessengerActivityBase implements AdManager.AdDisplay {

    /**
     * Most recent refresh posted by showAdWithCallback. It is kept so that a newer request can
     * remove it from mRecyclerView before it runs.
     */
    private RefreshRunnable pendingRefresh;
    /**
     * Posts the staggered tile loads so that pending ones can be dropped at destroy.
     */
    private final Handler tileLoadHandler = new Handler(Looper.getMainLooper());
    /**
     * Runnable that calls the AdManager callback's onDone and does nothing when the callback is
     * null.
     */
    private class RefreshRunnable implements Runnable {

        private AdManager.Callback callback;

        RefreshRunnable(AdManager.Callback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            if (callback!=null) {
                callback.onDone();
            }
        }
    }

    @BindView(R.id.ad_ui_container)
    RelativeLayout mAdContainer;

    @Override
    protected void initViewModel() {
        // Builds the activity-scoped injector and fills this activity's injected fields,
        // billingManager among them.
        activityInjector = ActivityInjector.Factory.create(getAppComponent(), new ActivityModule(this));
        activityInjector.injectMessengerActivity(this);
    }

    /**
     * Holds each ScrapingWebView created here from creation until its listener reports. Entries
     * are added in onOpenWebView, onFlightTileReady and scheduleTileLoad and removed in the
     * matching finish handlers.
     */
    private ArrayList webViews = new ArrayList<>();

    // Gives the listener classes access to the pending web views.
    static ArrayList getWebViews(MessengerActivity activity) {
        return activity.webViews;
    }

    @Override
    public void onOpenWebView(DataListBean dataListBean, JsonObject source) {
        try {
            // A missing or non-string provider throws here and lands in the outer catch, which
            // hands the presenter a null tile, just as the early returns below do.
            String provider = source.get("provider").getAsString();

            if (provider == null) {
                presenter.handleScrapedTile(null, dataListBean);
                return;
            }

            // Only providers listed in AdConfig.shoppingSources are scraped; any other provider
            // falls back to a null tile.
            if (!Arrays.asList(AdConfig.shoppingSources).contains(provider)) {
                presenter.handleScrapedTile(null, dataListBean);
                return;
            }

            if (provider.equals("google_maps")
                    || provider.equals("googlemaps")) {
                // Map providers are scraped only when entity.type contains "location". A missing
                // entity keeps the flag false, and a malformed one throws inside the inner try,
                // which also leaves it false.
                boolean isLocation = false;
                try {
                    if (StringUtils.hasKey(source, "entity")) {
                        JsonArray types = source.getAsJsonObject("entity").getAsJsonArray("type");
                        for (int i = 0; i < types.size(); i++) {
                            if ("location".equals(types.get(i).getAsString())) {
                                isLocation = true;
                                break;
                            }
                        }
                    }
                }
                catch (Exception e) {
                    isLocation = false;
                }

                if (!isLocation) {
                    presenter.handleScrapedTile(null, dataListBean);
                    return;
                }

                // location webview
                AppEvent event = new AppEvent(dataListBean.getMessageId(), AppEvent.AppEventType.MC_LOADING);
                // Posts an MC_LOADING status event for the tile's message before the location
                // scrape starts.
                StringUtils.postStatusEvent(event);
            }

            ColorUtils.log("MessengerActivity", "Creating Webview: scrapData line 500+");

            final ScrapingWebView scrapingWebView = new ScrapingWebView(this, location, new Gson(), source, "-1");
            ColorUtils.log("MessengerActivity", "Webview created");

            // Registered before the listener is attached, so the reference is held for the whole
            // scrape.
            webViews.add(scrapingWebView);

            scrapingWebView.setOnDataParseListener(new ScrapingWebView.DataListener() {

                @Override
                public void onPageFinished2() {
                    ColorUtils.log("MessengerActivity", "Webview removed");
                    // Removal from the view hierarchy is posted to the UI thread and happens only
                    // when the view currently has a ViewGroup parent.
                    runOnUiThread(() -> {
                        if (scrapingWebView!=null
                                && scrapingWebView.getParent() != null
                                && scrapingWebView.getParent() instanceof ViewGroup) {
                            ViewGroup parent = ((ViewGroup)scrapingWebView.getParent());
                            parent.removeView(scrapingWebView);
                        }
                    });
                }

                void sendResult(TileModel model) {
                    // If the presenter is already gone, the result is dropped and the web view
                    // stays in webViews.
                    if (presenter==null)
                        return;

                    if (model != null) {
                        // A parsed tile carries the original message's date and the raw source
                        // JSON it was scraped from.
                        model.setMessageDate(dataListBean.getMessageDate());
                        model.setUpdateJson(source.toString());
                    }

                    presenter.handleScrapedTile(model, dataListBean);
                    webViews.remove(scrapingWebView);
                }

                @Override
                public void onDataParsed(TileModel model, String data) {
                    ColorUtils.log("MessengerActivity", "Webview finished: setOnDataParseListener");
                    // sendResult runs on the UI thread, which is where the presenter is called and
                    // webViews is changed.
                    runOnUiThread(() -> sendResult(model));
                }
            });

        } catch (Exception e) {
            // Any failure during setup still reports a null tile, unless the presenter has been
            // cleared.
            if (presenter!=null) {
                presenter.handleScrapedTile(null, dataListBean);
            }
        }
    }

    @Override
    protected ExtraSpaceLayoutManager createLayoutManager() {
        return new MessengerLinearLayoutManager(this, 1, false);
    }

    @Override
    public String decorateLabel(TextView title, String pendingLevel) {

        // With debug enabled the label gains an A or B suffix for the current ad variant, B when
        // getAdVariant() is 1, so "3" becomes "3B". Tapping the title then toggles the variant
        // through switchAdVariant.
        boolean debugOn = (ColorUtils.isDebugEnabled());
        if (debugOn) {
            pendingLevel += AdTracker.getAdVariant()==1 ? "B" : "A";
        }

        if (debugOn) {
            title.setOnClickListener(this::switchAdVariant);
        }

        return pendingLevel;
    }

    @Override
    protected void onNoAdsLoaded() {
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    private int shownCount = 1;
    /**
     * Cadence state for pauseAd. shownCount counts consecutive shows and skippedCount counts
     * consecutive skips, both starting at 1; an interval of 0 means it is recomputed from
     * adProbability on the next call.
     */
    private int skippedCount = 1;
    private int shownInterval = 0;
    private int skipInterval = 0;
    /**
     * Last decision made by pauseAd. It is read by showAdWithCallback, scheduleAdDelay, the native
     * ad setters and onResumeAdsRefresh.
     */
    private boolean showAdNow = true;
    private boolean adPaused = false;
    /**
     * Current show probability. pauseAd resets it to AdConfig.ratioThreshold after an exact 0 or 1
     * and otherwise jitters it around that threshold.
     */
    private float adProbability = AdConfig.ratioThreshold;

    @Override
    public void pauseAd() {
        // Clamps the probability to the range 0 to 1 before a cadence is chosen.
        if (adProbability < 0)
            adProbability = 0f;
        else if (adProbability > 1)
            adProbability = 1f;

        // An exact 0 or 1 gives a fixed answer for this call and restores the configured threshold
        // for the next call.
        if (Arrays.asList(0f, 1f).contains(adProbability)) {
            showAdNow = adProbability==1;
            adProbability = AdConfig.ratioThreshold;
        }
        else if (adProbability<=0.5) {
            if (skipInterval==0) {
                skipInterval = Math.min(100, Math.round(1f / adProbability));
            }
            showAdNow = (skippedCount % skipInterval==0);
        }
        else {
            // High probabilities show most calls and skip one in every shownInterval. At 0.75 the
            // interval is round(1 / 0.25) = 4, so shownCount 1 to 3 show and 4 skips. An interval
            // capped at 100 makes every call show.
            if (shownInterval==0) {
                shownInterval = Math.min(100, Math.round(1f / (1f - adProbability)));
            }
            showAdNow = (shownInterval==100 || shownCount % shownInterval != 0);
        }

        // Adjust counters
        if (showAdNow) {
            // Each outcome resets the opposite streak and its interval, so the next streak
            // recomputes its interval from the probability as it then stands.
            shownCount++;
            skippedCount = 1;
            skipInterval = 0;
        }
        else {
            skippedCount++;
            shownCount = 1;
            shownInterval = 0;
        }

        // hideAd marks the less likely outcome for the current probability: a show when the
        // probability is at most 0.5, a skip when it is above 0.5.
        boolean hideAd = (showAdNow && adProbability<=0.5) || (!showAdNow && adProbability>0.5);

        // Perturb adProbability randomly after the less likely outcome.
        float ratioThreshold = AdConfig.ratioThreshold;
        // After that outcome the probability is redrawn as threshold × (1 + range × u), where u is
        // uniform in [-1, 1) and range = base^1.25 − base. For a threshold of 0.25, base is 1.25,
        // base^1.25 ≈ 1.3217 and range ≈ 0.0717, so the new value lies between about 0.232 and
        // 0.268. A threshold of exactly 0 or 1 is not perturbed.
        if (hideAd && !Arrays.asList(0f, 1f).contains(ratioThreshold)) {
            double nonlinearBase = (ratioThreshold < 0.5) ? 1 + ratioThreshold : 2 - ratioThreshold;
            double perturbationExponent = 1.25;
            double perturbationRange = Math.pow(nonlinearBase, perturbationExponent) - nonlinearBase;
            double perturbationDirection = Math.random() * 2 - 1;
            double perturbed = perturbationRange * perturbationDirection;

            adProbability = ratioThreshold * ((float)perturbed + 1);
        }

        // Before any ad start time is recorded the answer is forced to show, after the counters
        // have already moved.
        if (AdManager.getAdStartTime()==0)
            showAdNow = true;
    }

    private void onFlightTileScrapFinished(TileModel tileModel, JsonObject source, ScrapingWebView webView, String price) {
        ColorUtils.log("MessengerActivity", "Webview finished setOnFlightPriceListener");
        // A null price leaves the tile unshown but still releases the web view.
        if (price!=null) {
            tileModel.setPrice(price);
            tileModel.setUpdateJson(source.toString());
            // Display the new tile
            presenter.handleScrapedTile(tileModel, null);
        }
        webViews.remove(webView);
    }

    @Override
    public void onFlightTileReady(TileModel tileModel, JsonObject source) {
        try {
            ColorUtils.log("MessengerActivity", "Webview creating: flights");
            final ScrapingWebView scrapingWebView = new ScrapingWebView(this, location, new Gson(), source, "-1");
            ColorUtils.log("MessengerActivity", "Webview created");
            webViews.add(scrapingWebView);
            // The lambda captures this tile and its source, so each price callback finishes only
            // its own tile.
            scrapingWebView.setOnFlightPriceListener((price) -> onFlightTileScrapFinished(tileModel, source, scrapingWebView, price));
        } catch (Exception e) {
        }
    }

    @Override
    public boolean shouldShowAd(boolean testAbortCondition) {
        // Without a presenter no ad is chosen.
        if (presenter!=null)
            return presenter.selectNextAd(testAbortCondition);
        return false;
    }

    private void onFlightAdScrapFinished(AdEntry entry, ScrapingWebView webView, String price) {
        ColorUtils.log("MessengerActivity", "Webview finished setOnFlightPriceListener");
        // The price is stored as given, null included, before the same expiry cap that
        // onAdScrapFinished applies.
        entry.mPrice = price;
        long expiry = System.currentTimeMillis() + AdConfig.reminderInterval * 1000L;
        if (entry.mExpiryTime > expiry || entry.mExpiryTime==0)
            entry.mExpiryTime = expiry;
        presenter.deleteAd(entry);
        webViews.remove(webView);
    }

    /**
     * Caps the entry's expiry at now plus AdConfig.reminderInterval seconds and keeps any earlier
     * time, then hands the entry to presenter.deleteAd. The web view argument is not read, which
     * lets the error path pass null.
     */
    private void onAdScrapFinished(AdEntry entry, ScrapingWebView webView) {
        long expiry = System.currentTimeMillis() + AdConfig.reminderInterval * 1000L;
        if (entry.mExpiryTime > expiry || entry.mExpiryTime==0)
            entry.mExpiryTime = expiry;
        presenter.deleteAd(entry);
    }

    @Override
    public void scheduleTileLoad(int pos, AdEntry adEntry) {
        // Loads are staggered by 500 ms per position, so position 3 starts after 1500 ms. They are
        // posted on tileLoadHandler so that onDestroy can drop any that have not started.
        tileLoadHandler.postDelayed(() -> {
            try {
                // The entry's stored JSON is the scrape source. A parse failure or any other
                // exception goes to the catch, which finishes the entry without scraping.
                JsonObject object = JsonParser.parseString(adEntry.mUpdateJson).getAsJsonObject();
                ColorUtils.log("MessengerActivity", "Creating webview: scrapData line 400+");
                final ScrapingWebView scrapingWebView = new ScrapingWebView(this, location, new Gson(), object, "-1");
                ColorUtils.log("MessengerActivity", "Webview created");
                webViews.add(scrapingWebView);
                // Flight ticket entries are finished by the price callback; every other source
                // uses DataParseListener, which copies the whole parsed tile.
                if ("flightTickets".equals(adEntry.mSource)) {
                    scrapingWebView.setOnFlightPriceListener((price) -> onFlightAdScrapFinished(adEntry, scrapingWebView, price));
                }
                else {
                    scrapingWebView.setOnDataParseListener(new MessengerActivity$DataParseListener(this, adEntry, scrapingWebView));
                }
            }
            catch (Exception e) {
                onAdScrapFinished(adEntry, null);
            }
        }, pos * 500);
    }

    @Override
    public void showAdWithCallback(AdManager.Callback callback) {

        try {
            // Cancels the previous refresh so that only the latest callback fires. A failure here
            // is printed and does not stop the new post.
            if (pendingRefresh!=null) {
                mRecyclerView.removeCallbacks(pendingRefresh);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        pendingRefresh = new RefreshRunnable(callback);
        // A pending show waits AdConfig.debounceMillis and a skip waits AdConfig.retryDelay.
        if (showAdNow) {
            mRecyclerView.postDelayed(pendingRefresh, AdConfig.debounceMillis);
        }
        else {
            mRecyclerView.postDelayed(pendingRefresh, AdConfig.retryDelay);
        }
    }

    @Override
    public void scheduleAdDelay(long ms) {
        // When showing, the adapter removes its ads after ms. When skipping, ads are unpaused just
        // long enough to show the next one and are paused again, so the manager ends the call
        // paused.
        if (showAdNow) {
            if (adapter!=null) {
                adapter.scheduleRemoveAds(ms);
                adManager.clearAdsEnabled();
            }
        }
        else {
            adManager.unpauseAds();
            adManager.clearAdsEnabled();
            adManager.showNextAd();
            adManager.pauseAds();
        }
    }

    @Override
    public boolean isAdShowing() {
        return adShowing;
    }

    @Override
    public boolean isPremiumUser() {
        // Reports the flag set by setAdsBlocked.
        return adPaused;
    }

    @Override
    public void setAdModeNormal() {
        // Uses the cache duration as the request timeout; onAppForeground switches it back to
        // AdConfig.loadTimeout.
        AdConfig.requestTimeout = AdConfig.cacheDuration;
    }

    private void switchAdVariant(View v) {

        // The mode change runs on the tertiary scheduler, and its result reaches
        // SwitchUserObserver on the main thread. Variant 1 switches to contextual mode and any
        // other variant switches to normal.
        Observable.fromCallable(() -> {
            if (AdTracker.getAdVariant()==1) {
                AdTracker.applyAdMode(this, "contextual");
            }
            else {
                AdTracker.applyAdMode(this, "normal");
            }
            return true;
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Providers.getTertiaryProvider())
        .subscribe(new MessengerActivity$SwitchUserObserver(this));

    }

    @Override
    public void setAdProvider(String url) {

        if (requestManager!=null) {
            // The image is requested at 40 dp converted to pixels, which override uses as both
            // width and height.
            int dimension = (int)StringUtils.dpToPx(this, 40);
            requestManager
                    .load(url)
                    .override(dimension)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onLoadCleared(Drawable placeholder) {

                        }

                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {

                        }
                    });
        }
    }

    @Override
    public void onAppForeground() {
        // Foreground requests use AdConfig.loadTimeout, which undoes setAdModeNormal.
        AdConfig.requestTimeout = AdConfig.loadTimeout;

        // reboot ads if not already reloading.
        if (getApplicationContext() instanceof AndroidApplication) {
            // Ads are initialised only under AndroidApplication and only when the manager is
            // neither active nor already loading, the same test loadAdsIfNeeded applies.
            if (!adManager.adsActive
                && !adManager.adsLoading)
                initAds();
        }

        if (adManager!=null)
            adManager.onResume();
        presenter.onForeground();

        if (billingManager != null) {
            // Purchase state is queried each time the app returns to the foreground.
            billingManager.queryPurchasesIfReady();
        }
    }

    @Override
    public void setAdsBlocked(boolean b) {
        adPaused = b;
    }

    @Override
    public void playCloseAnimation() {
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Native ads are dropped for an ad-free (subscribed) user. showAdNow passes the current pauseAd
     * decision to the adapter.
     */
    @Override
    public void setAdxAdObject(NativeAd nativeAdXAd) {
        if (adManager.isAdFreeUser())
            return;
        if (adapter!=null) {
            adapter.onGoogleAdxAdDisplayed(nativeAdXAd, showAdNow);
        }
    }

    @Override
    public void setAdmobAdObject(NativeAd nativeAd) {
        if (adManager.isAdFreeUser())
            return;
        if (adapter!=null) {
            adapter.onAdmobAdDisplayed(nativeAd, showAdNow);
        }
    }

    @Override
    public void showInterstitial(boolean fullScreenAd) {
        if (adManager.isAdFreeUser())
            return;

        if (presenter!=null) {
            presenter.showAd(fullScreenAd);
        }
        // If an ad is still marked as showing after the presenter's call, adManager is paused.
        if (adShowing)
            adManager.pauseAds();
    }

    @Override
    public void showDummyAdEntry(AdEntry entry) {
        if (adManager.isAdFreeUser())
            return;
        if (adapter!=null) {
            adapter.showContextualAd(entry);
        }
        if (adShowing)
            adManager.pauseAds();
    }

    @Override
    public void setHideDelay(long delay) {

        // Only the messages tab schedules the delayed restore.
        if (selectedItemId!=R.id.messages)
            return;

        adapter.scheduleRestoreDelayed(delay);
    }

    @Override
    public void scrollToTop() {
        // Posted so that the position is read after pending layout. Only a list within its first
        // four rows, positions 0 to 3, scrolls back; position 5 stays put and a negative position
        // does nothing.
        mRecyclerView.post(() -> {
            int pos = adapter.getFirstVisiblePosition();
            if (pos>=0 && pos<=3) {
                mRecyclerView.smoothScrollToPosition(0);
            }
        });
    }

    @Override
    protected void onPostStart() {
        super.onPostStart();

        // Ads are unpaused first and shown after 500 ms; selectNextAd(true) is evaluated when the
        // delayed post runs.
        adManager.unpauseAds();
        mRecyclerView.postDelayed(() -> {
            adManager.showAds(false,
                    presenter.selectNextAd(true));
        }, 500);

    }

    @Override
    protected void resumeAdsOnStart() {
        super.resumeAdsOnStart();
        // Runs after the base hook: pauses the manager and then updates its timing.
        // onScreenResumed below does the same.
        adManager.pauseAds();
        adManager.updateAdTiming();
    }

    @Override
    protected void onScreenResumed() {
        super.onScreenResumed();
        adManager.pauseAds();
        adManager.updateAdTiming();
    }

    @Override
    protected void onAdapterRefresh() {
        super.onAdapterRefresh();
        if (adapter!=null) {
            // Every adapter refresh drops the adapter's ads.
            adapter.removeAds();
        }
    }

    /**
     * While no ad could be shown yet (fraudCheckPending), shows the next ad only if the adapter has
     * none and the dummy ad is not in use (showDummyAd). It then prefetches exactly one ad unless
     * ads are disabled.
     */
    @Override
    protected void onAdsSetup() {
        super.onAdsSetup();

        if (adManager.fraudCheckPending) {
            // Initialize first prefetched ad.
            if (adapter!=null
                    && !adapter.hasAnyAd()
                    && !adManager.showDummyAd) {
                adManager.showNextAd();
            }

            // pre-fetch ads
            if (!AdManager.adsDisabled) {
                int numAds = 1;
                adManager.loadAds(false, numAds);
            }
        }
    }

    @Override
    public void onAdClicked() {
        if (presenter!=null)
            adapter.notifyAdSourceChanged();
    }

    @Override
    protected void onStop() {
        super.onStop();
        adManager.showPendingDummy();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivityFromChild(Activity child, Intent intent, int requestCode) {
        super.startActivityFromChild(child, intent, requestCode);
    }

    @Override
    public void onOptionSelected(int optionId) {

        switch (optionId) {
            case R.id.option_faq:
                // The FAQ opens in BrowserActivity titled with the app name and without ad
                // tracking; other options go to the base class.
                openBrowser(getString(R.string.app_name), Uri.parse(AppConstants.faqUrl), false, false, false);
                break;

            default:
                super.onOptionSelected(optionId);
                break;
        }
    }

    @Override
    public void openBrowser(String source, Uri uri, boolean useChromeTab, boolean displayAd, boolean usAdmobUrl) {

        // Ad links opened in-app are titled with the adapter's ad source name and recorded as a
        // click, for AdMob when usAdmobUrl is true and for Google AdX otherwise.
        if (!useChromeTab && displayAd) {
            source = adapter.getAdSourceName();
            if (usAdmobUrl) {
                AdTracker.onAdClick(this, "admob");
                AdManager.setLastClick(AdConfig.AdProvider.ADMOB);
            }
            else {
                AdTracker.onAdClick(this, "googleadx");
                AdManager.setLastClick(AdConfig.AdProvider.ADX);
            }
        }

        Intent browserIntent = new Intent(this, BrowserActivity.class);
        browserIntent.setData(uri);
        if (source!=null)
            browserIntent.putExtra("title", source);

        MessengerActivity.super.startActivity(browserIntent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        // adManager.onAppStop is called for every URL except the ad-settings page and the
        // purchase-cancel help page.
        if (!uri.toString().contains("adssettings.google.com")
                && !uri.toString().equals(getString(R.string.url_purchase_cancel_help))) {
            adManager.onAppStop();
        }
    }

    @Override
    public void onAdClicked(AdEntry entry) {
        if (adManager.isAdFreeUser())
            return;
        // Passes the entry along with whether it differs from the adapter's current ad.
        adManager.onCategoryChanged(entry, adapter.isDifferentAd(entry));
    }

    @Override
    public String getScreenTitle() {
        return getString(R.string.app_name);
    }

    @Override
    protected void openHelp() {
        Intent intent = new Intent(this, BrowserActivity.class);
        intent.setData(Uri.parse(getString(R.string.url_help)));
        startActivity(intent);
    }


    /////////////////////////////////// Subscription ///////////////////////////////////////////////
    @Inject
    BillingLifecycle billingManager;

    protected void launchSubscription(String sku) {
        // No existing purchase is passed here, unlike launchPurchaseFlow, which passes the current
        // one.
        billingManager.launchBillingFlow(this, sku, null);
    }

    private void showOnHoldDialog(String savedSku) {
        // Only one dialog is kept: any dialog showing is dismissed and the field is replaced
        // below.
        if (dialog!=null && dialog.isShowing()) {
            dialog.dismiss();
        }

        StyledDialog.Builder builder = new StyledDialog.Builder(this)
                .setPendingLevel(getCount());

        View dialogView = getLayoutInflater().inflate(R.layout.dialog_subscription_on_hold, null);

        TextView on_hold_text = dialogView.findViewById(R.id.sub_title);

        Button ok_button = dialogView.findViewById(R.id.ok_button);
        Button cancel_button = dialogView.findViewById(R.id.cancel_button);

        StyledDialog.applyTitleTextSize(this, on_hold_text);
        StyledDialog.applyDialogTextSize(this, ok_button);
        StyledDialog.applyDialogTextSize(this, cancel_button);

        ok_button.setTextColor(getAccentColor());
        // OK opens the store subscription page for the saved SKU, and cancel only dismisses.
        ok_button.setOnClickListener(v -> openSubscriptionPage(savedSku, v));

        cancel_button.setOnClickListener(this::dismissCurrentDialog);

        builder.setView(dialogView);

        dialog = builder.create();
        dialog.setCancelable(true);

        // The dialog is built even while the activity is finishing but is not shown then. A
        // failing show is logged instead of thrown.
        if (isFinishing()) {
            return;
        }

        try {
            dialog.show();
        }
        catch (Exception e) {
            StringUtils.logError("MessengerActivity", e);
        }
    }

    private void showSubscriptionDialog(boolean isActive) {
        if (dialog!=null && dialog.isShowing()) {
            dialog.dismiss();
        }

        StyledDialog.Builder builder = new StyledDialog.Builder(this)
                .setPendingLevel(getCount());

        View dialogView = getLayoutInflater().inflate(R.layout.dialog_subscription_error, null);

        TextView error_text = dialogView.findViewById(R.id.title);
        EmojiTextView error_title = dialogView.findViewById(R.id.sub_title);
        TextView error_message = dialogView.findViewById(R.id.error_message);

        // true pairs error_title with error_message and false pairs symbol_error with
        // error_outdated; the purchase callback set in initAdsInBackground picks the case.
        if (isActive) {
            error_text.setText(R.string.error_title);
            error_title.setText(R.string.error_message);
        }
        else {
            error_text.setText(R.string.symbol_error);
            error_title.setText(R.string.error_outdated);
        }

        StyledDialog.applyListTextSize(this, error_text);
        StyledDialog.applyTitleTextSize(this, error_title);
        StyledDialog.applyTitleTextSize(this, error_message);

        builder.setView(dialogView);

        dialog = builder.create();
        dialog.setCancelable(true);

        if (isFinishing()) {
            return;
        }

        try {
            dialog.show();
        }
        catch (Exception e) {
            StringUtils.logError("MessengerActivity", e);
        }
    }

    @Override
    public void showDefaultPurchaseDialog() {
        super.showDefaultPurchaseDialog();
        showPurchaseDialog(null);
    }

    @Override
    protected void restorePurchaseState() {
        super.restorePurchaseState();

        // An on-hold purchase gets the on-hold dialog with the cached SKU. Any other stored state
        // opens the purchase dialog with the stored purchase, which may be null, in which case
        // monthly is pre-checked.
        if (subscriptionHolder.get()!=null) {
            if (subscriptionHolder.get().getPurchasedStatus()== InAppSubModel.PurchaseStatus.PURCHASE_ON_HOLD) {
                showOnHoldDialog(subscriptionHolder.get().getCachedSku());
            }
            else {
                showPurchaseDialog(subscriptionHolder.get().getPurchase());
            }
        }
    }

    protected void showPurchaseDialog(Purchase purchase) {
        if (dialog!=null && dialog.isShowing()) {
            dialog.dismiss();
        }

        StyledDialog.Builder builder = new StyledDialog.Builder(this)
                .setPendingLevel(getCount());

        View dialogView = getLayoutInflater().inflate(R.layout.dialog_subscription, null);

        TextView title = dialogView.findViewById(R.id.title);
        ImageView upsell_icon = dialogView.findViewById(R.id.upsell_icon);
        TextView sub_title_text = dialogView.findViewById(R.id.sub_title);

        RadioGroupPlus radioGroup = dialogView.findViewById(R.id.radioGroup);
        RadioButton monthly_option = dialogView.findViewById(R.id.monthly_option);
        RadioButton annual_option = dialogView.findViewById(R.id.annual_option);

        TextView monthly_label = dialogView.findViewById(R.id.monthly_label);
        TextView monthly_price_label = dialogView.findViewById(R.id.monthly_price_label);
        TextView monthly_expiry = dialogView.findViewById(R.id.monthly_expiry);
        TextView monthly_action = dialogView.findViewById(R.id.monthly_action);

        TextView annual_label = dialogView.findViewById(R.id.annual_label);
        TextView annual_price_label =  dialogView.findViewById(R.id.annual_price_label);
        TextView annual_expiry = dialogView.findViewById(R.id.annual_expiry);
        TextView annual_action = dialogView.findViewById(R.id.annual_action);

        Button upgrade_button = dialogView.findViewById(R.id.upgrade_button);
        Button cancel_button = dialogView.findViewById(R.id.close_button);

        if (purchase!=null) {
            // Active purchase found
            title.setText(R.string.upsell_title);
            upsell_icon.setImageResource(R.drawable.pro_colour5);

            // Annual is tested before monthly. If purchase.getSkus() holds neither, no plan is
            // pre-checked and selectedSku stays null.
            String selectedSku = null;
            if (purchase.getSkus().contains("annual")) {
                selectedSku = "annual";
            }
            else if (purchase.getSkus().contains("monthly")) {
                selectedSku = "monthly";
            }

            if ("annual".equals(selectedSku)) {
                bindExpiryText(subscriptionHolder.get(), purchase.isAutoRenewing(), annual_expiry);
                annual_action.setVisibility(View.VISIBLE);
                annual_option.setChecked(true);
                upgrade_button.setText(R.string.subscribe_title);

            }
            else if ("monthly".equals(selectedSku)) {
                bindExpiryText(subscriptionHolder.get(), purchase.isAutoRenewing(), monthly_expiry);
                monthly_action.setVisibility(View.VISIBLE);
                monthly_option.setChecked(true);
                upgrade_button.setText(R.string.subscribe_title);
            }

            // Fixed application id sent along with the subscription management link.
            final String applicationId = "com.messages.chat";
            final String savedSku = selectedSku;
            // Both action labels open management for the same saved SKU, and with a null SKU
            // nothing opens.
            View.OnClickListener actionListener = v -> openSubscriptionManagement(savedSku, applicationId, v);
            annual_action.setOnClickListener(actionListener);
            monthly_action.setOnClickListener(actionListener);

            // isAutoRenewing() is the same flag bindExpiryText is given: true shows "manage", false
            // shows "resubscribe".
            if (purchase.isAutoRenewing()) {
                annual_action.setText(R.string.manage_subscription);
                monthly_action.setText(R.string.manage_subscription);
            }
            else {
                annual_action.setText(R.string.resubscribe_title);
                monthly_action.setText(R.string.resubscribe_title);
            }
        }
        else {
            // With no purchase, monthly is pre-checked, no expiry is shown and the action labels
            // get no listener or text.
            monthly_option.setChecked(true);
        }

        sub_title_text.setText(getString(R.string.subscription_subtitle,
                getString(R.string.app_name)));
        // The monthly line is the formatted monthly price plus the trial text; the annual line
        // adds the savings amount from BillingLifecycle.
        monthly_price_label.setText(getString(R.string.price_dimes_format,
                BillingLifecycle.getMonthlyPriceText())
                + " | " + getString(R.string.price_trial));
        annual_price_label.setText(getString(R.string.price_format,
                BillingLifecycle.getAnnualPriceText())
                + " | " + getString(R.string.price_trial_5, BillingLifecycle.getAnnualSavingsPrice()));

        StringUtils.tintRadioButton(monthly_option, getAccentColor());
        StringUtils.tintRadioButton(annual_option, getAccentColor());

        StyledDialog.applyListTextSize(this, title);
        StyledDialog.applyTitleTextSize(this, sub_title_text);
        StyledDialog.applyTitleTextSize(this, monthly_label);
        StyledDialog.applyTitleTextSize(this, monthly_price_label);
        StyledDialog.applyTitleTextSize(this, annual_label);
        StyledDialog.applyTitleTextSize(this, annual_price_label);
        StyledDialog.applyDialogTextSize(this, upgrade_button);
        StyledDialog.applyDialogTextSize(this, cancel_button);

        upgrade_button.setTextColor(getAccentColor());

        // Tapping either a plan's label or its price checks that plan's radio button.
        monthly_label.setOnClickListener(v -> selectFirstPlanLabel(monthly_option, v));
        monthly_price_label.setOnClickListener(v -> selectSecondPlanLabel(monthly_option, v));

        annual_label.setOnClickListener(v -> selectThirdPlanLabel(annual_option, v));
        annual_price_label.setOnClickListener(v -> selectFourthPlanLabel(annual_option, v));

        cancel_button.setOnClickListener(this::dismissDialog);

        // The upgrade button reads the checked plan and passes the current purchase, which is null
        // when there is none.
        upgrade_button.setOnClickListener(v -> confirmPlanSelection(radioGroup, purchase, v));

        builder.setView(dialogView);

        dialog = builder.create();
        dialog.setCancelable(true);

        if (isFinishing()) {
            return;
        }

        try {
            dialog.show();
        }
        catch (Exception e) {
            StringUtils.logError("MessengerActivity", e);
        }
    }

    private static void selectFirstPlanLabel(RadioButton monthly_option, View v) {
        monthly_option.setChecked(true);
    }

    private static void selectSecondPlanLabel(RadioButton monthly_option, View v) {
        monthly_option.setChecked(true);
    }

    private static void selectThirdPlanLabel(RadioButton annual_option, View v) {
        annual_option.setChecked(true);
    }

    private static void selectFourthPlanLabel(RadioButton annual_option, View v) {
        annual_option.setChecked(true);
    }

    private void dismissDialog(View v) {
        if (dialog!=null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void confirmPlanSelection(RadioGroupPlus radioGroup, Purchase purchase, View v) {

        if (dialog!=null && dialog.isShowing()) {
            dialog.dismiss();
        }

        String selectedSku;
        // Only a checked monthly option gives "monthly"; annual, or no selection at all, gives
        // "annual".
        if(radioGroup.getCheckedRadioButtonId()== R.id.monthly_option) {
            selectedSku = "monthly";
        }
        else {
            selectedSku = "annual";
        }

        // An existing purchase goes through launchPurchaseFlow, which skips the current plan;
        // otherwise a new subscription starts.
        if (purchase!=null) {
            launchPurchaseFlow(purchase, selectedSku);
        }
        else {
            launchSubscription(selectedSku);
        }
    }

    /**
     * Launches only when switching to a plan not already in purchase.getSkus(). Choosing the current
     * plan does nothing.
     */
    private void launchPurchaseFlow(Purchase purchase, String selectedSku) {
        if (selectedSku != null && !purchase.getSkus().contains(selectedSku)) {
            billingManager.launchBillingFlow(this, selectedSku, purchase);
        }
    }

    private void openSubscriptionManagement(String sku, String applicationId, View v) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            // With a null SKU the dialog is still dismissed but nothing opens. A failing start,
            // for example when no app can handle the link, is logged.
            if (sku != null) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/account/subscriptions"
                                + "?sku=" + sku + "&package=" + applicationId)));
            }
        } catch (Exception e) {
            StringUtils.logError("MessengerActivity", e);
        }
    }

    private void openSubscriptionPage(String savedSku, View v) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            String subscribeUrl = "https://play.google.com/store/account/subscriptions";
            // A blank SKU leaves only the package in the query: "monthly" gives
            // ?sku=monthly&package=…, while a blank SKU gives ?package=….
            if (!StringUtils.isNullOrBlank(savedSku)) {
                subscribeUrl += "?sku=" + savedSku + "&";
            }
            else {
                subscribeUrl += "?";
            }

            subscribeUrl += "package=" + "com.messages.chat";
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(subscribeUrl)));
        } catch (Exception exception) {
            StringUtils.logError("MessengerActivity", exception);
        }
    }

    private void dismissCurrentDialog(View v) {
        if (dialog!=null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void bindExpiryText(InAppSubModel model, boolean isAutoRenewing, TextView expiryText) {

        try {
            long expiryTime = model.getExpiryTimeInMillis();
            // A past expiry hides the text. A future one is formatted as dd/MM/yyyy and shown as
            // the next billing date when auto-renewing, or as a two-line auto-renew-off notice
            // otherwise. Any exception, a null model for example, also hides it.
            if (expiryTime < System.currentTimeMillis()) {
                expiryText.setVisibility(View.GONE);
            } else {
                Logger.logDebug("MessengerActivity", "IAS expiry time: " + expiryTime);
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(expiryTime);
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                String date = sdf.format(calendar.getTime());

                if (isAutoRenewing) {
                    expiryText.setText(getString(R.string.next_bill, date));
                }
                else {
                    expiryText.setText(getString(R.string.auto_renew_off) + "\n" + getString(R.string.no_longer_auto_billed, date));
                }

                expiryText.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            expiryText.setVisibility(View.GONE);
        }
    }

    private void initAdsInBackground() {
        // Runs on the secondary scheduler from onCreate. The ad manager is reset and bound to this
        // display before any ad is shown.
        ChatActivityState.resetState();

        adManager.setAdDisplay(this);
        adManager.resetAdState();
        adManager.unpauseAds();

        // Ads start disabled, and the next ad is shown right away unless the dummy ad is in use.
        AdManager.setAdsEnabled(false);
        if (!adManager.showDummyAd) {
            adManager.showNextAd();
        }

        // The one-ad prefetch runs while adsDisabled is false and sets it to true before loading;
        // onAdsSetup also prefetches only while it is false.
        if (adManager.fraudCheckPending
                && !adManager.isAdFreeUser()
                && !AdManager.adsDisabled) {
            AdManager.adsDisabled = true;
            adManager.loadAds(presenter.selectNextAd(true), 1);
        }

        // Any purchase result shows the subscription dialog, whether active or not. A
        // not-purchased result flushes any queued refresh.
        billingManager.setPurchaseCallback(active -> {
            if (active) {
                showSubscriptionDialog(true);
            } else {
                showSubscriptionDialog(false);
            }
        });

        billingManager.setNotPurchasedCallback(() -> {
            flushPendingAds();
        });
    }

    private void flushPendingAds() {
        // Runs only a queued refresh, on the UI thread through runOnUiThread2.
        if (refreshQueued) {
            runOnUiThread2(this::refreshRecyclerContent);
        }
    }

    @Override
    protected void refreshRecyclerContent() {
        super.refreshRecyclerContent();
        if (presenter != null) {
            // The presenter is told after the base refresh completes.
            presenter.onContentRefreshed();
        }
    }

    /////////////////////////////////// Subscription ///////////////////////////////////////////////

    @Override
    protected void onNewIntent(Intent intent) {
        // The custom VIEW action opens its data URI through the presenter, and such an intent
        // without data is ignored. All other intents go to the base class.
        if ("com.prirara.chat.action.VIEW".equals(intent.getAction())) {
            Uri uri = intent.getData();
            if (uri != null && presenter != null) {
                presenter.openUriInBrowser(uri, true);
            }
        }
        else {
            super.onNewIntent(intent);
        }
    }

    @Override
    public void onAdStarted() {
        if (presenter!=null) {
            presenter.subscribeAds();
        }
    }

    @Override
    public void onAdTypeSelected(String url, AdConfig.AdProvider adProvider) {
        // A null URL counts as an ad click but the ad-settings page does not; onAppStop and
        // detectFraudClick run in every case.
        if (url==null || !url.contains("adssettings.google.com")) {
            AdTracker.onAdClick(this, adProvider==AdConfig.AdProvider.ADMOB
                    ? "admob" : "googleadx");
            AdManager.setLastClick(adProvider);
        }
        adManager.onAppStop();
        adManager.detectFraudClick(url, adProvider);
    }

    @Override
    public boolean hasRecentClicks() {
        // Answers with whether the application is currently in the background.
        return AndroidApplicationBase.isInBackground();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (adManager!=null) {
            // Ads are not paused during a purchase flow or while the dummy ad is in use;
            // onResumeAdsRefresh clears the purchase flag again.
            if (!BillingLifecycle.isPurchaseFlowActive()) {
                if (!adManager.showDummyAd) {
                    adManager.pauseAds();
                    adManager.updateAdTiming();
                }
            }
        }
    }

    @Override
    public void onAdManagerUpdate() {
        if (adManager!=null)
            adManager.retryAfterFailures();
    }

    @Override
    public void onRetryRequested() {
        showDefaultPurchaseDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The resume work runs on the secondary scheduler, and its UI changes are posted to
        // mRecyclerView.
        Completable.fromAction(this::onResumeAdsRefresh)
                .subscribeOn(Providers.getSecondaryProvider())
                .subscribe();
    }

    private void onResumeAdsRefresh() {
        // Clearing the flag first means the next onPause pauses ads again.
        BillingLifecycle.setPurchaseFlowActive(false);

        adManager.reportAccidentalClick();

        // Ad state is touched only when no loads are pending and the adapter exists; refreshAllAds
        // and updateViewState run regardless.
        if (pendingLoads == 0 && adapter!=null) {

            adManager.unpauseAds();
            adapter.cancelRestoreAds();

            if (adShowing || adManager.showDummyAd) {
                if (AdManager.canShowAd()) { // Replace ad timer finished
                    presenter.onOpenAdSettings();
                    Logger.logDebug("MessengerActivity", "\u267B Replace ad");
                    // A finished replace timer reloads ads right away when pauseAd last chose to
                    // show or the dummy ad is in use, and starts polling otherwise.
                    if (showAdNow || adManager.showDummyAd) {
                        mRecyclerView.post(() -> reloadAds());
                    }
                    else {
                        adManager.startPolling();
                    }
                } else if (AdManager.isAdCollapsed()){ // Restore suppressed ad timer
                    Logger.logDebug("MessengerActivity", "-> Restore ad");
                    // A collapsed ad is restored after getRemainingTime(), which returns
                    // AdConfig.pollDelay.
                    mRecyclerView.postDelayed(() -> restoreAdAfterDelay(), getRemainingTime());
                }
            }
        }
        adManager.refreshAllAds();
        updateViewState();
    }

    private void reloadAds() {
        adManager.showAds(false,
                presenter.selectNextAd(true));
    }

    private void restoreAdAfterDelay() {
        adapter.restoreAds();
    }

    @Override
    public long getRemainingTime() {
        return AdConfig.pollDelay;
    }

    @Override
    protected void onDestroy() {
        // Pending tile loads are removed before the base teardown, so none of them creates a web
        // view for a destroyed activity.
        if (adManager!=null)
            adManager.release();
        tileLoadHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void loadAdsIfNeeded() {
        if (getApplicationContext() instanceof AndroidApplication) {
            if (!adManager.adsActive
                    && !adManager.adsLoading)
                initAds();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Hands pollCallable the foreground check, loadAdsIfNeeded and 3000 ms, all before the
        // base onCreate runs.
        StringUtils.pollCallable(
                AndroidApplication::isAppInForeground,
                this::loadAdsIfNeeded,
                false,
                1000 * 3);

        super.onCreate(savedInstanceState);
        // From here adManager follows this activity's lifecycle. The remaining ad and billing
        // setup continues off the main thread in initAdsInBackground.
        getLifecycle().addObserver(adManager);
        Completable.fromAction(this::initAdsInBackground)
                .subscribeOn(Providers.getSecondaryProvider())
                .subscribe();
    }
}
