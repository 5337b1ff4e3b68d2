package com.prirara.chat.sms;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.Telephony;

import androidx.core.content.ContextCompat;

import app.core.AppConstants;
import app.core.ContactsObserver;
import app.core.DataInitializer;
import app.core.RemoteConfig;
import app.core.SmsNotificationManager;
import app.core.SmsSentObserver;
import app.core.SunTimes;
import app.dao.mixeddb.PendingMessageDao;
import app.dao.mixeddb.RcsGroupDao;
import app.dao.mixeddb.SpamEntryDao;
import app.di.AppComponent;
import app.di.CoreComponent;
import app.messaging.SharedPreferenceManager;
import app.messaging.SharedPreferenceManagerBase;
import app.util.AiServiceLauncher;
import app.utils.ActivityTracker;
import app.utils.Logger;

import com.prirara.chat.sms.domain.entities.MessagesDataSource;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.entities.persistance.mixeddb.RetryEntry;

import core.broadcast.MessageSender;

import display.DisplayHelper;

import io.reactivex.Completable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import utils.ThemeUtils;

/**
 * The application's start: AndroidApplication only calls super.onCreate(), so the sequence lives
 * here. It also holds the process-wide state that screens, receivers and services read (the
 * application context, the background and ready flags, the DI component and the handlers).
 */
public abstract class AndroidApplicationBase extends Application {
    private static final String TAG = "AndroidApplication";

    /**
     * An activity that pauses and is not followed by another resumed one within this time leaves
     * the app in the background.
     */
    private static final long BACKGROUND_DELAY_MS = 1000L;

    private static AndroidApplicationBase instance;

    private static volatile boolean inBackground = true;
    private static volatile boolean readyFlag;
    private static volatile long appStartTime;
    private static boolean ipcReceiverRegistered;
    private static SmsSentObserver backgroundSentObserver;

    /** Set once the day/night state was resolved for this process. */
    public static volatile boolean themeResolved;
    /** Set when a sharing shortcut opens the app, which stops the deferred startup work. */
    public static volatile boolean deferredStart;
    /** The deferred startup work; a sharing shortcut disposes it. */
    public static Disposable startupSubscription = Disposables.disposed();
    public static boolean webViewInitialized;
    public static volatile boolean instabugInitialized;
    protected static boolean isSecondaryProcess;

    protected AppComponent adConfig;
    protected DisplayHelper messageNotifier;
    protected MessagesDataSource messagesDataSource;
    protected PendingMessageDao settingsRepository;
    protected RcsGroupDao rcsGroupRepository;
    protected SpamEntryDao dataRepository;

    private Handler mainHandler;
    private Handler backgroundHandler;
    private String processName;
    private boolean adsInitScheduled;
    private int resumedActivities;

    public static Context getAppContext() {
        return instance != null ? instance.getApplicationContext() : null;
    }

    public static Context getContext() {
        return getAppContext();
    }

    public static AndroidApplicationBase getInstance() {
        return instance;
    }

    public static boolean isInBackground() {
        return inBackground;
    }

    /**
     * Coming back to the foreground also releases what the background state registered.
     */
    public static void setInBackground(boolean background) {
        inBackground = background;
        if (background && instance != null) {
            instance.registerBackgroundObserver();
        } else if (!background && instance != null) {
            releasePhoneListener(instance);
        }
    }

    public static boolean isReadyFlag() {
        return readyFlag;
    }

    public static void setReadyFlag(boolean ready) {
        readyFlag = ready;
    }

    public static long getAppStartTime() {
        return appStartTime;
    }

    public static void setAppStartTime(long time) {
        appStartTime = time;
    }

    /**
     * Crash reports are collected unless the user declined the privacy policy.
     */
    public static boolean isInstabugAllowed() {
        return instance != null && !SharedPreferenceManagerBase.getInstance(instance).isDps4Declined();
    }

    public static void enableInstabug() {
        if (instance != null && !instabugInitialized) {
            instance.markInstabugInitialized();
        }
    }

    /**
     * Unregisters the sent-SMS observer that watched the provider while the app was in the
     * background.
     */
    public static synchronized void releasePhoneListener(Context context) {
        if (backgroundSentObserver != null) {
            context.getApplicationContext().getContentResolver().unregisterContentObserver(backgroundSentObserver);
            backgroundSentObserver = null;
        }
    }

    /**
     * Registers, once per process, the receiver for the results AiService broadcasts: smart
     * replies meant for a notification are handed to the notification manager.
     */
    public static synchronized void registerIpcReceiver() {
        if (ipcReceiverRegistered || instance == null) {
            return;
        }
        Context context = instance.getApplicationContext();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                onIpcResult(ctx, intent);
            }
        };
        ContextCompat.registerReceiver(context, receiver, new IntentFilter(AiServiceLauncher.getIpcAction(context)), ContextCompat.RECEIVER_NOT_EXPORTED);
        ipcReceiverRegistered = true;
    }

    private static void onIpcResult(Context context, Intent intent) {
        Object type = intent.getSerializableExtra("inter_process_communication_type");
        if (type == AppConstants.SmartFeature.SMART_REPLY && "notification".equals(intent.getStringExtra("process_owner"))) {
            List<?> replies = (List<?>) intent.getSerializableExtra("fast_replies");
            String[] fastReplies = new String[replies != null ? replies.size() : 0];
            for (int i = 0; i < fastReplies.length; i++) {
                fastReplies[i] = String.valueOf(replies.get(i));
            }
            SmsNotificationManager.setFastReplies(context, intent.getIntExtra("notification_id", -2), fastReplies);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appStartTime = System.currentTimeMillis();
        processName = readProcessName();
        isSecondaryProcess = processName != null && !processName.equals(getPackageName());
        mainHandler = new Handler(Looper.getMainLooper());
        HandlerThread backgroundThread = new HandlerThread("AppBackground");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
        registerActivityLifecycleCallbacks(new ResumeCounter());
        // The emoji views draw from the sprite sheet through this provider; they throw until one is installed.
        com.vanniktech.emoji.EmojiManager.install(new app.text.emoji.RenderableEmojiProvider());

        // The DI graph; injecting the app opens the databases behind its DAOs.
        injectComponent();

        SharedPreferenceManager preferences = getSharedPrefs();
        setAdConstants();
        initSharedPrefs(preferences);
        // The stored privacy choice is applied again to the analytics switches.
        if (preferences.isDps4Accepted()) {
            setAnalyticsEnabled(true);
        } else if (preferences.isDps4Declined()) {
            setAnalyticsEnabled(false);
        }
        RemoteConfig.loadConfig(this::applyAdConstants);

        getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, new ContactsObserver());

        startupSubscription = Completable.fromAction(AndroidApplicationBase::runDeferredStart)
                .subscribeOn(Schedulers.io())
                .subscribe(() -> { }, error -> Logger.logThrowableError(TAG, "Startup failed", error));

        initAdsOnce(false);
        if (isInstabugAllowed()) {
            enableInstabug();
        }
    }

    private static void runDeferredStart() {
        if (!deferredStart) {
            DataInitializer.initialize();
        }
    }

    private String readProcessName() {
        if (Build.VERSION.SDK_INT >= 28) {
            return Application.getProcessName();
        }
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager != null ? manager.getRunningAppProcesses() : null;
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    /**
     * The name of this process when it is not the app's main process, else null.
     */
    public String getSecondaryProcessName() {
        return isSecondaryProcess ? processName : null;
    }

    protected AppComponent createAppConfig() {
        return CoreComponent.ComponentFactory.createComponent(this);
    }

    public AppComponent getAppComponent() {
        return adConfig;
    }

    public AppComponent getComponent() {
        return adConfig;
    }

    public AppComponent getAdConfig() {
        return adConfig;
    }

    public PendingMessageDao getPendingMessageDao() {
        return settingsRepository;
    }

    public PendingMessageDao getSettingsRepository() {
        return settingsRepository;
    }

    public SharedPreferenceManager getSharedPrefs() {
        return SharedPreferenceManagerBase.getInstance(this);
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public Handler getBackgroundHandler() {
        return backgroundHandler;
    }

    /**
     * Schedules the ad SDK start once; force schedules it again, for a launch after the first
     * attempt was skipped.
     */
    public void initAdsOnce(boolean force) {
        if (adsInitScheduled && !force) {
            return;
        }
        adsInitScheduled = true;
        scheduleAdInit();
    }

    public abstract void scheduleAdInit();

    /**
     * Resolves the day/night state from the stored theme mode: 2 is night, 3 follows the saved
     * override or else the sunrise/sunset window, any other mode is day.
     */
    public void applyThemeNow() {
        SharedPreferenceManager preferences = getSharedPrefs();
        preferences.loadSunriseSunset();
        int mode = preferences.getNotificationMode();
        boolean dark = mode == 2;
        if (mode == 3) {
            SunTimes sunTimes = SunTimes.getInstance(this);
            dark = System.currentTimeMillis() < SunTimes.darkModeSavedTime
                    ? SunTimes.darkModeSaved
                    : SunTimes.isNightBetween(sunTimes.getSunrise(false), sunTimes.getSunset(false));
        }
        ThemeUtils.applyDarkFlag(dark);
        themeResolved = true;
    }

    /**
     * An activity came up (true), or the app is to count as in the background (false).
     */
    public void setInForeground(boolean foreground) {
        setInBackground(!foreground);
    }

    /**
     * Called by each screen's onPause: unless another screen resumes shortly, the app is in the
     * background.
     */
    public void onActivityPaused() {
        mainHandler.postDelayed(() -> {
            if (resumedActivities == 0 && !inBackground) {
                setInBackground(true);
            }
        }, BACKGROUND_DELAY_MS);
    }

    /**
     * While the app is in the background, messages that other apps send are posted as thread
     * updates; releasePhoneListener stops this.
     */
    private void registerBackgroundObserver() {
        synchronized (AndroidApplicationBase.class) {
            if (backgroundSentObserver == null && !isSecondaryProcess) {
                backgroundSentObserver = new SmsSentObserver(this);
                getContentResolver().registerContentObserver(Telephony.Sms.Sent.CONTENT_URI, true, backgroundSentObserver);
            }
        }
    }

    public void notifyRetry(RetryEntry entry, boolean markFailed) {
        if (messageNotifier != null) {
            messageNotifier.notifyRetry(entry, markFailed);
        }
    }

    public void notifyRetryFailed(RetryEntry entry) {
        if (messageNotifier != null) {
            messageNotifier.notifyRetryFailed(entry);
        }
    }

    public void retryMessage(RetryEntry entry) {
        if (messageNotifier != null) {
            messageNotifier.retryMessage(entry);
        }
    }

    public void notifyMessageDisplay(Intent intent, MessageModel model, int attempts, MessageSender.RetryType type, String errorMessage, int code) {
        if (messageNotifier != null) {
            messageNotifier.notifyMessageDisplay(intent, model, attempts, type, errorMessage, code);
        }
    }

    protected abstract String getFlurryKey();

    protected abstract void setAdConstants();

    protected abstract void markInstabugInitialized();

    protected abstract void applyAdConstants(RemoteConfig config);

    protected abstract void initSharedPrefs(SharedPreferenceManager preferenceManager);

    protected abstract void setAnalyticsEnabled(boolean enabled);

    protected abstract void injectComponent();

    private class ResumeCounter implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            resumedActivities++;
            ActivityTracker.onResumed(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            resumedActivities--;
            ActivityTracker.onPaused(activity);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
