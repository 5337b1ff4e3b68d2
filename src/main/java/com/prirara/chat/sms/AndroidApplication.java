/*
 * Application subclass that sends every activity start through an intent inspector and runs a
 * staged start-up of the ad SDKs. startActivity first lets handleIncomingIntent post click events
 * or retarget certain view links, then starts the activity. If the system reports the SIM dialog
 * activity missing, it starts that dialog explicitly instead. Ad start-up runs on the background
 * handler in initAdNetworksIfNeeded, optionally through Audience Network, then initAdSdks for
 * Smaato and AdMob. Each path ends in startAdManagerOnce, which loads ads at most once because it
 * raises the static AdManager.adsDisabled flag. Remote config values go into static AdConfig
 * fields and are saved through AdTracker.
 */
package com.prirara.chat.sms;

import app.messaging.SharedPreferenceManager;
import app.messaging.SharedPreferenceManagerBase;

import io.reactivex.Observable;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.prirara.chat.sms.presentation.browser.BrowserActivity;
import com.prirara.chat.sms.presentation.messenger.AdConfig;
import com.prirara.chat.sms.presentation.messenger.AdConfig.AdProvider;
import com.prirara.chat.sms.presentation.messenger.AdManager;
import com.smaato.sdk.core.Config;
import com.smaato.sdk.core.SmaatoSdk;
import com.smaato.sdk.core.log.LogLevel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;

import app.core.AdTracker;
import app.core.ErrorReporter;
import app.core.RemoteConfig;
import app.core.Utils;
import app.device.AppContextProvider;

import app.utils.Logger;

import event.AppEvent;
import event.AppEvent.AppEventType;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class AndroidApplication extends AndroidApplicationBase {
   /**
    * Set while the explicit SIM dialog start is being tried, and cleared after any successful
    * start and at the end of the fallback.
    */
   private static boolean simDialogShown;
   /**
    * Chooses the click event type: ADX gives ADX_CLICKED, and any other value, including null,
    * gives ADMOB_CLICKED.
    */
   public static AdConfig.AdProvider clickedAdSource;
   /**
    * Starts out already disposed, so the first disposeQuietly in handleIncomingIntent has nothing
    * to cancel. Each ad overlay intent disposes the previous pending handling before storing a new
    * one.
    */
   private Disposable pendingClickSubscription = Disposables.disposed();
   public static String defaultLabel;
   /**
    * Package-private so AppAdManagerAccessor can set it. startAdManagerOnce tolerates null, but
    * initAdNetworksIfNeeded dereferences it without a check.
    */
   AdManager adManager;

   /**
    * A failed Audience Network init is only logged, and initAdSdks still runs, so AdMob and Smaato
    * never wait on it succeeding.
    */
   private void onAudienceNetworkInit(com.facebook.ads.AudienceNetworkAds.InitResult result) {
      Logger.markTimer("MobileAds (Facebook)");
      if (!result.isSuccess()) {
         Logger.logInfo("AndroidApplication", "Could not initialize Audience Network:" + result.getMessage());
      }

      this.initAdSdks();
   }

   /**
    * The extracted URL may be null when no field matched; the event is still posted. Any exception
    * is logged here and never reaches startActivity.
    */
   private void handleAdClickIntent(Intent intent) {
      try {
         String clickUrl = this.extractAdClickUrl(intent);
         if (clickedAdSource == AdProvider.ADX) {
            Utils.postEvent(new AppEvent(clickUrl, AppEventType.ADX_CLICKED));
         } else {
            Utils.postEvent(new AppEvent(clickUrl, AppEventType.ADMOB_CLICKED));
         }
      } catch (Exception e) {
         Utils.logError("AndroidApplication", e);
      }

   }

   private void handleSimDialogFallback(ActivityNotFoundException exception) {
      try {
         String settingsPackage;
         // Acts only when the failure message names the settings SIM dialog activity and no
         // attempt is already running.
         if (!simDialogShown && !Utils.isNullOrBlank(exception.getLocalizedMessage()) && exception.getLocalizedMessage().contains("com.android.settings.sim.SimDialogActivity")) {
            simDialogShown = true;
            // 268435456 is FLAG_ACTIVITY_NEW_TASK, which a start from an application context
            // requires.
            Intent intent = (new Intent("android.intent.action.MAIN")).setFlags(268435456);
            intent.putExtra("dialog_type", 2);
            settingsPackage = "com.android.settings";
            String dialogClass = "com.android.settings.sim.SimDialogActivity";
            intent.setComponent(new ComponentName(settingsPackage, dialogClass));
            // This goes through the overridden startActivity, so the new intent is inspected too.
            // A success there clears simDialogShown.
            this.startActivity(intent);
         }

         // Cleared whether or not the dialog was started, so the next unrelated failure can try
         // again.
         simDialogShown = false;
      } catch (Exception e) {
         ;
      }

   }

   private void configureAdUnits() {
      // Writes the current static AdConfig values to persistent storage. It runs on the background
      // handler from applyAdConstants.
      AdTracker.saveEnabled(this, AdConfig.adsEnabled);
      AdTracker.saveList(this, AdConfig.adNetworks);
      AdTracker.saveTimings(this, AdConfig.loadTimeout, AdConfig.cacheDuration, AdConfig.bannerTimeout, AdConfig.refreshInterval, AdConfig.debounceMillis, AdConfig.splashDelay);
      AdTracker.saveRatio(this, AdConfig.ratioThreshold);
   }

   private Boolean recordAdType(String adType) {
      AdTracker.applyAdMode(this, adType);
      // RxJava's fromCallable rejects a null return, so a constant non-null value is returned
      // after the side effect.
      return Boolean.TRUE;
   }

   private void readAdTypeAsync(FirebaseRemoteConfig remoteConfig, Task task) {
      String adType = remoteConfig.getString("ad_type");
      // subscribeOn(io) makes the callable run on an io thread; observeOn(main) only moves the
      // empty downstream to the main thread.
      Observable.fromCallable(() -> this.recordAdType(adType)).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe();
   }

   /**
    * Runs when the fetch completes. Only a successful fetch is activated, and "ad_type" is read
    * after activation so the fetched value is used.
    */
   private void onRemoteConfigActivated(FirebaseRemoteConfig remoteConfig, Task task) {
      if (task.isSuccessful()) {
         Task activateTask = remoteConfig.activate();
         activateTask.addOnCompleteListener(completedTask -> this.readAdTypeAsync(remoteConfig, completedTask));
      }

   }

   private void startAdManagerOnce() {
      // The flag is raised before loadAds, so later calls from the other fallback paths return at
      // once. With a null adManager nothing changes and a later call can still start it.
      if (this.adManager != null && !AdManager.adsDisabled) {
         AdManager.adsDisabled = true;
         this.adManager.loadAds(false, 1);
      }

   }

   private void fetchRemoteConfig() {
      FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
      // With a 3600-second minimum interval, fetches within an hour of the last success are served
      // from the cache.
      FirebaseRemoteConfigSettings settings = (new FirebaseRemoteConfigSettings.Builder()).setMinimumFetchIntervalInSeconds(3600L).build();
      remoteConfig.setConfigSettingsAsync(settings);
      // Defaults come from an XML resource, so "ad_type" has a value even before any fetch
      // succeeds.
      remoteConfig.setDefaultsAsync(2132082699);
      Task fetchTask = remoteConfig.fetch(3600L);
      fetchTask.addOnCompleteListener(completedTask -> this.onRemoteConfigActivated(remoteConfig, completedTask));
   }

   // Reads the clicked URL out of the ad overlay info through reflection
   private String extractAdClickUrl(Intent intent) {
      try {
         Bundle extras = intent.getExtras();
         Bundle adOverlayInfo = extras.getBundle("com.google.android.gms.ads.inernal.overlay.AdOverlayInfo");
         // The same key names both the bundle extra and the parcelable inside it.
         Parcelable overlayParcel = adOverlayInfo.getParcelable("com.google.android.gms.ads.inernal.overlay.AdOverlayInfo");
         Field adField = overlayParcel.getClass().getField("a");
         Object adData = adField.get(overlayParcel);
         // Fields are probed in this fixed order, and the first value that qualifies wins.
         String[] fieldNames = new String[]{"f", "h", "b", "a", "c", "d", "e", "g"};

         for(int i = 0; i < fieldNames.length; ++i) {
            String fieldName = fieldNames[i];
            // getField sees only public fields; a missing one throws NoSuchFieldException, which
            // ends the whole lookup with null instead of skipping that field.
            Object value = adData.getClass().getField(fieldName).get(adData);
            Pattern urlPattern;
            if (value instanceof String) {
               urlPattern = Pattern.compile("(^[a-zA-Z]{2,}:\\/\\/.+|[a-zA-Z\\d]+\\.[a-zA-Z\\d]+(?:\\.[a-zA-Z\\d]+)?.+)");
               if (urlPattern.matcher((CharSequence)value).matches()) {
                  return (String)value;
               }
            }

            if (value instanceof Uri) {
               return value.toString();
            }

            // Only a VIEW intent with non-null data counts; other intents fall through to the next
            // field.
            if (value instanceof Intent && "android.intent.action.VIEW".equals(((Intent)value).getAction())) {
               Uri data = ((Intent)value).getData();
               if (data != null) {
                  return data.toString();
               }
            }
         }

         return null;
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   public static boolean isBrowserOpen() {
      return BrowserActivity.isActive();
   }

   /**
    * Returns the flag that markInstabugInitialized sets; nothing in this class clears it.
    */
   public static boolean isAppInForeground() {
      return AndroidApplicationBase.instabugInitialized;
   }

   public void handleIncomingIntent(Intent intent) {
      try {
         // Ad overlay intents are handled apart from the view-link checks below, and the click
         // handling is scheduled instead of run inline.
         if (intent.hasExtra("com.google.android.gms.ads.inernal.overlay.AdOverlayInfo")) {
            app.util.Disposables.disposeQuietly(this.pendingClickSubscription);
            this.pendingClickSubscription = Utils.runOnMainOrSelf(() -> this.handleAdClickIntent(intent));
        } else {
            Uri data = intent.getData();
            // A view intent whose data contains the tracking host in this check only posts
            // OPEN_BROWSER; the intent itself is left unchanged.
            if (data != null && data.toString().contains("click.adptrack.net") && "android.intent.action.VIEW".equals(intent.getAction())) {
                Utils.postEvent(new AppEvent(data, AppEventType.OPEN_BROWSER));
            } else if (intent.getData() != null && "android.intent.action.VIEW".equals(intent.getAction()) && (this.getString(2131887499).equals(intent.getData().toString()) || this.getString(2131888646).equals(intent.getData().toString()))) {
                  Uri browserData = intent.getData();
                  // Redirected in place: the start that follows opens the in-app browser instead.
                  intent.setClass(this, BrowserActivity.class).setData(browserData);
            }
         }
      } catch (Throwable e) {
         // Any throwable is logged so the activity start itself still goes ahead.
         ErrorReporter.logException("AndroidApplication", e);
      }
   }

   @Override
   protected String getFlurryKey() {
      return "FLURRY_API_KEY_PLACEHOLDER";
   }

   @Override
   protected void setAdConstants() {
      // The same four restores also open initSharedPrefs.
      AdTracker.restoreAdEnabled(this);
      AdTracker.restoreAdList(this);
      AdTracker.restoreAdPrices(this);
      AdTracker.restoreAdConfig(this);
   }

   @Override
   protected void attachBaseContext(Context context) {
      super.attachBaseContext(context);
      // Called after super so the application already has its base context when it is installed.
      AppContextProvider.install(this);
   }

   @Override
   protected void markInstabugInitialized() {
      AndroidApplicationBase.instabugInitialized = true;
   }

   @Override
   protected void applyAdConstants(RemoteConfig config) {
      // Copies remote values into static AdConfig fields one by one; the field names on each side
      // differ and are paired only by this mapping.
      AdConfig.adsEnabled = config.abTestingEnabled;
      AdConfig.testMode = config.bgrAnalyticsEnabled;
      AdConfig.adNetworks = config.waterfallOrder;
      AdConfig.loadTimeout = config.minTimeBtwReqsFg;
      AdConfig.cacheDuration = config.minTimeBtwReqsBg;
      AdConfig.bannerTimeout = config.minDisplayTime;
      AdConfig.refreshInterval = config.maxAdDuration;
      AdConfig.debounceMillis = config.adAnimationDelay;
      AdConfig.splashDelay = config.adHidingDelay;
      AdConfig.ratioThreshold = config.adsAnimateRatio;
      // Saving is posted to the background handler so storage writes stay off the calling thread.
      this.getBackgroundHandler().post(() -> this.configureAdUnits());
   }

   @Override
   protected void initSharedPrefs(SharedPreferenceManager preferenceManager) {
      AdTracker.restoreAdEnabled(this);
      AdTracker.restoreAdList(this);
      AdTracker.restoreAdPrices(this);
      AdTracker.restoreAdConfig(this);
      int userType = preferenceManager.getUserType();
      // -1 leads to a remote config fetch to find the ad type; any other stored value is applied
      // directly as the ad variant.
      if (userType == -1) {
         this.fetchRemoteConfig();
      } else {
         AdTracker.setAdVariant(userType);
      }

   }

   @Override
   protected void setAnalyticsEnabled(boolean enabled) {
      SharedPreferenceManager preferenceManager = SharedPreferenceManagerBase.getInstance(this);
      if (enabled) {
         preferenceManager.enableAnalytics(this);
      } else {
         preferenceManager.disableAnalytics(this);
      }

   }

   @Override
   protected void injectComponent() {
      // adConfig must be assigned before injectApplication is called on it.
      this.adConfig = this.createAppConfig();
      this.adConfig.injectApplication(this);
   }

   @Override
   public void onCreate() {
      super.onCreate();
   }

   @Override
   public void startActivity(Intent intent) {
      try {
         // The intent may be rewritten here, for example retargeted to BrowserActivity, before the
         // real start.
         this.handleIncomingIntent(intent);
         super.startActivity(intent);
         simDialogShown = false;
      } catch (ActivityNotFoundException e) {
         // Only ActivityNotFoundException is caught; other exceptions from the start reach the
         // caller.
         Utils.runOnMainOrSelf(() -> this.handleSimDialogFallback(e));
      }

   }

   protected void initAdSdks() {
      try {
         // A Smaato init failure is ignored so that AdMob init still runs.
         SmaatoSdk.init(this, Config.builder().setLogLevel(LogLevel.INFO).setHttpsOnly(true).build(), this.getString(2131888578));
      } catch (Exception e) {
         ;
      }

      try {
         MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus status) {
               Logger.markTimer("MobileAds (AdMob)");
               Map adapterStatusMap = status.getAdapterStatusMap();
               Iterator iterator = adapterStatusMap.keySet().iterator();

               while(iterator.hasNext()) {
                  String adapterName = (String)iterator.next();
                  AdapterStatus adapterStatus = (AdapterStatus)adapterStatusMap.get(adapterName);
                  Log.i("Ads", String.format(Locale.getDefault(), "Adapter name: %s, State: %s, Latency: %d", adapterName, adapterStatus.getInitializationState(), adapterStatus.getLatency()));
               }

               // Every AdMob completion, after logging each adapter's state and latency, leads to
               // the single guarded ad manager start.
               AndroidApplication.startAdManagerFor(AndroidApplication.this);
            }
         });
      } catch (Throwable e) {
         Logger.logInfo("AndroidApplication", "Could not initialize Admob");
         e.printStackTrace();
         // If initialize throws, the ad manager is still started from the main handler, just
         // without AdMob.
         this.getMainHandler().post(() -> this.startAdManagerOnce());
      }

   }

   protected void initAdNetworksIfNeeded() {
      // Skips when loading has already started or a grace period is active; adsLoading is set
      // further down, so one run normally completes this method.
      if (!this.adManager.adsLoading && !AdManager.isWithinAdGracePeriod()) {
         // A purchase resets the notifier and marks ads inactive without starting any SDK.
         if (this.getSharedPrefs().hasPurchased()) {
            this.messageNotifier.reset();
            this.adManager.adsActive = false;
            return;
         }

         this.adManager.loadDummyAdAsync();
         boolean trustedSource = Utils.isInstalledFromTrustedSource(this);
         this.adManager.setAdmobEnabled(trustedSource);
         // A secondary process stops here, after the dummy ad and the AdMob flag, without setting
         // adsLoading.
         if (isSecondaryProcess) {
            return;
         }

         try {
            // Audience Network is initialized only when AdMob is enabled and ads are ready; its
            // listener then continues into initAdSdks.
            if (this.adManager.isAdmobEnabled() && AdManager.isAdsReady()) {
               try {
                  AudienceNetworkAds.InitSettingsBuilder settingsBuilder = AudienceNetworkAds.buildInitSettings(this);
                  com.facebook.ads.AudienceNetworkAds.InitListener initListener = result -> this.onAudienceNetworkInit(result);
                  settingsBuilder.withInitListener(initListener).initialize();
               } catch (Throwable e) {
                  Logger.logInfo("AndroidApplication", "Could not initialize Audience Network properly");
                  e.printStackTrace();
                  this.initAdSdks();
               }
            } else {
               // Without AdMob, no ad SDK is initialized and the ad manager is started directly.
               this.getMainHandler().post(() -> this.startAdManagerOnce());
            }

            // Raised only when no exception occurred, so a failed attempt can be retried on a
            // later call.
            this.adManager.adsLoading = true;
         } catch (Exception e) {
            Logger.logInfo("AndroidApplication", "Something went wrong during ad networks initialization");
            // A failure here still starts the ad manager, so ads load even without SDK init.
            this.getMainHandler().post(() -> this.startAdManagerOnce());
         }

      }
   }

   public void scheduleAdInit() {
      // Posting runs the checks and SDK setup off the caller's thread.
      this.getBackgroundHandler().post(this::initAdNetworksIfNeeded);
   }

   /**
    * Static bridge that lets the anonymous AdMob listener reach the private startAdManagerOnce.
    */
   static void startAdManagerFor(AndroidApplication application) {
      application.startAdManagerOnce();
   }
}
