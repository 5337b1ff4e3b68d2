/*
 * Loads native ads from two Google networks, AdMob and AdX, and decides when to show, replace or
 * fall back from them. Per-network status lives in static maps keyed by the names in
 * AdConfig.adNetworks ("admob", "googleadx"), so every instance shares them. loadAds sends a
 * request per allowed network, and each loader callback updates the maps and calls refreshAdState.
 * Once both networks report finished, refreshAdState picks a retry delay and then calls showAds or
 * startPolling, and a 250 ms poll counts down bannerTimeout before asking for a replacement. Ad
 * clicks are counted per five-minute window and per day and saved as JSON in shared preferences;
 * past the limits the display gets a stored copy of an ad (the dummy AdEntry) instead of a live
 * one. Nothing reaches the screen until setAdDisplay has supplied the static AdDisplay.
 */
package com.prirara.chat.sms.presentation.messenger;


import com.prirara.chat.sms.R;
import analytics.BgrAnalytics;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.ads.mediation.facebook.FacebookMediationAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prirara.chat.sms.domain.entities.models.InAppSubModel;
import com.prirara.chat.sms.domain.entities.persistance.AdEntry;

import app.core.AdTracker;
import app.core.MessagingHelper;
import app.core.Utils;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import io.reactivex.functions.Consumer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import app.messaging.SharedPreferenceManagerBase;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.schedulers.Schedulers;

import app.utils.ColorUtils;
import app.utils.Logger;

public class AdManager implements LifecycleObserver {
   /**
    * The one display sink shared by all instances; most readers copy it into a local and
    * null-check it before calling it.
    */
   private static AdManager.AdDisplay adDisplay;
   public static volatile boolean locationEnabled;
   public static volatile boolean adsReady;
   public static volatile boolean adsDisabled;
   /**
    * Set by pauseAds and cleared by unpauseAds; while true, showAds, startPolling and the poll
    * ticks do nothing.
    */
   private static boolean adsPaused;
   /**
    * Window in milliseconds (300000 = five minutes) after a click before startDummyTimer resets
    * fastClickCount.
    */
   private static long clickResetDelay = 300000L;
   /**
    * showDummyAd turns on once fastClickCount reaches this, so the second click inside one window
    * is enough.
    */
   private static long maxFastClicks = 2L;
   /**
    * Count of distinct clicked links within 24 hours that also turns showDummyAd on.
    */
   private static long maxDailyClicks = 5L;
   /**
    * Set when a finished round left neither network with an ad. It lets showAds and fallbackAd
    * show an interstitial when AdTracker.getAdVariant() is 1, and is cleared when that happens or
    * a native ad is activated.
    */
   private static boolean fallbackPending;
   /**
    * Latest loaded AdMob ad; isAdLoaded only tests it for null, and a click on the displayed ad
    * nulls it so a new one is fetched.
    */
   private static NativeAd admobAd;
   /**
    * Same role as admobAd, for the AdX network.
    */
   private static NativeAd adxAd;
   private static Handler mainHandler;
   /**
    * Network of the most recently activated ad; canShowAd and showNextAd compare against it.
    */
   private static AdConfig.AdProvider currentAdType = AdConfig.AdProvider.ADMOB;
   /**
    * True once an ad of any kind has been put on screen. showAds then only restarts polling, and
    * the poll countdown asks for a replacement instead of falling back.
    */
   private static boolean adsEnabled = false;
   /**
    * Set when the current ad has been up long enough or the category changed; makes canShowAd
    * return true at once and is cleared by markAdDisplayed.
    */
   private static boolean shouldReplaceAd = false;
   private static boolean adClickInProgress = false;
   private static boolean adCollapsed = false;
   /**
    * When each network's latest request was sent; unlike the maps below, a key appears here only
    * once a request goes out, so readers check containsKey first.
    */
   static Map requestStartTimes = new HashMap<>();
   /**
    * When the latest response (fill or failure) arrived per network; a new request is held back
    * until AdConfig.requestTimeout has passed since it.
    */
   static Map lastRequestTimes = new HashMap<>();
   /**
    * Response time before the latest one; only used to work out the logged seconds.
    */
   static Map prevRequestTimes = new HashMap<>();
   /**
    * Time of the latest onAdLoaded per network, with prevLoadedTimes below used only for the debug
    * log interval.
    */
   static Map loadedTimes = new HashMap<>();
   static Map prevLoadedTimes = new HashMap<>();
   /**
    * True from sending a request until its fill or failure callback; blocks a second concurrent
    * request.
    */
   static Map requestInProgress = new HashMap<>();
   /**
    * True once a network's round has ended by fill, failure or refusal; refreshAdState waits until
    * both networks have it.
    */
   static Map requestFinished = new HashMap<>();
   /**
    * True while a network holds a loaded ad that has not yet been put on screen.
    */
   static Map adAvailable = new HashMap<>();
   /**
    * True for the network whose ad is on screen; markAdDisplayed keeps only one network true.
    */
   static Map adDisplayed = new HashMap<>();
   /**
    * True when the latest round for a network ended without an ad, including refusals before any
    * request.
    */
   static Map requestFailed = new HashMap<>();
   /**
    * Set from outside through setAdStartTime; canShowAd refuses a new ad until
    * AdConfig.refreshInterval has passed since it.
    */
   static long adStartTime = 0L;
   static long lastDummyAdTime = 0L;
   /**
    * Network of the last ad click, read by reportAccidentalClick only within three seconds of
    * lastClickTime.
    */
   private static volatile AdConfig.AdProvider lastClickType = AdConfig.AdProvider.NONE;
   private static volatile long lastClickTime = 0L;
   private static volatile String lastCustomProvider = "";
   /**
    * Kept as one instance so scheduleHideAd's removeCallbacks can cancel an earlier post of it.
    */
   private static final Runnable hideAdRunnable = () -> hideCurrentAd();
   /**
    * The attempts value of the latest loadAds call; refreshAdState compares requestRetry against
    * it.
    */
   private int loadAttempts;
   /**
    * Must be true for requests to go out outside debug mode; this class never sets it.
    */
   public volatile boolean adsActive;
   public volatile boolean adsLoading;
   /**
    * Copy of a real ad (title, description, icon, landing link) built from a loaded native ad or
    * restored from preferences; shown instead of live ads while showDummyAd is true.
    */
   AdEntry dummyAd;
   /**
    * Set by recordAdClick so that showPendingDummy acts at most once per click.
    */
   private boolean displayPending;
   /**
    * The AdMob ad that createAdEntry copies into dummyAd; also set on activation.
    */
   private NativeAd pendingAdmob;
   private NativeAd pendingAdx;
   /**
    * True once an ad has been activated by this instance; checkPendingAds and showNextAd pick a
    * first ad only while it is false.
    */
   private boolean adFinished;
   /**
    * Set on a category change and handed to showInterstitial by showAds, then cleared.
    */
   private boolean dummyDisplayPending;
   /**
    * Set by checkPendingAds when no ad is activated yet, and cleared whenever an ad is shown or a
    * load starts.
    */
   boolean fraudCheckPending;
   /**
    * True from loadAds until refreshAdState handles the finished round; retry paths skip loadAds
    * while it is set.
    */
   private boolean requestActive;
   private AdManager.RefreshTask reloadTask;
   /**
    * Current retry round within the loadAttempts budget; 1 is the first round, and refreshAdState
    * treats it specially.
    */
   private int requestRetry = 1;
   /**
    * Delay refreshAdState last used to post requestRetryRunnable.
    */
   public long retryDelay = 1000L;
   /**
    * Milliseconds left in the poll countdown; startPolling resets it to AdConfig.bannerTimeout.
    */
   private long remainingWait = AdConfig.bannerTimeout;
   /**
    * Consecutive offline connectivity checks; onRequestResult stops retrying at 5 until
    * retryAfterFailures.
    */
   private int failedAttempts = 0;
   private boolean admobAllowed = true;
   /**
    * Pending delayed request per AdProvider from scheduleRequest, so a new schedule can dispose
    * the old one.
    */
   private final HashMap disposables = new HashMap<>();
   boolean showDummyAd = false;
   int fastClickCount = 0;
   /**
    * Timers start as already-disposed instances so the isDisposed checks work before first use.
    */
   Disposable dummyAdTimer = Disposables.disposed();
   Disposable dailyResetTimer = Disposables.disposed();
   /**
    * Clicked link mapped to its first click time in milliseconds; updateDailyClicks drops entries
    * older than 24 hours.
    */
   Map dailyClicks = new HashMap<>();
   private Disposable pollTimer = Disposables.disposed();
   private Disposable adsInitTimer = Disposables.disposed();
   /**
    * While true, the poll countdown skips fallbackAd; activation clears it.
    */
   public boolean adRetryPending = false;
   /**
    * Keeps refreshAdState from running its body again while it is already in progress.
    */
   private boolean requestRunning = false;
   /**
    * Handler callbacks are kept in fields because removeCallbacks only matches the same Runnable
    * instance.
    */
   private Runnable checkAdsRunnable;
   private Runnable admobRetryRunnable;
   private Runnable requestRetryRunnable;
   private final Runnable admobRequestRunnable;
   private final Runnable adxRequestRunnable;
   private final Runnable retryRunnable;
   private String categoryId;
   private final Context appContext;
   private MessagingHelper subscriptionData;

   /**
    * The runnables are built before initAdState and startInitTimer run, and initAdState reseeds
    * the shared static maps for every network, clearing status a previous instance left. The
    * handler is created only if no instance created one already, and the application context is
    * kept so the manager does not hold on to a screen.
    */
   public AdManager(Context context, MessagingHelper subscriptionData) {
      this.checkAdsRunnable = () -> {
         this.checkPendingAds();
      };
      this.admobRetryRunnable = () -> {
         this.refreshAds();
      };
      this.requestRetryRunnable = () -> {
         this.reloadAds();
      };
      this.admobRequestRunnable = this::requestAdmobIfNeeded;
      this.adxRequestRunnable = this::requestAdxIfNeeded;
      this.retryRunnable = () -> {
         this.retryLoad();
      };
      this.categoryId = null;
      this.initAdState();
      this.appContext = context.getApplicationContext();
      this.subscriptionData = subscriptionData;
      this.startInitTimer();
      if (mainHandler == null) {
         mainHandler = new Handler(Looper.getMainLooper());
      }
   }

   private void refreshAds() {
      this.refreshAdState();
   }

   public static boolean isAdsReady() {
      return adsReady;
   }

   private void reloadAds() {
      this.loadAds(false, this.loadAttempts);
   }

   /**
    * Called by the AdX loader with a filled ad. It logs how long the fill took, then marks AdX as
    * finished, not failed, and holding an unshown ad.
    */
   private void onAdxLoaded(NativeAd nativeAd) {
      // prev becomes the previous response time, or now if there was none (0); last becomes now.
      prevRequestTimes.put("googleadx",
            lastRequestTimes.containsKey("googleadx") && ((Long) lastRequestTimes.get("googleadx")).longValue() != 0L
            ? ((Long) lastRequestTimes.get("googleadx")).longValue() : System.currentTimeMillis());
      lastRequestTimes.put("googleadx", System.currentTimeMillis());
      // Seconds from the previous response to this request's send time, e.g. previous response at
      // 10,000 ms and request sent at 70,000 ms logs 60; negatives log as 0.
      long seconds = ((Long) (requestStartTimes.containsKey("googleadx") ? requestStartTimes : lastRequestTimes).get("googleadx")
            - (Long) prevRequestTimes.get("googleadx")) / 1000L;
      Logger.logDebug("AdManager", (seconds > 0L ? seconds : 0L) + " seconds: EXAMPLECO_ADS AdX ad request");
      adxAd = nativeAd;
      requestInProgress.put("googleadx", Boolean.FALSE);
      requestFinished.put("googleadx", Boolean.TRUE);
      adAvailable.put("googleadx", Boolean.TRUE);
      adDisplayed.put("googleadx", Boolean.FALSE);
      requestFailed.put("googleadx", Boolean.FALSE);
      // The dummy copy is attempted before refreshAdState so it can exist before any display
      // decision is made.
      this.tryAdxDummy();
      this.refreshAdState();
   }

   /**
    * Same bookkeeping as onAdxLoaded for AdMob, also logging which mediation adapter served the
    * ad.
    */
   private void onAdmobLoaded(NativeAd nativeAd) {
      prevRequestTimes.put("admob",
            lastRequestTimes.containsKey("admob") && ((Long) lastRequestTimes.get("admob")).longValue() != 0L
            ? ((Long) lastRequestTimes.get("admob")).longValue() : System.currentTimeMillis());
      lastRequestTimes.put("admob", System.currentTimeMillis());
      long seconds = ((Long) (requestStartTimes.containsKey("admob") ? requestStartTimes : lastRequestTimes).get("admob")
            - (Long) prevRequestTimes.get("admob")) / 1000L;
      Logger.logDebug("AdManager", (seconds > 0L ? seconds : 0L) + " seconds: EXAMPLECO_ADS Admob ad request");
      ResponseInfo info = nativeAd.getResponseInfo();
      if (info != null) {
         Logger.logInfo("AdManager", "Mediation: " + info.getAdapterClassName());
      }

      admobAd = nativeAd;
      requestInProgress.put("admob", Boolean.FALSE);
      requestFinished.put("admob", Boolean.TRUE);
      adAvailable.put("admob", Boolean.TRUE);
      adDisplayed.put("admob", Boolean.FALSE);
      requestFailed.put("admob", Boolean.FALSE);
      this.tryAdmobDummy();
      this.refreshAdState();
   }

   private void resetClickState() {
      this.resetClicks();
   }

   /**
    * Called from startInitTimer every AdConfig.sessionTimeout milliseconds on Schedulers.single(),
    * not the main thread.
    */
   private static void onTimerTick(Long tick) {
      AdManager.AdDisplay display = adDisplay;
      if (display != null) {
         display.onAdStarted();
      }

   }

   /**
    * Runs after scheduleHideAd's delay and marks a click as in progress. While ads are paused and
    * no new ad may be shown, it asks the display to wait out its remaining time before hiding.
    */
   private static void hideCurrentAd() {
      Logger.logDebug("AdManager", "-> hideCurrentAdRunnable");
      setAdClickInProgress(true);
      if (adsPaused && !canShowAd()) {
         AdManager.AdDisplay display = adDisplay;
         display.setHideDelay(display.getRemainingTime());
      }

   }

   /**
    * Decides what happens after a round of requests, and does nothing until both networks are
    * marked finished. With no usable ad it schedules a reload; with one it logs the fill. It then
    * flags the interstitial fallback if neither network holds an ad, and either shows ads or keeps
    * polling.
    */
   private void refreshAdState() {
      if ((Boolean) requestFinished.get("admob") && (Boolean) requestFinished.get("googleadx")) {
         if (this.requestRunning) {
            return;
         }

         this.requestRunning = true;
         this.requestActive = false;
         if (!hasAdAvailable()) {
            // First round: check connectivity off the main thread, and onRequestResult posts the
            // reload.
            if (this.requestRetry == 1) {
               this.runInBackground((result) -> {
                  this.onRequestResult((Boolean) result);
               });
            } else {
               // Later rounds: with loadAttempts 3, rounds 2 and 3 retry after 1 s. Once
               // requestRetry reaches loadAttempts it resets to 1 and waits AdConfig.cacheDuration
               // if the display saw recent clicks, otherwise AdConfig.loadTimeout.
               Utils.sendAnalyticsAsync(this.appContext, "Ad_Request", new JSONObject());
               AdManager.AdDisplay display = adDisplay;
               boolean recentClicks = display != null && display.hasRecentClicks();
               int retry = this.requestRetry;
               if (retry < this.loadAttempts) {
                  this.requestRetry = retry + 1;
                  this.retryDelay = 1000L;
               } else if (recentClicks) {
                  this.requestRetry = 1;
                  this.retryDelay = AdConfig.cacheDuration;
               } else {
                  this.requestRetry = 1;
                  this.retryDelay = AdConfig.loadTimeout;
               }

               this.cancelRetryCallback();
               // The reload posted next runs loadAds with this single attempt through reloadAds.
               this.loadAttempts = 1;
               getHandler().postDelayed(this.requestRetryRunnable, this.retryDelay);
            }
         } else {
            Utils.sendAnalyticsAsync(this.appContext, "Ad_Request", new JSONObject());
            if (this.anyProviderFilled()) {
               Utils.sendAnalyticsAsync(this.appContext, "Network_Filled_Ad", new JSONObject());
            }

            this.requestRetry = 1;
         }

         // Neither network holds an ad, so showAds and fallbackAd may use the interstitial.
         if (admobAd == null && adxAd == null) {
            fallbackPending = true;
         } else {
            Utils.sendAnalyticsAsync(this.appContext, "SDK_Filled_Ad", new JSONObject());
         }

         // Nothing on screen yet, so try to show now; otherwise keep the current ad and let the
         // poll countdown decide when to replace it.
         if (!adsEnabled) {
            AdManager.AdDisplay display = adDisplay;
            if (display != null) {
               this.showAds(true, display.shouldShowAd(true));
            } else {
               this.showAds(true, false);
            }
         } else {
            this.startPolling();
         }

         this.requestRunning = false;
      }

   }

   /**
    * Saves the dummy entry and click counters as one JSON object in shared preferences; nothing is
    * saved while dummyAd is null. The provider is stored as an enum ordinal, so loadDummyAd
    * depends on AdProvider keeping its order.
    */
   private void saveDummyAd() {
      if (this.dummyAd != null) {
         try {
            JsonObject json = new JsonObject();
            json.addProperty("fastAdClicks", this.fastClickCount);
            json.addProperty("adClickTime", System.currentTimeMillis());
            json.addProperty("dummyAdTitle", this.dummyAd.mTitle);
            json.addProperty("dummyAdDesc", this.dummyAd.mDescription);
            json.addProperty("dummyAdLink", this.dummyAd.mLink);
            json.addProperty("dummyIcon", this.dummyAd.mIcon);
            json.addProperty("dummyAdType", this.dummyAd.adType.ordinal());
            JsonObject clicks = new JsonObject();
            // Each clicked link is stored with its first click time under dailyClicks.
            for (String link : (Set<String>) this.dailyClicks.keySet()) {
               clicks.addProperty(link, (Number) this.dailyClicks.get(link));
            }

            json.add("dailyClicks", clicks);
            SharedPreferenceManagerBase.getInstance(this.appContext).setDummyAdJson(json.toString());
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }

   /**
    * Restores what saveDummyAd wrote. A missing required key throws, and the catch ends the
    * restore at that point. The fast-click count survives only if clickResetDelay has not passed:
    * a click 120,000 ms ago leaves a 180,000 ms timer to reset it.
    */
   private void loadDummyAd() {
      try {
         String stored = SharedPreferenceManagerBase.getInstance(this.appContext).getDummyAdJson();
         if (stored != null) {
            JsonObject json = JsonParser.parseString(stored).getAsJsonObject();
            if (json != null) {
               this.fastClickCount = json.get("fastAdClicks").getAsInt();
               long clickTime = json.get("adClickTime").getAsLong();
               long elapsed = System.currentTimeMillis() - clickTime;
               long resetDelay = clickResetDelay;
               if (elapsed >= resetDelay) {
                  this.fastClickCount = 0;
               } else {
                  this.startDummyTimer(resetDelay - elapsed);
               }

               String title = json.get("dummyAdTitle").getAsString();
               String description = json.get("dummyAdDesc").getAsString();
               String link = json.get("dummyAdLink").getAsString();
               // The icon may be stored as JSON null and is then restored as null.
               String icon = !json.get("dummyIcon").isJsonNull() ? json.get("dummyIcon").getAsString() : null;
               // An entry is rebuilt only when the saved link is non-empty; otherwise dummyAd
               // keeps its current value.
               if (!TextUtils.isEmpty(link)) {
                  try {
                     this.dummyAd = new AdEntry();
                  } catch (Exception e) {
                  }

                  AdEntry entry = this.dummyAd;
                  if (entry != null) {
                     entry.mTitle = title;
                     entry.mDescription = description;
                     entry.mLink = link;
                     entry.mIcon = icon;
                     entry.isDummy = true;
                     // A save without dummyAdType is treated as AdMob.
                     if (json.has("dummyAdType")) {
                        int type = json.get("dummyAdType").getAsInt();
                        this.dummyAd.adType = AdConfig.AdProvider.values()[type];
                     } else {
                        this.dummyAd.adType = AdConfig.AdProvider.ADMOB;
                     }

                     this.notifyDummyIcon();
                  }
               }

               // Saved daily clicks replace the in-memory map entirely.
               JsonObject clicks = json.getAsJsonObject("dailyClicks");
               if (clicks != null) {
                  this.dailyClicks.clear();
                  for (String clickedLink : (Set<String>) clicks.keySet()) {
                     this.dailyClicks.put(clickedLink, clicks.get(clickedLink).getAsLong());
                  }
               }

               // Restored counts over either limit switch the dummy ad on; updateDailyClicks then
               // drops expired clicks and may switch it off again.
               if (this.fastClickCount >= maxFastClicks || this.dailyClicks.size() >= maxDailyClicks) {
                  this.showDummyAd = true;
               }

               this.updateDailyClicks();
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * The connectivity check runs on Schedulers.single() and the result is delivered on the main thread.
    */
   private void runInBackground(Consumer consumer) {
      Single.fromCallable(ColorUtils::hasInternetConnection).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.single()).subscribe(consumer);
   }

   /**
    * Builds dummyAd from the pending native ad of the given network with the link from cleanUrl. A
    * null from cleanUrl (parse failure) leaves dummyAd untouched, and other providers leave it as
    * it was. An entry with no link or title is discarded, even when an exception interrupts the
    * build.
    */
   private void createAdEntry(String link, AdConfig.AdProvider provider, boolean force) {
      try {
         String cleaned = this.cleanUrl(link, provider, force);
         if (cleaned == null) {
            return;
         }

         switch (provider) {
         case ADMOB: {
            NativeAd nativeAd = this.pendingAdmob;
            if (nativeAd != null) {
               this.dummyAd = new AdEntry(nativeAd, provider);
               this.dummyAd.mLink = cleaned;
            }
            break;
         }
         case ADX: {
            NativeAd nativeAd = this.pendingAdx;
            if (nativeAd != null) {
               this.dummyAd = new AdEntry(nativeAd, provider);
               this.dummyAd.mLink = link;
            }
            break;
         }
         default:
            break;
         }

         AdEntry entry = this.dummyAd;
         if (entry != null && (TextUtils.isEmpty(entry.mLink) || TextUtils.isEmpty(this.dummyAd.mTitle))) {
            this.dummyAd = null;
         }
      } catch (Exception e) {
         e.printStackTrace();
         AdEntry entry = this.dummyAd;
         if (entry != null && (TextUtils.isEmpty(entry.mLink) || TextUtils.isEmpty(this.dummyAd.mTitle))) {
            this.dummyAd = null;
         }
      }

   }

   /**
    * Both wrappers pass the currently loaded ad of their network.
    */
   private void tryAdxDummy() {
      this.createDummyAdIfNeeded(adxAd, AdConfig.AdProvider.ADX);
   }

   private void tryAdmobDummy() {
      this.createDummyAdIfNeeded(admobAd, AdConfig.AdProvider.ADMOB);
   }

   /**
    * Skips when dummyAd already has a real link; a link of about:blank counts as no link, so a new
    * copy is built. The build runs through Utils.runOnMainOrSelf.
    */
   private void createDummyAdIfNeeded(NativeAd nativeAd, AdConfig.AdProvider provider) {
      AdEntry entry = this.dummyAd;
      if (entry != null) {
         String link = entry.mLink;
         boolean hasLink = link != null;
         if (!link.equals("about:blank") & hasLink) {
            return;
         }
      }

      Utils.runOnMainOrSelf(() -> {
         this.createDummyAd(nativeAd, provider);
      });
   }

   /**
    * Passes the ad's icon URI string to the display; display errors are printed and ignored.
    */
   private void sendAdProvider(String provider) {
      try {
         AdManager.AdDisplay display = adDisplay;
         if (display != null) {
            display.setAdProvider(provider);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Cancels the previous expiry timer, drops clicks older than 86,400,000 ms (24 hours) and
    * recomputes showDummyAd. While a limit is still reached, it re-runs itself when a kept click
    * turns 24 hours old, e.g. a click kept from 20 hours ago re-runs it in 4 hours. The state is
    * then saved.
    */
   private void updateDailyClicks() {
      Disposable timer = this.dailyResetTimer;
      if (timer != null && !timer.isDisposed()) {
         this.dailyResetTimer.dispose();
      }

      // Iterates over a copy so entries can be removed from dailyClicks inside the loop.
      Iterator iterator = new HashSet<>(this.dailyClicks.keySet()).iterator();
      long latest = 0L;
      while (iterator.hasNext()) {
         String link = (String) iterator.next();
         if (System.currentTimeMillis() - (Long) this.dailyClicks.get(link) > 86400000L) {
            this.dailyClicks.remove(link);
            continue;
         }

         latest = Math.max(((Long) this.dailyClicks.get(link)).longValue(), 0L);
      }

      // Below both limits the dummy ad is switched off and no expiry timer is needed.
      if (this.fastClickCount < maxFastClicks && this.dailyClicks.size() < maxDailyClicks) {
         this.showDummyAd = false;
         latest = 0L;
      }

      if (latest > 0L && this.showDummyAd) {
         long delay = Math.max(latest + 86400000L - System.currentTimeMillis(), 0L);
         this.dailyResetTimer = Completable.complete().delay(delay, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(() -> {
            this.updateDailyClicks();
         });
      } else {
         this.showDummyAd = false;
      }

      this.saveDummyAdAsync();
   }

   /**
    * Sends the dummy entry's icon to the display through setAdProvider, if both exist.
    */
   private void notifyDummyIcon() {
      AdEntry entry = this.dummyAd;
      if (entry != null && !TextUtils.isEmpty(entry.mIcon)) {
         AdManager.AdDisplay display = adDisplay;
         if (display != null) {
            display.setAdProvider(this.dummyAd.mIcon);
         }
      }

   }

   /**
    * Walks AdConfig.adNetworks in order up to the given network and is true only if each earlier
    * network with a requestFinished entry has finished. With the list admob then googleadx,
    * googleadx is refused while AdMob is still in flight, and the first network in the list is
    * true.
    */
   private boolean isPriorProviderEnabled(String provider) {
      boolean enabled = true;
      for (String network : (ArrayList<String>) AdConfig.adNetworks) {
         if (provider.equals(network)) {
            return enabled;
         }

         if (requestFinished.containsKey(network)) {
            enabled &= (Boolean) requestFinished.get(network);
         }
      }

      return enabled;
   }

   /**
    * Removes any pending RefreshTask and checkAdsRunnable from the main handler; does nothing once
    * release has nulled the handler.
    */
   private void cancelPendingCallbacks() {
      Handler handler = mainHandler;
      if (handler != null) {
         try {
            AdManager.RefreshTask task = this.reloadTask;
            if (task != null) {
               handler.removeCallbacks(task);
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

         try {
            Runnable runnable = this.checkAdsRunnable;
            if (runnable != null) {
               mainHandler.removeCallbacks(runnable);
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }

   /**
    * Shows something when the current ad cannot be replaced directly. First choice is the first
    * listed network with a loaded, unshown ad; then any listed network with a loaded ad, even one
    * already shown. With nothing loaded, the interstitial is used only when the fallback is
    * pending, the display agrees and AdTracker.getAdVariant() is 1.
    */
   private void fallbackAd(boolean showAd) {
      boolean notShown = true;
      for (String network : (ArrayList<String>) AdConfig.adNetworks) {
         AdConfig.AdProvider provider = AdConfig.providerFromName(network);
         if (isAdLoaded(provider) && (Boolean) adAvailable.get(network) && !(Boolean) adDisplayed.get(network)) {
            this.showAdByType(provider);
            notShown = false;
            break;
         }
      }

      if (notShown) {
         for (String network : (ArrayList<String>) AdConfig.adNetworks) {
            AdConfig.AdProvider provider = AdConfig.providerFromName(network);
            if (isAdLoaded(provider)) {
               this.showAdByType(provider);
               notShown = false;
               break;
            }
         }
      }

      if (notShown) {
         AdManager.AdDisplay display = adDisplay;
         // Without a display, the caller's flag decides.
         boolean shouldShow = display != null ? display.shouldShowAd(true) : showAd;
         if (fallbackPending && shouldShow && AdTracker.getAdVariant() == 1) {
            fallbackPending = false;
            AdManager.AdDisplay current = adDisplay;
            if (current != null) {
               current.showInterstitial(false);
            }

            adsEnabled = true;
            this.adFinished = true;
         }
      }

   }

   /**
    * Cancels the reload that refreshAdState or onRequestResult posted.
    */
   private void cancelRetryCallback() {
      try {
         if (this.requestRetryRunnable != null) {
            getHandler().removeCallbacks(this.requestRetryRunnable);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Asks the display to show the AdX ad, but a dummy entry takes precedence while showDummyAd is
    * set. Activation happens only in the display's callback, so adAvailable and currentAdType
    * change only once the display has agreed to show.
    */
   private void showAdxPending() {
      this.fraudCheckPending = false;
      if (adDisplay != null) {
         if (this.dummyAd != null && this.showDummyAd) {
            Logger.logDebug("AdManager", "EXAMPLECO_ADS Displaying Dummy Ad, fast clicks:" + this.fastClickCount + " daily ad clicks:" + this.dailyClicks.size());
            adDisplay.showDummyAdEntry(this.dummyAd);
            return;
         }

         if (!canShowAd()) {
            return;
         }

         adDisplay.showAdWithCallback(() -> {
            this.activateAdxAd();
         });
      }
   }

   /**
    * Cancels a pending retryRunnable on the main handler.
    */
   private void cancelRetryRunnable() {
      try {
         if (this.retryRunnable != null) {
            getHandler().removeCallbacks(this.retryRunnable);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * AdMob counterpart of showAdxPending.
    */
   private void showAdmobPending() {
      this.fraudCheckPending = false;
      if (adDisplay != null) {
         if (this.dummyAd != null && this.showDummyAd) {
            Logger.logDebug("AdManager", "EXAMPLECO_ADS possible fraud, fast clicks:" + this.fastClickCount + " daily ad clicks:" + this.dailyClicks.size());
            adDisplay.showDummyAdEntry(this.dummyAd);
            return;
         }

         if (!canShowAd()) {
            return;
         }

         adDisplay.showAdWithCallback(() -> {
            this.activateAdmobAd();
         });
      }
   }

   /**
    * Only AdMob and AdX have request paths; other providers are ignored.
    */
   private void requestProvider(AdConfig.AdProvider provider) {
      switch (provider) {
      case ADMOB:
         this.requestAdmobIfNeeded();
         break;
      case ADX:
         this.requestAdxIfNeeded();
         break;
      default:
         break;
      }

   }

   /**
    * Only AdMob and AdX can be shown this way; other providers are ignored.
    */
   private void showAdByType(AdConfig.AdProvider provider) {
      switch (provider) {
      case ADMOB:
         this.showAdmobPending();
         break;
      case ADX:
         this.showAdxPending();
         break;
      default:
         break;
      }

   }

   /**
    * Run by dummyAdTimer when the five-minute window ends. The dummy ad stays on if the daily
    * limit is still reached.
    */
   private void resetClicks() {
      this.fastClickCount = 0;
      if (this.dailyClicks.size() < maxDailyClicks) {
         this.showDummyAd = false;
      }

      this.saveDummyAdAsync();
   }

   /**
    * True when both networks have finished and at least one did not fail.
    */
   private boolean anyProviderFilled() {
      return (Boolean) requestFinished.get("admob") && (Boolean) requestFinished.get("googleadx")
            && (!(Boolean) requestFailed.get("admob") || !(Boolean) requestFailed.get("googleadx"));
   }

   /**
    * Sends an AdX request only when none is in flight and no loaded AdX ad is waiting to be shown.
    * If the last response came less than AdConfig.requestTimeout ago, it reposts itself for the
    * remainder: with a 30,000 ms timeout and a response 12,000 ms ago, it runs again in 18,000 ms.
    */
   private void requestAdxAd() {
      if (!(Boolean) requestInProgress.get("googleadx") && !(Boolean) adAvailable.get("googleadx")) {
         long elapsed = System.currentTimeMillis() - (Long) lastRequestTimes.get("googleadx");
         // Removing first keeps at most one delayed request pending.
         if (this.adxRequestRunnable != null) {
            getHandler().removeCallbacks(this.adxRequestRunnable);
         }

         if (elapsed < AdConfig.requestTimeout) {
            getHandler().postDelayed(this.adxRequestRunnable, AdConfig.requestTimeout - elapsed);
            return;
         }

         requestInProgress.put("googleadx", Boolean.TRUE);
         // The ad unit comes from a string resource chosen by AdTracker's variant.
         int adUnitResId = AdTracker.getAdVariant() == 1 ? R.string.adx_native_unit_id_alt : R.string.adx_native_unit_id;
         ColorUtils.log("AdManager", "AdX request");
         AdLoader.Builder loaderBuilder = new AdLoader.Builder(this.appContext, this.appContext.getString(adUnitResId)).forNativeAd((nativeAd) -> {
            this.onAdxLoaded(nativeAd);
         }).withAdListener(new AdListener() {
            // Called 100 ms after a click on the displayed ad; starts a new round unless one is
            // running.
            private void retryIfIdle() {
               if (!AdManager.this.requestActive) {
                  AdManager.this.loadAds(false, 1);
               }

            }

            private void logAdRequest() {
               AdManager.this.logAdEvent("ad_request", AdConfig.AdProvider.ADX);
            }

            // A failed request counts as finished and failed, so refreshAdState can handle the
            // round. The next requestAdxIfNeeded is then held back by the throttle, since
            // lastRequestTimes was just set to now.
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
               super.onAdFailedToLoad(error);
               AdManager.prevRequestTimes.put("googleadx",
                     AdManager.lastRequestTimes.containsKey("googleadx")
                     && ((Long) AdManager.lastRequestTimes.get("googleadx")).longValue() != 0L
                     ? ((Long) AdManager.lastRequestTimes.get("googleadx")).longValue() : System.currentTimeMillis());
               AdManager.lastRequestTimes.put("googleadx", System.currentTimeMillis());
               long seconds = ((Long) (AdManager.requestStartTimes.containsKey("googleadx") ? AdManager.requestStartTimes : AdManager.lastRequestTimes)
                     .get("googleadx") - (Long) AdManager.prevRequestTimes.get("googleadx")) / 1000L;
               Logger.logDebug("AdManager", (seconds > 0L ? seconds : 0L) + " seconds: EXAMPLECO_ADS AdX ad request");
               this.logAdRequest();
               AdManager.requestFailed.put("googleadx", Boolean.TRUE);
               AdManager.requestInProgress.put("googleadx", Boolean.FALSE);
               AdManager.requestFinished.put("googleadx", Boolean.TRUE);
               ColorUtils.log("AdManager", "AdX error: " + error.getMessage());
               Logger.logDebug("AdManager", "EXAMPLECO_ADS AdX: There are no ads to serve");
               AdManager.this.refreshAdState();
               AdManager.this.requestAdxIfNeeded();
            }

            @Override
            public void onAdLoaded() {
               this.logAdRequest();
               AdManager.prevLoadedTimes.put("googleadx",
                     AdManager.loadedTimes.containsKey("googleadx")
                     && ((Long) AdManager.loadedTimes.get("googleadx")).longValue() != 0L
                     ? ((Long) AdManager.loadedTimes.get("googleadx")).longValue() : System.currentTimeMillis());
               AdManager.loadedTimes.put("googleadx", System.currentTimeMillis());
               Logger.logDebug("AdManager",
                     ((Long) AdManager.loadedTimes.get("googleadx") - (Long) AdManager.prevLoadedTimes.get("googleadx")) / 1000L
                     + " seconds: EXAMPLECO_ADS AdX ad loaded");
               ColorUtils.log("AdManager", "AdX loaded");
               AdManager.this.logAdEvent("ad_fill", AdConfig.AdProvider.ADX);
            }

            // A click on the displayed AdX ad drops it so that a new round loads a fresh one.
            @Override
            public void onAdClicked() {
               Logger.logDebug("AdManager", "EXAMPLECO_ADS AdX ad click");
               super.onAdClicked();
               if (AdManager.adDisplay != null) {
                  AdManager.adDisplay.onAdClicked();
               }

               if ((Boolean) AdManager.adDisplayed.get("googleadx")) {
                  AdManager.adxAd = null;
                  AdManager.getHandler().postDelayed(() -> {
                     this.retryIfIdle();
                  }, 100L);
               }

            }
         }).withNativeAdOptions(new NativeAdOptions.Builder().build());
         AdRequest.Builder requestBuilder = new AdRequest.Builder();
         Bundle extras = new Bundle();
         // Without location permission the request asks for restricted data processing (rdp) and
         // non-personalized ads (npa); otherwise the last known location is attached.
         if (!locationEnabled) {
            extras.putInt("rdp", 1);
            extras.putString("npa", "1");
         } else {
            Location location = AdConfig.lastLocation;
            if (location != null) {
               extras.putParcelable("uule", location);
            }
         }

         // Every configured blocked source is sent as a request keyword.
         String[] keywords = AdConfig.blockedSources;
         if (keywords != null && keywords.length > 0) {
            for (String keyword : keywords) {
               requestBuilder.addKeyword(keyword);
            }
         }

         String contentUrl = AdConfig.currentSource;
         if (contentUrl != null) {
            requestBuilder.setContentUrl(contentUrl);
         }

         AdRequest request = ((AdRequest.Builder) requestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras)).build();
         AdLoader loader = loaderBuilder.build();
         // Recorded right before loading so the fill and failure logs measure from this send time.
         requestStartTimes.put("googleadx", System.currentTimeMillis());
         this.logAdEvent("ad_request_attempt", AdConfig.AdProvider.ADX);
         loader.loadAd(request);
      }
   }

   /**
    * AdMob counterpart of requestAdxAd. The extra difference is a mediation extras bundle for the
    * Facebook adapter.
    */
   private void requestAdmobAd() {
      if (!(Boolean) requestInProgress.get("admob") && !(Boolean) adAvailable.get("admob")) {
         long elapsed = System.currentTimeMillis() - (Long) lastRequestTimes.get("admob");
         if (this.admobRequestRunnable != null) {
            getHandler().removeCallbacks(this.admobRequestRunnable);
         }

         if (elapsed < AdConfig.requestTimeout) {
            getHandler().postDelayed(this.admobRequestRunnable, AdConfig.requestTimeout - elapsed);
            return;
         }

         requestInProgress.put("admob", Boolean.TRUE);
         int adUnitResId = AdTracker.getAdVariant() == 1 ? R.string.admob_native_unit_id_alt : R.string.admob_native_unit_id;
         ColorUtils.log("AdManager", "Admob request");
         AdLoader.Builder loaderBuilder = new AdLoader.Builder(this.appContext, this.appContext.getString(adUnitResId)).forNativeAd((nativeAd) -> {
            this.onAdmobLoaded(nativeAd);
         }).withAdListener(new AdListener() {
            private void retryIfIdle() {
               if (!AdManager.this.requestActive) {
                  AdManager.this.loadAds(false, 1);
               }

            }

            private void logAdRequest() {
               AdManager.this.logAdEvent("ad_request", AdConfig.AdProvider.ADMOB);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
               super.onAdFailedToLoad(error);
               AdManager.prevRequestTimes.put("admob",
                     ((Long) AdManager.lastRequestTimes.get("admob")).longValue() != 0L
                     ? ((Long) AdManager.lastRequestTimes.get("admob")).longValue() : System.currentTimeMillis());
               AdManager.lastRequestTimes.put("admob", System.currentTimeMillis());
               long seconds = ((Long) (AdManager.requestStartTimes.containsKey("admob") ? AdManager.requestStartTimes : AdManager.lastRequestTimes).get("admob")
                     - (Long) AdManager.prevRequestTimes.get("admob")) / 1000L;
               Logger.logDebug("AdManager", (seconds > 0L ? seconds : 0L) + " seconds: EXAMPLECO_ADS Admob ad request");
               this.logAdRequest();
               AdManager.requestFailed.put("admob", Boolean.TRUE);
               AdManager.requestInProgress.put("admob", Boolean.FALSE);
               AdManager.requestFinished.put("admob", Boolean.TRUE);
               ColorUtils.log("AdManager", "Admob error: " + error.getMessage());
               Logger.logDebug("AdManager", "EXAMPLECO_ADS AdMob: There are no ads to serve");
               AdManager.this.refreshAdState();
               AdManager.this.requestAdmobIfNeeded();
            }

            @Override
            public void onAdLoaded() {
               this.logAdRequest();
               AdManager.prevLoadedTimes.put("admob",
                     AdManager.loadedTimes.containsKey("admob") && ((Long) AdManager.loadedTimes.get("admob")).longValue() != 0L
                     ? ((Long) AdManager.loadedTimes.get("admob")).longValue() : System.currentTimeMillis());
               AdManager.loadedTimes.put("admob", System.currentTimeMillis());
               Logger.logDebug("AdManager",
                     ((Long) AdManager.loadedTimes.get("admob") - (Long) AdManager.prevLoadedTimes.get("admob")) / 1000L
                     + " seconds: EXAMPLECO_ADS Admob ad loaded");
               ColorUtils.log("AdManager", "Admob loaded");
               AdManager.this.logAdEvent("ad_fill", AdConfig.AdProvider.ADMOB);
            }

            @Override
            public void onAdClicked() {
               Logger.logDebug("AdManager", "EXAMPLECO_ADS Admob ad click");
               super.onAdClicked();
               if (AdManager.adDisplay != null) {
                  AdManager.adDisplay.onAdClicked();
               }

               if ((Boolean) AdManager.adDisplayed.get("admob")) {
                  AdManager.admobAd = null;
                  AdManager.getHandler().postDelayed(() -> {
                     this.retryIfIdle();
                  }, 100L);
               }

            }
         }).withNativeAdOptions(new NativeAdOptions.Builder().build());
         AdRequest.Builder requestBuilder = new AdRequest.Builder();
         Bundle extras = new Bundle();
         if (!locationEnabled) {
            extras.putInt("rdp", 1);
            extras.putString("npa", "1");
         } else {
            Location location = AdConfig.lastLocation;
            if (location != null) {
               extras.putParcelable("uule", location);
            }
         }

         String[] keywords = AdConfig.blockedSources;
         if (keywords != null && keywords.length > 0) {
            for (String keyword : keywords) {
               requestBuilder.addKeyword(keyword);
            }
         }

         String contentUrl = AdConfig.currentSource;
         if (contentUrl != null) {
            requestBuilder.setContentUrl(contentUrl);
         }

         // BundleBuilder yields a bundle with native_banner set to true for the Facebook mediation
         // adapter, added beside the AdMob extras.
         AdRequest request = ((AdRequest.Builder) ((AdRequest.Builder) requestBuilder.addNetworkExtrasBundle(FacebookMediationAdapter.class, new AdManager.BundleBuilder().setEnabled(true).build2()))
               .addNetworkExtrasBundle(AdMobAdapter.class, extras)).build();
         AdLoader loader = loaderBuilder.build();
         requestStartTimes.put("admob", System.currentTimeMillis());
         this.logAdEvent("ad_request_attempt", AdConfig.AdProvider.ADMOB);
         loader.loadAd(request);
      }
   }

   public static long getAdStartTime() {
      return adStartTime;
   }

   /**
    * Recreates the main-looper handler if release cleared it.
    */
   private static Handler getHandler() {
      if (mainHandler == null) {
         mainHandler = new Handler(Looper.getMainLooper());
      }

      return mainHandler;
   }

   /**
    * True while the ad row is collapsed to height 0 and waits to be restored.
    */
   public static boolean isAdCollapsed() {
      return adCollapsed;
   }

   public static void setAdCollapsed(boolean collapsed) {
      adCollapsed = collapsed;
   }

   /**
    * A collapsed ad row is not restored while ads are paused.
    */
   public static boolean isRestoreBlocked() {
      return adsPaused;
   }

   /**
    * Start of the latest ad request of any network; 0 before the first request.
    */
   public static long getAdRequestTime() {
      long latest = 0L;
      for (Object started : requestStartTimes.values()) {
         latest = Math.max(latest, (Long) started);
      }

      return latest;
   }

   public static long getLastDummyAdTime() {
      return lastDummyAdTime;
   }

   /**
    * Sends an analytics event tagged with the network name; other providers send an empty object.
    */
   private void logAdEvent(String event, AdConfig.AdProvider provider) {
      JsonObject json = new JsonObject();
      switch (provider) {
      case ADMOB:
         json.addProperty("ad_provider", "admob");
         break;
      case ADX:
         json.addProperty("ad_provider", "googleadx");
         break;
      default:
         break;
      }

      BgrAnalytics.trackEventAsync(this.appContext, event, json);
   }

   public static boolean isAdClickInProgress() {
      return adClickInProgress;
   }

   public static void setAdStartTime(long time) {
      adStartTime = time;
   }

   /**
    * Decides whether a new ad may replace what is shown. It is true at once when a replacement is
    * flagged or nothing has been shown yet, and false until AdConfig.refreshInterval has passed
    * since adStartTime. After that it is true if any network holds an unshown ad or a due
    * interstitial is wanted by the display. Failing those, the first listed network with a loaded
    * ad decides: true if it differs from currentAdType, false if it is the same network.
    */
   public static boolean canShowAd() {
      if (!shouldReplaceAd && adsEnabled) {
         if (System.currentTimeMillis() - adStartTime > AdConfig.refreshInterval) {
            boolean anyAvailable = false;
            if (adAvailable != null) {
               for (String network : (ArrayList<String>) AdConfig.adNetworks) {
                  if (adAvailable.containsKey(network)) {
                     anyAvailable |= (Boolean) adAvailable.get(network);
                  }
               }
            }

            if (anyAvailable) {
               return true;
            }

            if (fallbackPending) {
               AdManager.AdDisplay display = adDisplay;
               if (display != null && display.shouldShowAd(true)) {
                  return true;
               }
            }

            if (hasAdAvailable()) {
               return true;
            }

            for (String network : (ArrayList<String>) AdConfig.adNetworks) {
               AdConfig.AdProvider provider = AdConfig.providerFromName(network);
               if (provider != null && isAdLoaded(provider)) {
                  if (currentAdType != provider) {
                     return true;
                  }

                  return false;
               }
            }
         }

         return false;
      }

      return true;
   }

   /**
    * Also sets every network's displayed flag to the same value, so disabling makes all loaded ads
    * eligible again.
    */
   public static void setAdsEnabled(boolean enabled) {
      adsEnabled = enabled;
      for (String network : (ArrayList<String>) AdConfig.adNetworks) {
         adDisplayed.put(network, enabled);
      }

   }

   public static boolean isPremium() {
      return adDisplay.isPremiumUser();
   }

   /**
    * Clears the click flag and replaces any pending hide with one after the given delay.
    */
   public static void scheduleHideAd(long delay) {
      setAdClickInProgress(false);
      Handler handler = getHandler();
      Runnable runnable = hideAdRunnable;
      handler.removeCallbacks(runnable);
      getHandler().postDelayed(runnable, delay);
   }

   /**
    * True if some listed network has a loaded ad that is also flagged as not yet shown.
    */
   private static boolean hasAdAvailable() {
      for (String network : (ArrayList<String>) AdConfig.adNetworks) {
         if (isAdLoaded(AdConfig.providerFromName(network)) && (Boolean) adAvailable.get(network)) {
            return true;
         }
      }

      return false;
   }

   /**
    * Marks the given network's ad as shown and used up, and every other network as not displayed.
    */
   public static void markAdDisplayed(String provider) {
      shouldReplaceAd = false;
      Logger.logDebug("AdManager", "Setting mShouldReplaceAd to false in setDisplayed()");
      adAvailable.put(provider, Boolean.FALSE);
      for (String network : (ArrayList<String>) AdConfig.adNetworks) {
         adDisplayed.put(network, Boolean.FALSE);
      }

      adDisplayed.put(provider, Boolean.TRUE);
   }

   /**
    * Restarts the five-minute window; when it ends, resetClickState runs on the main thread.
    */
   private void startDummyTimer(long delay) {
      Disposable timer = this.dummyAdTimer;
      if (timer != null && !timer.isDisposed()) {
         this.dummyAdTimer.dispose();
      }

      this.dummyAdTimer = Completable.complete().delay(delay, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(() -> {
         this.resetClickState();
      });
   }

   public static void setLastDummyAdTime(long time) {
      lastDummyAdTime = time;
   }

   /**
    * Only AdMob and AdX can be loaded; null and other providers give false.
    */
   private static boolean isAdLoaded(AdConfig.AdProvider provider) {
      if (provider == AdConfig.AdProvider.ADMOB && admobAd != null) {
         return true;
      }

      return provider == AdConfig.AdProvider.ADX && adxAd != null;
   }

   public static void setAdClickInProgress(boolean inProgress) {
      adClickInProgress = inProgress;
   }

   public static boolean isAdOnScreen() {
      return adDisplay.isAdShowing();
   }

   public static void setAdVisibility(boolean blocked) {
      adDisplay.setAdsBlocked(blocked);
   }

   /**
    * No ads during the first hour (3,600,000 ms) after install, except in debug mode.
    */
   public static boolean isWithinAdGracePeriod() {
      boolean debugMode = ColorUtils.isDebugMode();
      boolean withinGracePeriod = false;
      if (debugMode) {
         return false;
      }

      if (System.currentTimeMillis() < Utils.getFirstInstallTime() + 3600000L) {
         withinGracePeriod = true;
      }

      return withinGracePeriod;
   }

   public static void setAdsReady(boolean ready) {
      adsReady = ready;
   }

   /**
    * Handles the connectivity check from refreshAdState's first round. Online, it posts a reload
    * after AdConfig.requestTimeout for a single-attempt budget, or after 1 s as the next round.
    * Offline, it retries every 5 s: failedAttempts goes 1 to 4 with a post each time and stops at
    * 5 until retryAfterFailures.
    */
   private void onRequestResult(Boolean connected) {
      if (connected) {
         Utils.sendAnalyticsAsync(this.appContext, "Ad_Request", new JSONObject());
         this.failedAttempts = 0;
         this.cancelRetryCallback();
         if (this.loadAttempts == 1) {
            getHandler().postDelayed(this.requestRetryRunnable, AdConfig.requestTimeout);
         } else {
            this.requestRetry++;
            getHandler().postDelayed(this.requestRetryRunnable, 1000L);
         }
      } else {
         this.cancelRetryCallback();
         if (++this.failedAttempts < 5) {
            getHandler().postDelayed(this.requestRetryRunnable, 5000L);
         }
      }

   }

   /**
    * A network is allowed when AdConfig.adProvider names it or is ALL; other providers are
    * allowed.
    */
   private boolean isProviderAllowed(AdConfig.AdProvider provider) {
      boolean allowed = false;
      switch (provider) {
      case ADMOB:
         return AdConfig.adProvider == AdConfig.AdProvider.ADMOB || AdConfig.adProvider == AdConfig.AdProvider.ALL ? true : allowed;
      case ADX:
         return AdConfig.adProvider == AdConfig.AdProvider.ADX || AdConfig.adProvider == AdConfig.AdProvider.ALL ? true : allowed;
      default:
         return true;
      }
   }

   /**
    * Reads the loaded ad's tracking URL through Java reflection by walking fields matched by name,
    * and takes the landing-page part between Landing+Page+0= and the following &URL. That part is
    * wrapped into a link carrying it as adurl, and the copy is built through createAdEntry and
    * saved. When no URL is found or nothing matches, nothing changes. Any exception is logged with
    * the network name and swallowed.
    */
   private void createDummyAd(NativeAd nativeAd, AdConfig.AdProvider provider) {
      if (nativeAd != null) {
         try {
            // Walks the SDK's internal fields down to the ad's tracking URL
            Field[] declaredFields = nativeAd.getClass().getDeclaredFields();
            int length = declaredFields.length;
            String trackingUrl = "";
            for (int i = 0; i < length; i++) {
               Field field = declaredFields[i];
               field.setAccessible(true);
               if (field.getName().startsWith("zz")) {
                  Object level1 = field.get(nativeAd);
                  if (level1 != null) {
                     for (Field field1 : level1.getClass().getSuperclass().getDeclaredFields()) {
                        field1.setAccessible(true);
                        if (field1.getName().startsWith("zz")) {
                           Object level2 = field1.get(level1);
                           if (level2 != null) {
                              for (Field field2 : level2.getClass().getDeclaredFields()) {
                                 field2.setAccessible(true);
                                 if (field2.getName().equals("b")) {
                                    Object level3 = field2.get(level2);
                                    if (level3 != null) {
                                       for (Field field3 : level3.getClass().getDeclaredFields()) {
                                          field3.setAccessible(true);
                                          if (field3.getName().equals("c")) {
                                             Object level4 = field3.get(level3);
                                             if (level4 != null) {
                                                for (Field field4 : level4.getClass().getSuperclass().getDeclaredFields()) {
                                                   field4.setAccessible(true);
                                                   if (field4.getName().equals("c")) {
                                                      Object level5 = field4.get(level4);
                                                      if (level5 != null) {
                                                         for (Field field5 : level5.getClass().getDeclaredFields()) {
                                                            field5.setAccessible(true);
                                                            if (field5.getName().equals("A")) {
                                                               field5.setAccessible(true);
                                                               trackingUrl = field5.get(level5).toString();
                                                            }
                                                         }
                                                      }
                                                   }
                                                }
                                             }
                                          }
                                       }
                                    }
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }

            if (trackingUrl != "") {
               Matcher matcher = Pattern.compile("&Landing\\+Page\\+0=(.+)&URL").matcher(trackingUrl);
               if (matcher.find()) {
                  String link = "https://googleads.com?adurl=" + matcher.group(1);
                  // createAdEntry reads the pending field of the network, so it is set to the
                  // currently loaded ad first.
                  if (provider == AdConfig.AdProvider.ADMOB) {
                     this.pendingAdmob = admobAd;
                  } else if (provider == AdConfig.AdProvider.ADX) {
                     this.pendingAdx = adxAd;
                  }

                  this.createAdEntry(link, provider, false);
                  this.saveDummyAdAsync();
               }
            }
         } catch (Exception e) {
            Logger.logDebug("AdManager", "EXAMPLECO_ADS Dummy ad (" + AdConfig.providerName(provider) + ") could not be created: " + e.getLocalizedMessage());
            e.printStackTrace();
         }
      }

   }

   /**
    * Order matters: the entry is built and the count bumped, expired daily clicks are pruned, and
    * the link is added keeping its first click time. The five-minute window is then restarted and
    * the flag recomputed. A second click within five minutes makes fastClickCount 2 and turns on
    * the dummy ad, as does a fifth distinct link within 24 hours.
    */
   private void recordAdClick(String link, AdConfig.AdProvider provider) {
      this.createAdEntry(link, provider, false);
      ++this.fastClickCount;
      this.updateDailyClicks();
      if (!this.dailyClicks.containsKey(link)) {
         this.dailyClicks.put(link, System.currentTimeMillis());
      }

      this.startDummyTimer(clickResetDelay);
      if (this.fastClickCount < maxFastClicks && this.dailyClicks.size() < maxDailyClicks) {
         this.showDummyAd = false;
      } else {
         this.showDummyAd = true;
      }

      this.saveDummyAdAsync();
      this.notifyDummyIcon();
      // showPendingDummy acts on this once.
      this.displayPending = true;
   }

   /**
    * Runs when the display has accepted the AdX ad. It records AdX as current, marks the ad shown
    * and used, and restarts the countdown. The next AdX request goes out after
    * AdConfig.requestTimeout, and the hide is scheduled after AdConfig.splashDelay.
    */
   private void activateAdxAd() {
      currentAdType = AdConfig.AdProvider.ADX;
      adDisplay.setAdxAdObject(adxAd);
      this.pendingAdx = adxAd;
      adAvailable.put("googleadx", Boolean.FALSE);
      adDisplayed.put("googleadx", Boolean.TRUE);
      adsEnabled = true;
      this.adFinished = true;
      fallbackPending = false;
      this.adRetryPending = false;
      // The icon URI, when present, is handed to the display through setAdProvider.
      if (adxAd.getIcon() != null && adxAd.getIcon().getUri() != null) {
         this.sendAdProvider(adxAd.getIcon().getUri().toString());
      }

      this.startPolling();
      this.scheduleRequest(currentAdType);
      scheduleHideAd(AdConfig.splashDelay);
   }

   /**
    * AdMob counterpart of activateAdxAd.
    */
   private void activateAdmobAd() {
      currentAdType = AdConfig.AdProvider.ADMOB;
      adDisplay.setAdmobAdObject(admobAd);
      this.pendingAdmob = admobAd;
      adAvailable.put("admob", Boolean.FALSE);
      adDisplayed.put("admob", Boolean.TRUE);
      adsEnabled = true;
      this.adFinished = true;
      fallbackPending = false;
      this.adRetryPending = false;
      if (admobAd.getIcon() != null && admobAd.getIcon().getUri() != null) {
         this.sendAdProvider(admobAd.getIcon().getUri().toString());
      }

      this.startPolling();
      this.scheduleRequest(currentAdType);
      scheduleHideAd(AdConfig.splashDelay);
   }

   /**
    * Runs on a computation thread from scheduleRequest; ALL requests each allowed network.
    * Exceptions are swallowed.
    */
   private void requestForType(AdConfig.AdProvider provider) {
      try {
         if (provider == AdConfig.AdProvider.ALL) {
            if (this.isProviderAllowed(AdConfig.AdProvider.ADMOB)) {
               this.requestAdmobIfNeeded();
            }

            if (this.isProviderAllowed(AdConfig.AdProvider.ADX)) {
               this.requestAdxIfNeeded();
            }
         } else {
            if (provider.equals(AdConfig.AdProvider.ADMOB)) {
               this.requestAdmobIfNeeded();
            }

            if (provider.equals(AdConfig.AdProvider.ADX)) {
               this.requestAdxIfNeeded();
            }
         }
      } catch (Exception e) {
      }

   }

   /**
    * Saves through Utils.runOnMainOrSelf.
    */
   private void saveDummyAdAsync() {
      Utils.runOnMainOrSelf(() -> {
         this.saveDummyAd();
      });
   }

   /**
    * Called every 250 ms and takes 250 ms off remainingWait, so a bannerTimeout of 30,000 ms takes
    * 120 ticks; paused ticks do not count. At zero a shown ad is flagged for replacement and a new
    * round starts; otherwise the fallback is tried unless a retry is pending. The timer then stops
    * until startPolling starts a new one.
    */
   private void onAdPollTick(Long tick) {
      if (adsPaused) {
         return;
      }

      long remaining = this.remainingWait;
      if (remaining > 0L) {
         this.remainingWait = remaining - 250L;
      } else {
         if (adsEnabled) {
            this.cancelRetryCallback();
            shouldReplaceAd = true;
            Logger.logDebug("AdManager", "EXAMPLECO_ADS Ad was displayed long enough!");
            this.loadAds(false, 1);
         } else if (!this.adRetryPending) {
            AdManager.AdDisplay display = adDisplay;
            if (display != null) {
               this.fallbackAd(display.shouldShowAd(true));
            } else {
               this.fallbackAd(false);
            }
         }

         this.cancelLoadTimer();
      }

   }

   /**
    * Stores the click for reportAccidentalClick and clears any custom provider name.
    */
   public static void setLastClick(AdConfig.AdProvider provider) {
      lastClickType = provider;
      lastClickTime = System.currentTimeMillis();
      lastCustomProvider = "";
   }

   /**
    * Shows the first listed network with a loaded, unshown ad while nothing has been activated. It
    * sets fraudCheckPending when no ad has been activated, including when a show was only
    * requested.
    */
   private void checkPendingAds() {
      if (adDisplay != null && !this.adFinished) {
         for (String network : (ArrayList<String>) AdConfig.adNetworks) {
            AdConfig.AdProvider provider = AdConfig.providerFromName(network);
            if (isAdLoaded(provider) && (Boolean) adAvailable.get(network) && !(Boolean) adDisplayed.get(network)) {
               this.showAdByType(provider);
               break;
            }
         }
      }

      if (!this.adFinished) {
         this.fraudCheckPending = true;
      }

   }

   /**
    * setLastClick clears lastCustomProvider, so the name is set after it.
    */
   public static void setCustomAdProvider(String provider) {
      setLastClick(AdConfig.AdProvider.CUSTOM_ADS);
      lastCustomProvider = provider;
   }

   private void retryLoad() {
      if (!this.requestActive) {
         this.loadAds(false, 1);
      }

   }

   /**
    * Drops any scheduled reload and starts a fresh single-attempt round unless one is running.
    */
   public void onResume() {
      this.cancelRetryCallback();
      if (!this.requestActive) {
         this.loadAds(false, 1);
      }

   }

   /**
    * ALL disposes the pending request of every provider; otherwise only the named one.
    */
   public void disposeRequests(AdConfig.AdProvider provider) {
      if (provider == AdConfig.AdProvider.ALL) {
         for (AdConfig.AdProvider each : AdConfig.AdProvider.values()) {
            if (this.disposables.containsKey(each) && !((Disposable) this.disposables.get(each)).isDisposed()) {
               ((Disposable) this.disposables.get(each)).dispose();
            }
         }
      } else if (this.disposables.containsKey(provider) && !((Disposable) this.disposables.get(provider)).isDisposed()) {
         ((Disposable) this.disposables.get(provider)).dispose();
      }

   }

   /**
    * Starts the countdown only when ads are not paused and no new ad may be shown yet. Only one
    * timer runs at a time, and remainingWait resets only when a new timer starts.
    */
   public void startPolling() {
      if (!adsPaused) {
         if (!canShowAd()) {
            Disposable timer = this.pollTimer;
            if (timer == null || timer.isDisposed()) {
               this.remainingWait = AdConfig.bannerTimeout;
               this.pollTimer = Observable.interval(250L, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((tick) -> {
                  this.onAdPollTick((Long) tick);
               });
            }

         }
      }
   }

   /**
    * Acts only when the category id differs from the remembered one, or on the first call. With
    * replace set it stops the countdown and flags a replacement, the interstitial fallback and a
    * dummy interstitial.
    */
   public void onCategoryChanged(AdEntry entry, boolean replace) {
      String current = this.categoryId;
      if (current == null || !current.equals(entry.mCategoryId)) {
         this.categoryId = entry.mCategoryId;
         if (replace) {
            this.cancelLoadTimer();
            shouldReplaceAd = true;
            fallbackPending = true;
            this.dummyDisplayPending = true;
         }

      }
   }

   /**
    * Starts a round of requests. When ads are not allowed it returns, first waiting for the
    * purchase status if it is still unknown. attempts 0 or less stores the budget without
    * requesting. Otherwise pending work is cancelled and each listed network is requested or, if
    * not allowed, marked finished.
    */
   public void loadAds(boolean showAfterLoad, int attempts) {
      if (!this.areAdsAllowed()) {
         try {
            LiveData data = this.subscriptionData;
            // The registered callback removes itself and retries with one attempt once the status
            // is no longer UNKNOWN.
            if (data != null && data.getValue() != null && ((InAppSubModel) this.subscriptionData.getValue()).getPurchasedStatus() == InAppSubModel.PurchaseStatus.UNKNOWN) {
               // Retry once the purchase status is known
               ((InAppSubModel) this.subscriptionData.getValue()).addOnPropertyChangedCallback(new androidx.databinding.Observable.OnPropertyChangedCallback() {
                  @Override
                  public void onPropertyChanged(androidx.databinding.Observable sender, int propertyId) {
                     if (AdManager.this.subscriptionData != null && AdManager.this.subscriptionData.getValue() != null
                           && ((InAppSubModel) AdManager.this.subscriptionData.getValue()).getPurchasedStatus() != InAppSubModel.PurchaseStatus.UNKNOWN) {
                        sender.removeOnPropertyChangedCallback(this);
                        Logger.logDebug("AdManager", "Trying to load ads again...");
                        AdManager.this.loadAds(false, 1);
                     }

                  }
               });
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

         return;
      }

      this.loadAttempts = attempts;
      if (attempts <= 0) {
         return;
      }

      this.requestActive = true;
      this.disposeRequests(AdConfig.AdProvider.ALL);
      this.cancelRetryRunnable();
      this.cancelRetryCallback();
      this.fraudCheckPending = false;
      this.cancelPendingCallbacks();
      for (String network : (ArrayList<String>) AdConfig.adNetworks) {
         AdConfig.AdProvider provider = AdConfig.providerFromName(network);
         if (provider != null && this.isProviderAllowed(provider)) {
            this.requestProvider(provider);
            continue;
         }

         // Marking disallowed networks finished lets refreshAdState's wait for both networks
         // complete.
         requestFinished.put(network, Boolean.TRUE);
      }

      // The request paths can mark both networks failed synchronously, and no loader callback will
      // then call refreshAdState, so it runs here.
      if ((Boolean) requestFailed.get("admob") && (Boolean) requestFailed.get("googleadx")) {
         this.refreshAdState();
      }

      // CUSTOM_ADS shows at once; ALL posts a RefreshTask to re-run refreshAdState after
      // AdConfig.maxRetries seconds.
      if (showAfterLoad) {
         if (AdConfig.adProvider == AdConfig.AdProvider.CUSTOM_ADS) {
            this.showAds(true, showAfterLoad);
         } else if (AdConfig.adProvider == AdConfig.AdProvider.ALL) {
            this.reloadTask = this.new RefreshTask(showAfterLoad);
            getHandler().postDelayed(this.reloadTask, AdConfig.maxRetries * 1000L);
         }
      }
   }

   /**
    * Logs an accidental-click event only within 3,000 ms of the last recorded click. A custom
    * provider also needs a stored name. The click record is cleared after logging, so one click is
    * reported at most once.
    */
   public void reportAccidentalClick() {
      if (System.currentTimeMillis() - lastClickTime > 3000L) {
         return;
      }

      JsonObject json = new JsonObject();
      switch (lastClickType) {
      case ADMOB:
         json.addProperty("ad_provider", "admob");
         break;
      case ADX:
         json.addProperty("ad_provider", "googleadx");
         break;
      case CUSTOM_ADS:
         if (TextUtils.isEmpty(lastCustomProvider)) {
            return;
         }

         json.addProperty("ad_provider", lastCustomProvider);
         break;
      default:
         return;
      }

      // Custom ads use a separate event name.
      String event = lastClickType == AdConfig.AdProvider.CUSTOM_ADS ? "contextual_ad_accidental_click" : "ad_accidental_click";
      Context context = this.appContext;
      if (context != null) {
         BgrAnalytics.trackEventAsync(context, event, json);
      }

      lastClickType = AdConfig.AdProvider.NONE;
      lastClickTime = 0L;
      lastCustomProvider = "";
   }

   public void pauseAds() {
      adsPaused = true;
   }

   /**
    * Stops the countdown, the session timer and any scheduled requests, and drops the shared
    * handler; getHandler recreates it on next use.
    */
   public void release() {
      Disposable timer = this.pollTimer;
      if (timer != null && !timer.isDisposed()) {
         this.pollTimer.dispose();
      }

      Disposable initTimer = this.adsInitTimer;
      if (initTimer != null && !initTimer.isDisposed()) {
         this.adsInitTimer.dispose();
      }

      this.disposeRequests(AdConfig.AdProvider.ALL);
      mainHandler = null;
   }

   /**
    * A null link is ignored; otherwise recordAdClick runs through Utils.runOnMainOrSelf.
    */
   public void detectFraudClick(String link, AdConfig.AdProvider provider) {
      if (link == null) {
         return;
      }

      Logger.logDebug("AdManager", "EXAMPLECO_ADS Fraud click detection, fast clicks:" + this.fastClickCount + " daily ad clicks:" + this.dailyClicks.size());
      Utils.runOnMainOrSelf(() -> {
         this.recordAdClick(link, provider);
      });
   }

   /**
    * Produces the link stored in the dummy entry. For AdMob and AdX, a link with an adurl
    * parameter yields that target without its own query; otherwise the link is returned unchanged.
    * For other providers the query is rebuilt without fbclid, cid or utm_ parameters. If the last
    * name checked was not fbclid or cid, or there were no parameters, it returns about:blank when
    * no dummy entry exists and force is false, and otherwise drops the whole query. A parse
    * exception returns null, which createAdEntry treats as abort.
    */
   public String cleanUrl(String link, AdConfig.AdProvider provider, boolean force) {
      try {
         Uri uri = Uri.parse(link);
         if (provider != AdConfig.AdProvider.ADMOB && provider != AdConfig.AdProvider.ADX) {
            List trackingParams = Arrays.asList(new String[]{"fbclid", "cid"});
            Set<String> queryParameterNames = uri.getQueryParameterNames();
            Uri.Builder builder = uri.buildUpon().clearQuery();
            Iterator<String> iterator = queryParameterNames.iterator();
            boolean tracked = false;
            while (iterator.hasNext()) {
               String name = iterator.next();
               tracked = trackingParams.contains(name);
               if (!tracked && !name.startsWith("utm_")) {
                  builder.appendQueryParameter(name, uri.getQueryParameter(name));
               }
            }

            if (!tracked) {
               if (this.dummyAd == null && !force) {
                  return "about:blank";
               }

               builder.clearQuery();
            }

            return builder.build().toString();
         }

         return uri.getQueryParameterNames().contains("adurl")
               ? Uri.parse(uri.getQueryParameter("adurl")).buildUpon().clearQuery().build().toString() : link;
      } catch (Exception e) {
         return null;
      }
   }

   /**
    * Shows an ad only if ads are allowed, not paused and nothing is on screen yet. With a shown ad
    * it just restarts polling. AdMob or AdX configurations hand over any loaded ad and request the
    * next one. CUSTOM_ADS needs showCustom, and otherwise a due interstitial or fallbackAd is
    * used. Polling starts in every path that gets past the guards.
    */
   public void showAds(boolean checkDisplay, boolean showCustom) {
      if (!this.areAdsAllowed()) {
         return;
      }

      if (adsPaused) {
         return;
      }

      if (adsEnabled) {
         this.startPolling();
         return;
      }

      AdManager.AdDisplay display = adDisplay;
      // Without a display, showCustom stands in for the display's own decision.
      boolean shouldShow = display != null ? display.shouldShowAd(checkDisplay) : showCustom;
      AdConfig.AdProvider configured = AdConfig.adProvider;
      if (configured == AdConfig.AdProvider.ADMOB) {
         NativeAd ad = admobAd;
         if (ad != null) {
            AdManager.AdDisplay current = adDisplay;
            if (current != null) {
               current.setAdmobAdObject(ad);
            }

            adsEnabled = true;
            this.adFinished = true;
         }

         this.requestAdmobIfNeeded();
      } else if (configured == AdConfig.AdProvider.ADX) {
         NativeAd ad = adxAd;
         if (ad != null) {
            AdManager.AdDisplay current = adDisplay;
            if (current != null) {
               current.setAdxAdObject(ad);
            }

            adsEnabled = true;
            this.adFinished = true;
         }

         this.requestAdxIfNeeded();
      } else if (configured == AdConfig.AdProvider.CUSTOM_ADS && showCustom) {
         AdManager.AdDisplay current = adDisplay;
         if (current != null) {
            current.showInterstitial(false);
         }

         adsEnabled = true;
         this.adFinished = true;
      } else if (fallbackPending && shouldShow && AdTracker.getAdVariant() == 1) {
         fallbackPending = false;
         AdManager.AdDisplay current = adDisplay;
         if (current != null) {
            current.showInterstitial(this.dummyDisplayPending);
         }

         this.dummyDisplayPending = false;
         adsEnabled = true;
         this.adFinished = true;
      } else {
         this.fallbackAd(showCustom);
      }

      this.startPolling();
   }

   /**
    * Outside debug mode, no request goes out unless ads are allowed and adsActive is set. A
    * refusal or any thrown error marks AdX as failed and finished so refreshAdState's round can
    * complete.
    */
   public void requestAdxIfNeeded() {
      if (!ColorUtils.isDebugMode() && (!this.areAdsAllowed() || !this.adsActive)) {
         requestFailed.put("googleadx", Boolean.TRUE);
         requestFinished.put("googleadx", Boolean.TRUE);
         return;
      }

      try {
         this.requestAdxAd();
      } catch (Throwable e) {
         e.printStackTrace();
         requestFailed.put("googleadx", Boolean.TRUE);
         requestFinished.put("googleadx", Boolean.TRUE);
         Logger.logDebug("AdManager", "EXAMPLECO_ADS AdX failed with error");
      }

   }

   /**
    * Before any ad is activated, shows the first listed network with a loaded, unshown ad whose
    * earlier networks have finished. Afterwards it shows the current network's ad if it is loaded
    * and unshown, and otherwise uses the fallback.
    */
   public void showNextAd() {
      if (adDisplay != null) {
         if (!this.adFinished) {
            for (String network : (ArrayList<String>) AdConfig.adNetworks) {
               AdConfig.AdProvider provider = AdConfig.providerFromName(network);
               if (isAdLoaded(provider) && !(Boolean) adDisplayed.get(network) && this.isPriorProviderEnabled(network)) {
                  this.showAdByType(provider);
                  this.fraudCheckPending = false;
                  return;
               }
            }

            return;
         }

         String name = AdConfig.providerName(currentAdType);
         if (isAdLoaded(currentAdType) && !(Boolean) adDisplayed.get(name)) {
            this.showAdByType(currentAdType);
         } else {
            this.fallbackAd(false);
         }
      }

   }

   /**
    * Like requestAdxIfNeeded, with setAdmobEnabled able to turn AdMob off.
    */
   public void requestAdmobIfNeeded() {
      if (!ColorUtils.isDebugMode() && (!this.admobAllowed || !this.areAdsAllowed() || !this.adsActive)) {
         requestFailed.put("admob", Boolean.TRUE);
         requestFinished.put("admob", Boolean.TRUE);
         return;
      }

      try {
         this.requestAdmobAd();
      } catch (Throwable e) {
         e.printStackTrace();
         requestFailed.put("admob", Boolean.TRUE);
         requestFinished.put("admob", Boolean.TRUE);
         Logger.logDebug("AdManager", "EXAMPLECO_ADS Admob failed with error");
      }

   }

   public void refreshAllAds() {
      this.scheduleRequest(AdConfig.AdProvider.ALL);
   }

   /**
    * Replaces any pending request for the same key. ALL runs at once, and a single network waits
    * AdConfig.requestTimeout.
    */
   public void scheduleRequest(AdConfig.AdProvider provider) {
      this.disposeRequests(provider);
      long delay = provider == AdConfig.AdProvider.ALL ? 0L : AdConfig.requestTimeout;
      this.disposables.put(provider, Completable.complete().delay(delay, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.computation()).observeOn(Schedulers.computation()).subscribe(() -> {
         this.requestForType(provider);
      }));
   }

   /**
    * Marks both networks as not displayed, leaving availability unchanged.
    */
   public void resetAdState() {
      adDisplayed.put("admob", Boolean.FALSE);
      adDisplayed.put("googleadx", Boolean.FALSE);
   }

   public void unpauseAds() {
      adsPaused = false;
   }

   public void clearAdsEnabled() {
      adsEnabled = false;
   }

   public void onAppStop() {
   }

   /**
    * Treats the user as ad-free unless the purchase status is NOT_PURCHASED or PURCHASE_ON_HOLD.
    * Missing data, a null status and UNKNOWN all count as ad-free, and loadAds waits on UNKNOWN.
    */
   public boolean isAdFreeUser() {
      LiveData data = this.subscriptionData;
      return data == null || data.getValue() == null || ((InAppSubModel) this.subscriptionData.getValue()).getPurchasedStatus() == null
            || ((InAppSubModel) this.subscriptionData.getValue()).getPurchasedStatus() != InAppSubModel.PurchaseStatus.NOT_PURCHASED
            && ((InAppSubModel) this.subscriptionData.getValue()).getPurchasedStatus() != InAppSubModel.PurchaseStatus.PURCHASE_ON_HOLD;
   }

   /**
    * Seeds every listed network with zero times and false flags so the unboxing casts elsewhere
    * find a value. requestStartTimes is left as it is.
    */
   public void initAdState() {
      for (String network : (ArrayList<String>) AdConfig.adNetworks) {
         lastRequestTimes.put(network, 0L);
         prevRequestTimes.put(network, 0L);
         loadedTimes.put(network, 0L);
         prevLoadedTimes.put(network, 0L);
         requestInProgress.put(network, Boolean.FALSE);
         requestFinished.put(network, Boolean.FALSE);
         adAvailable.put(network, Boolean.FALSE);
         adDisplayed.put(network, Boolean.FALSE);
         requestFailed.put(network, Boolean.FALSE);
         this.pollTimer.dispose();
      }

   }

   /**
    * Pushes any restored dummy icon to the new display.
    */
   public void setAdDisplay(AdManager.AdDisplay display) {
      adDisplay = display;
      this.notifyDummyIcon();
   }

   /**
    * Restarts loading after the offline retries in onRequestResult stopped at 5, unless a round is
    * running. The counter is zeroed in every case.
    */
   public void retryAfterFailures() {
      if (!this.requestActive && this.failedAttempts >= 5) {
         this.loadAds(false, 1);
      }

      this.failedAttempts = 0;
   }

   /**
    * Ads are allowed only for users who are not ad-free and past the install grace period.
    */
   public boolean areAdsAllowed() {
      if (this.isAdFreeUser()) {
         return false;
      }

      return !isWithinAdGracePeriod();
   }

   public void setShouldReplaceAd(boolean replace) {
      shouldReplaceAd = replace;
   }

   public boolean isAdmobEnabled() {
      return this.admobAllowed;
   }

   public void setAdmobEnabled(boolean enabled) {
      this.admobAllowed = enabled;
   }

   /**
    * Shows the dummy entry once after a recorded click, and only while the dummy ad is switched
    * on.
    */
   public void showPendingDummy() {
      if (this.displayPending) {
         this.displayPending = false;
         if (this.showDummyAd) {
            AdEntry entry = this.dummyAd;
            if (entry != null) {
               AdManager.AdDisplay display = adDisplay;
               if (display != null) {
                  display.showDummyAdEntry(entry);
               }
            }
         }
      }

   }

   /**
    * Replaces any running session timer with one ticking every AdConfig.sessionTimeout
    * milliseconds, delivered on Schedulers.single().
    */
   public void startInitTimer() {
      Disposable timer = this.adsInitTimer;
      if (timer != null && !timer.isDisposed()) {
         this.adsInitTimer.dispose();
      }

      this.adsInitTimer = Observable.interval(AdConfig.sessionTimeout, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(Schedulers.single()).subscribe((tick) -> {
         onTimerTick((Long) tick);
      });
   }

   /**
    * Reads the display's remaining time first. If a new ad may be shown, the current one is paused
    * and rescheduled for that time; if a click is in progress, the hide is delayed by it.
    */
   public void updateAdTiming() {
      AdManager.AdDisplay display = adDisplay;
      if (display != null) {
         long remaining = display.getRemainingTime();
         if (canShowAd()) {
            AdManager.AdDisplay current = adDisplay;
            if (current != null) {
               current.pauseAd();
               AdManager.AdDisplay latest = adDisplay;
               if (latest != null) {
                  latest.scheduleAdDelay(remaining);
               }
            }
         } else if (isAdClickInProgress()) {
            AdManager.AdDisplay current = adDisplay;
            if (current != null) {
               current.setHideDelay(remaining);
            }
         }
      }

   }

   /**
    * Stops the countdown; the next startPolling begins again from AdConfig.bannerTimeout.
    */
   public void cancelLoadTimer() {
      Disposable timer = this.pollTimer;
      if (timer != null && !timer.isDisposed()) {
         this.pollTimer.dispose();
      }

   }

   /**
    * Restores saved state through Utils.runOnMainOrSelf.
    */
   public void loadDummyAdAsync() {
      Utils.runOnMainOrSelf(() -> {
         this.loadDummyAd();
      });
   }

   /**
    * Implemented by the screen that renders ads. onAdStarted arrives from a background scheduler,
    * while the other calls come from handler, loader and main-thread callbacks.
    */
   public interface AdDisplay {
      boolean hasRecentClicks();

      void setHideDelay(long delay);

      boolean isPremiumUser();

      void onAdStarted();

      /**
       * The callback's onDone is what activates the offered native ad.
       */
      void showAdWithCallback(AdManager.Callback callback);

      void setAdsBlocked(boolean blocked);

      void setAdxAdObject(NativeAd nativeAd);

      boolean isAdShowing();

      void setAdProvider(String provider);

      long getRemainingTime();

      void showDummyAdEntry(AdEntry entry);

      void onAdClicked();

      /**
       * Asked before interstitial fallbacks and used as the show flag passed on by refreshAdState
       * and the poll.
       */
      boolean shouldShowAd(boolean check);

      void pauseAd();

      /**
       * The flag passes dummyDisplayPending from showAds; other callers pass false.
       */
      void showInterstitial(boolean dummy);

      void setAdmobAdObject(NativeAd nativeAd);

      void scheduleAdDelay(long delay);
   }

   /**
    * Posted by loadAds for ALL configurations to re-run refreshAdState after a delay; removed by
    * cancelPendingCallbacks.
    */
   class RefreshTask implements Runnable {
      private final boolean forceRefresh;

      public RefreshTask(boolean forceRefresh) {
         this.forceRefresh = forceRefresh;
      }

      @Override
      public void run() {
         AdManager.this.refreshAdState();
      }
   }

   /**
    * Builds the Facebook mediation extras, a bundle with one boolean under bundleKey.
    */
   public static class BundleBuilder {
      private boolean enabled;
      public String bundleKey = "native_banner";

      public Bundle build2() {
         Bundle bundle = new Bundle();
         bundle.putBoolean(this.bundleKey, this.enabled);
         return bundle;
      }

      public AdManager.BundleBuilder setEnabled(boolean enabled) {
         this.enabled = enabled;
         return this;
      }
   }

   /**
    * Passed to showAdWithCallback; onDone activates the ad the display accepted.
    */
   public interface Callback {
      void onDone();
   }
}
