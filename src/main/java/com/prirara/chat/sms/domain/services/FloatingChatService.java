/*
 * Shows a chat thread as an overlay window at the top of the screen from a foreground service, and
 * removes it again. Each start command reads the thread, quick replies and flags from the intent.
 * showChatHead then resolves a light or dark theme and the chat colors off the main thread, and
 * inflates ChatFloatingView into a WindowManager container on the main thread. While the screen is
 * off or locked, a 200 ms interval retries instead. EventBus events and the view's listener
 * callbacks close, reveal or update the overlay, and a hide timer restarted on each message list
 * layout slides it out; the paths that close the head end by stopping the service.
 */
package com.prirara.chat.sms.domain.services;

import app.messaging.SharedPreferenceManagerBase;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import compat.NotificationChannelFactory;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.prirara.chat.sms.AndroidApplication;
import com.prirara.chat.sms.R;
import com.prirara.chat.sms.domain.entities.ChatPreference;
import com.prirara.chat.sms.domain.entities.Ringtone;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;
import com.prirara.chat.sms.presentation.launch.PermissionActivity;
import com.prirara.chat.sms.view.ChatFloatingView;
import com.stfalcon.chatkit.messages.MessagesList;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import app.chat.tasks.SavedMessageQuery;
import app.core.BadgeManager;
import app.core.ErrorReporter;
import app.core.SunTimes;
import app.core.Utils;
import app.di.ServiceInjector;
import app.di.providers.ViewModelModule;
import app.utils.ColorUtils;
import app.utils.Logger;

import event.AppEvent;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Runs only as a started foreground service, since onBind returns null. The fields below are
 * shared between the start command, the RxJava callbacks and the main-looper handler.
 */
public class FloatingChatService extends Service {

    private static final String TAG = "FloatingChatService";

    /**
     * Written from the "height" extra on every start command, and -1 when the extra is absent.
     * Being public static, any class can read it without a service reference.
     */
    public static int chatHeight = -1;
    /**
     * Copied from the "home_pressed" extra on each start command, and false when the extra is
     * absent.
     */
    public static boolean homePressed = false;

    /**
     * True when the intent says the head is already active, or after onCollapse. When true,
     * inflateChatView skips the fade-in and the hide handling, and a failed window add is not
     * reported.
     */
    private boolean active;
    private ThreadModel thread;
    private String[] fastReplies;
    private FrameLayout container;
    private View floatingView;
    private WindowManager windowManager;
    private String threadKey;
    /**
     * Keeps startPolling from stacking intervals. disposeAll clears it when it disposes a live
     * interval.
     */
    private boolean intervalRunning = false;
    /**
     * These start as already-disposed instances, so the isDisposed checks work before any
     * subscription exists.
     */
    private Disposable intervalDisposable = Disposables.disposed();
    private Disposable themeDisposable = Disposables.disposed();
    private Disposable tileDisposable = Disposables.disposed();

    /**
     * True when the thread's first message has a type other than 1. Such a thread gets a hide task
     * whenever setupHandlers runs, and hideIfNeeded always hides it.
     */
    private boolean hasMediaMessage;

    /**
     * Both are injected in onCreate. query is handed to the floating view, and scheduler receives
     * the polling ticks.
     */
    @Inject SavedMessageQuery query;
    @Inject Scheduler scheduler;

    private ServiceInjector injector;

    private Handler handler;
    /**
     * Set by setupHandlers only when the head should auto-hide. While it is null, layout callbacks
     * post nothing.
     */
    private Runnable hideTask;

    /**
     * Posted on the floating view, so animateIn runs in a later main-thread message once the view
     * is attached, not during inflation.
     */
    private Runnable showRunnable = (this::animateIn);

    /**
     * Runs on a computation thread from showChatHead and returns {ChatPreference or null,
     * AppCompatDelegate night mode} for applyTheme. In night mode the theme color is replaced with
     * transparent. Otherwise a stored theme color overrides the mode by its lightness: if isLight
     * reports it as dark, the mode becomes MODE_NIGHT_YES even when resolveUiMode chose day.
     */
    private Object[] loadThemeState() {
        int mode = resolveUiMode();

        ChatPreference chatPreference;
        // A missing thread, or a thread id of -1, reads only the common preference.
        if (thread != null && thread.getThreadId() != -1) {
            chatPreference = loadChatPreference(thread.getThreadId());
        } else {
            chatPreference = loadChatPreference(-1);
        }

        if (chatPreference != null) {
            if (mode == AppCompatDelegate.MODE_NIGHT_YES) {
                chatPreference.setThemeColor(Color.TRANSPARENT);
            } else if (chatPreference.getThemeColor() != null) {
                boolean light = ColorUtils.isLight(Color.parseColor(chatPreference.getThemeColor()));
                mode = light ? AppCompatDelegate.MODE_NIGHT_NO : AppCompatDelegate.MODE_NIGHT_YES;
            }
        }
        return new Object[]{chatPreference, mode};
    }

    /**
     * Receives the loadThemeState result or its error on the main thread. It rewrites only the
     * night bits of a copy of the current configuration and inflates with a context built from
     * that copy, so resources resolve with the chosen day or night qualifier.
     */
    private void applyTheme(Object[] data, Throwable throwable) {
        // If loading failed, the head is still shown, using the service context and no preference.
        if (throwable != null) {
            try { inflateChatView(this, null); } catch (Exception e) { e.printStackTrace(); }
            return;
        }
        try {
            ChatPreference chatPreference = (ChatPreference) data[0];
            int mode = (int) data[1];
            Configuration config = new Configuration(getResources().getConfiguration());
            // The night bits are cleared first, so OR-ing in YES or NO leaves exactly one night
            // value.
            config.uiMode &= ~Configuration.UI_MODE_NIGHT_MASK;
            if (mode == AppCompatDelegate.MODE_NIGHT_YES) {
                config.uiMode |= Configuration.UI_MODE_NIGHT_YES;
            } else {
                config.uiMode |= Configuration.UI_MODE_NIGHT_NO;
            }
            Context themedContext = createConfigurationContext(config);
            inflateChatView(themedContext, chatPreference);
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
            if (!active) {
                ErrorReporter.logException(TAG, new Throwable("No permission for advanced notification"));
            }
            stopAndRemove();
        } catch (Exception e) {
            try { inflateChatView(this, null); } catch (Exception ex) { ex.printStackTrace(); }
        }
    }

    /**
     * Each interval tick retries showChatHead. The Long counter is ignored.
     */
    private void onTick(Long aLong) {
        showChatHead();
    }

    /**
     * On Android O and above, creates the low-importance, silent channel on first use. It then
     * promotes the service to the foreground with the fixed id 1340, so repeated calls update the
     * same notification.
     */
    private void startForegroundNotification() {
        Logger.logInfo(TAG, "notifyForegroundService start");
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created only when it is missing, so an existing channel keeps its
            // current settings.
            NotificationChannel channel = manager.getNotificationChannel("com.prirara.chat.channel3");
            if (channel == null) {
                String channelGroupId = getString(R.string.group_id_other);
                Utils.createChannelGroup(manager, channelGroupId);
                channel = NotificationChannelFactory.create("com.prirara.chat.channel3", getString(R.string.channel_persistent), NotificationManager.IMPORTANCE_LOW);
                channel.enableLights(true);
                channel.setGroup(channelGroupId);
                channel.setShowBadge(false);
                channel.setLightColor(getColor(R.color.primary));
                channel.setSound(null, null);
                channel.enableVibration(false);
                channel.setVibrationPattern(new long[]{0, 0, 0, 0, 0, 0, 0, 0, 0});
                manager.createNotificationChannel(channel);
            }
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "com.prirara.chat.channel3");
        builder.setDefaults(4)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.default_notification_text))
                .setSmallIcon(R.drawable.ic_info_notification)
                .setPriority(-2)
                .setNumber(0)
                .setVibrate(new long[]{0L})
                .setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
        Utils.addDeleteIntent(getApplicationContext(), builder);
        Notification notification = builder.build();
        // From API 34 a foreground service type has to be passed to startForeground; special use
        // is passed here.
        if (Build.VERSION.SDK_INT >= 34) {
            startForeground(1340, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
        } else {
            startForeground(1340, notification);
        }
        Logger.logInfo(TAG, "notifyForegroundService end");
    }

    /**
     * With the screen off or locked, it only starts polling and returns, and the interval calls
     * back here until the check passes. Otherwise it cancels all pending work, including the
     * polling interval, removes any existing overlay, and starts the theme load whose result
     * applyTheme inflates into a new window.
     */
    private void showChatHead() {
        if (!Utils.isScreenOnAndUnlocked(this)) {
            startPolling();
            return;
        }
        disposeAll();
        if (windowManager != null && container != null) {
            try {
                windowManager.removeViewImmediate(container);
            } catch (Exception e) { e.printStackTrace(); }
        }
        if (themeDisposable != null && !themeDisposable.isDisposed()) themeDisposable.dispose();
        // loadThemeState reads preferences on a computation thread, and applyTheme handles both
        // success and error on the main thread.
        themeDisposable = Single.fromCallable(this::loadThemeState)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.computation())
                .subscribe(this::applyTheme);
    }

    /**
     * Removes only the pending hide. Later layout callbacks can post it again.
     */
    private void cancelHide() {
        if (handler != null && hideTask != null) {
            try {
                handler.removeCallbacks(hideTask);
            } catch (Exception e) { e.printStackTrace(); }
        }
    }

    /**
     * Cancels every pending piece of work: the polling interval, the MIUI permission delay, a
     * theme load, the hide timer, a pending fade-in and a running animation. Each step is guarded
     * on its own, so one failure does not skip the rest.
     */
    private void disposeAll() {
        try {
            if (intervalDisposable != null && !intervalDisposable.isDisposed()) {
                intervalDisposable.dispose();
                // Lets the next startPolling create a new interval.
                intervalRunning = false;
            }
        } catch (Throwable t) { t.printStackTrace(); }
        try {
            if (tileDisposable != null && !tileDisposable.isDisposed()) {
                tileDisposable.dispose();
            }
        } catch (Throwable t) { t.printStackTrace(); }
        try {
            if (themeDisposable != null && !themeDisposable.isDisposed()) {
                themeDisposable.dispose();
            }
        } catch (Throwable t) { t.printStackTrace(); }
        if (handler != null && hideTask != null) {
            try {
                handler.removeCallbacks(hideTask);
            } catch (Throwable t) { t.printStackTrace(); }
        }
        try {
            if (floatingView != null) floatingView.removeCallbacks(showRunnable);
        } catch (Throwable t) { t.printStackTrace(); }
        try {
            if (floatingView != null) floatingView.clearAnimation();
        } catch (Throwable t) { t.printStackTrace(); }
    }

    // Retries showing the chat head until the screen is on and unlocked.
    private void startPolling() {
        // Only one interval runs at a time. While the screen stays locked, each tick's
        // showChatHead lands here and returns.
        if (intervalRunning) return;
        intervalRunning = true;
        if (intervalDisposable != null && !intervalDisposable.isDisposed()) {
            intervalDisposable.dispose();
        }
        // Ticks every 200 ms on the injected scheduler until showChatHead finds the screen
        // unlocked and disposeAll ends the interval.
        intervalDisposable = Observable.interval(200, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(scheduler)
                .subscribe(this::onTick);
    }

    /**
     * Drops the foreground notification, stops the service and refreshes the badges. onDestroy
     * then tries to remove any overlay still attached.
     */
    private void stopAndRemove() {
        Logger.logInfo(TAG, "stop");
        stopForeground(true);
        stopSelf();
        BadgeManager.refreshBadges(this);
    }

    /**
     * Inflates the chat layout and binds it to the current thread, preference, quick replies and a
     * ChatHeadListener. It then adds the layout in a new FrameLayout as a full-width overlay at
     * the top of the screen. Each call replaces floatingView, container and windowManager. When
     * the overlay cannot be added, addView throws BadTokenException up to applyTheme.
     */
    private ChatFloatingView inflateChatView(Context context, ChatPreference chatPreference) {
        // A service context carries no app theme; the chat head's material views need one.
        context = new ContextThemeWrapper(context, R.style.AppTheme);
        floatingView = LayoutInflater.from(context).inflate(R.layout.chat_floating_layout, null);
        ChatFloatingView chatFloatingView = floatingView.findViewById(R.id.root_layout);
        chatFloatingView.bindThread(query, chatPreference, thread, fastReplies, new ChatHeadListener());

        WindowManager.LayoutParams params;
        // From Android O, overlays use TYPE_APPLICATION_OVERLAY; older versions use TYPE_PHONE.
        // FLAG_NOT_FOCUSABLE leaves key input focus with the window underneath.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT
            );
        } else {
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT
            );
        }
        params.gravity = Gravity.TOP | Gravity.LEFT;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        container = new FrameLayout(context);
        // Runs after floatingView has been replaced, so it clears callbacks on the new view. It
        // also stops the old hide timer and interval before the window goes up.
        disposeAll();
        windowManager.addView(container, params);
        Logger.logDebug(TAG, "View added");
        container.addView(floatingView);

        // A head that is not yet active starts invisible, slides in through showRunnable and gets
        // hide handling. An active head is shown at once, and setupHandlers is not called.
        if (!active) {
            floatingView.setAlpha(0);
            floatingView.post(showRunnable);
            setupHandlers();
        }
        return chatFloatingView;
    }

    /**
     * Slides the head out and stops the service when the animation ends. fillAfter keeps the view
     * at its end position until the window is removed. Without a floating view nothing happens,
     * and the service keeps running.
     */
    private void animateOut() {
        if (floatingView == null) return;
        Animation slideOut = AnimationUtils.loadAnimation(this, R.anim.slide_outaaa);
        slideOut.setFillAfter(true);
        slideOut.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) { Logger.logInfo(TAG, "onAnimationStart1"); }
            @Override public void onAnimationEnd(Animation animation) { stopAndRemove(); Logger.logInfo(TAG, "onAnimationEnd1"); }
            @Override public void onAnimationRepeat(Animation animation) { }
        });
        floatingView.startAnimation(slideOut);
    }

    @Override
    public void onCreate() {
        // Runs first, so the service is in the foreground before anything else; a service started
        // through startForegroundService must call startForeground promptly.
        startForegroundNotification();
        Logger.logInfo(TAG, "onCreate");
        disposeAll();
        cancelHide();
        super.onCreate();
        // onDestroy unregisters this subscriber.
        EventBus.getDefault().register(this);
        // Injects query and scheduler, which inflateChatView and startPolling need later.
        injector = ServiceInjector.Factory.create(((AndroidApplication) getApplicationContext()).getAppComponent(), new ViewModelModule(this));
        injector.injectFloatingChatService(this);
    }

    @Override
    public void onDestroy() {
        Logger.logInfo(TAG, "onDestroy");
        disposeAll();
        try {
            // Throws when no overlay was added or it was already removed. That case is expected
            // and only logged.
            windowManager.removeViewImmediate(container);
        } catch (Exception e) {
            Logger.logDebug(TAG, "onDestroy: View could not be removed");
            e.printStackTrace();
        }
        EventBus.getDefault().unregister(this);
        BadgeManager.refreshBadges(this);
        super.onDestroy();
    }

    /**
     * Delivered on the main thread. QUIT_CHAT_HEAD with a payload acts only when the payload
     * equals the current thread; with no payload it closes any head. Event types not listed here
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppEvent event) {
        switch (event.getType()) {
            case QUIT_CHAT_HEAD:
                Logger.logInfo(TAG, "QUIT_CHAT_HEAD");
                if (event.getPayload() != null && !event.getPayload().equals(thread)) {
                    return;
                }
                try {
                    windowManager.removeViewImmediate(container);
                } catch (Exception e) { e.printStackTrace(); }
                stopAndRemove();
                break;
            case SHOW_NOTIFICATION_VIEW:
                // Reveals a view that inflateChatView left at alpha 0.
                if (floatingView != null) floatingView.setAlpha(1f);
                break;
            case DISMISS_CHAT_HEAD:
                animateOut();
                break;
            case UPDATE_FAST_ANSWER_IN_ADVANCED_NOTIFICATION:
                if (event.getPayload() instanceof String[]) {
                    // Kept even when no view exists, so the next inflation binds the new replies.
                    // A payload of any other type is ignored.
                    fastReplies = (String[]) event.getPayload();
                    if (floatingView != null) {
                        ChatFloatingView chatFloatingView = floatingView.findViewById(R.id.root_layout);
                        if (chatFloatingView != null) {
                            chatFloatingView.setFastReplies(fastReplies);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Called on each start. It re-posts the foreground notification and cancels pending work
     * before reading the new intent, so a second start replaces the thread being shown. A null
     * intent returns at once. START_NOT_STICKY keeps the system from recreating the service after
     * it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.logInfo(TAG, "onStartCommand");
        startForegroundNotification();
        disposeAll();
        cancelHide();
        if (intent == null) {
            return START_NOT_STICKY;
        }
        threadKey = null;
        // The extras below overwrite the previous start's values. Missing extras fall back to -1,
        // false or null.
        chatHeight = intent.getIntExtra("height", -1);
        homePressed = intent.getBooleanExtra("home_pressed", false);
        active = intent.getBooleanExtra("active", false);
        thread = intent.getParcelableExtra("thread");
        fastReplies = intent.getStringArrayExtra("fast_replies");
        // Set when the service is started from the permission screen. It turns on SMS
        // notifications off the main thread.
        if (intent.getBooleanExtra("from_permission_activity", false)) {
            enableSmsNotificationsAsync();
        }
        // A ringtone with a uri is played once. A parse or play failure is only printed.
        Ringtone ringtone = intent.hasExtra("ringtone") ? intent.getParcelableExtra("ringtone") : null;
        if (ringtone != null && ringtone.getUri() != null) {
            try {
                Uri ringtoneUri = Uri.parse(ringtone.getUri());
                RingtoneManager.getRingtone(getApplicationContext(), ringtoneUri).play();
            } catch (Exception e) { e.printStackTrace(); }
        }
        // Only a thread whose first message is non-null shows a head. Otherwise the service stays
        // in the foreground with no overlay.
        if (thread != null && thread.getMessages() != null && thread.getMessages().size() > 0) {
            MessageModel message = thread.getMessages().get(0);
            if (message != null) {
                // Any message type other than 1 sets hasMediaMessage, which forces auto-hide.
                hasMediaMessage = message.getMessageType() != 1;
                try {
                    showChatHead();
                } catch (Throwable throwable) {
                    if (!active) {
                        ErrorReporter.logException(TAG, new Throwable("No permission for advanced notification"));
                    }
                    stopAndRemove();
                }
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.logInfo(TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    private void enableSmsNotificationsAsync() {
        // Runs the preference write through Utils.runAsync instead of on the calling thread.
        Utils.runAsync(this::enableSmsNotifications);
    }

    /**
     * Installs a fresh main-looper handler and registers a MessagesList layout callback. The hide
     * task is assigned only for a head that is not active, or for any head with media, because
     * isStandalone is false here. Each finished layout then restarts a 5000 ms timer, so the head
     * hides 5 s after the list last laid out. onTouch calls this method again, which cancels a
     * running timer until the next layout.
     */
    private void setupHandlers() {
        cancelHide();
        handler = new Handler(Looper.getMainLooper());
        if ((!active && !isStandalone()) || hasMediaMessage) {
            cancelHide();
            hideTask = (this::hideIfNeeded);
        }
        // Restart the hide timer every time the message list reports back.
        MessagesList.setCallback(new MessagesList.LayoutCallback() {
            @Override
            public void onLayoutFinished() {
                if (hideTask != null) {
                    cancelHide();
                    handler.postDelayed(hideTask, 5000);
                }
            }
        });
    }

    private void enableSmsNotifications() {
        SharedPreferenceManagerBase.getInstance(getApplicationContext()).setSmsNotificationsEnabled(true);
    }

    /**
     * Run by the hide timer. Unless the thread has media, it returns without hiding for a
     * standalone head or when threadKey is set. Otherwise it slides the head out and stops the
     * service.
     */
    private void hideIfNeeded() {
        if (isStandalone() && !hasMediaMessage) {
            return;
        }
        if (threadKey != null && !hasMediaMessage) {
            return;
        }
        animateOut();
    }

    /**
     * Starts the view one full height above its place and slides it down over 200 ms. A view that
     * is not yet measured has height 0 and simply appears. Failures are only printed.
     */
    private void animateIn() {
        try {
            floatingView.setTranslationY(floatingView.getHeight() * -1);
            floatingView.setAlpha(1f);
            floatingView.animate().translationY(0f).setDuration(200);
        } catch (Throwable throwable) { throwable.printStackTrace(); }
    }

    /**
     * Always false here, so the standalone checks in setupHandlers and hideIfNeeded never take
     * effect.
     */
    public boolean isStandalone() {
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // Returns MODE_NIGHT_YES for a dark chat head and MODE_NIGHT_NO for a light one,
    // following the notification mode setting (3 = by sunrise and sunset).
    private int resolveUiMode() {
        SharedPreferenceManagerBase sharedPrefs = SharedPreferenceManagerBase.getInstance(this);
        sharedPrefs.loadSunriseSunset();
        int nightMode = sharedPrefs.getNotificationMode();
        int mode = AppCompatDelegate.MODE_NIGHT_NO;
        // Follow-system, and any value not handled below, gives light, the same as NO.
        if (nightMode == AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM || nightMode == AppCompatDelegate.MODE_NIGHT_NO) {
            mode = AppCompatDelegate.MODE_NIGHT_NO;
        } else if (nightMode == AppCompatDelegate.MODE_NIGHT_YES) {
            mode = AppCompatDelegate.MODE_NIGHT_YES;
        } else if (nightMode == 3) {
            // Both SunTimes values are compared directly with System.currentTimeMillis. Example:
            // with sunrise at 06:00 and sunset at 18:00 of the same day, a time of 12:00 gives
            // light.
            long sunrise = SunTimes.getInstance(this).getSunrise(false);
            long sunset = SunTimes.getInstance(this).getSunset(false);
            long tonight = System.currentTimeMillis();
            mode = AppCompatDelegate.MODE_NIGHT_NO;
            // Before SunTimes.darkModeUntil only darkMode decides. Any case not matched below stays
            // light.
            if (tonight < SunTimes.darkModeUntil) {
                if (SunTimes.darkMode) {
                    mode = AppCompatDelegate.MODE_NIGHT_YES;
                } else {
                    mode = AppCompatDelegate.MODE_NIGHT_NO;
                }
            } else if (tonight >= sunrise && tonight < sunset) {
                mode = AppCompatDelegate.MODE_NIGHT_NO;
            } else if (tonight < sunrise && tonight >= sunset) {
                mode = AppCompatDelegate.MODE_NIGHT_YES;
            }
        }
        return mode;
    }

    // Merges the thread's preference with the common one and fills missing colors with defaults.
    public ChatPreference loadChatPreference(long threadId) {
        SharedPreferenceManagerBase manager = SharedPreferenceManagerBase.getInstance(this);
        // With no manager, or no stored preference at all, the result is null and the head is
        // bound without a preference.
        if (manager == null) return null;

        Gson gson = new Gson();

        // Thread preferences are stored under the decimal thread id and the shared one under
        // "common". An id of -1 skips the thread lookup.
        ChatPreference chatPreference = threadId != -1 ? manager.getChatPreference(gson, threadId + "") : null;
        ChatPreference defaultPreference = manager.getChatPreference(gson, "common");

        if (chatPreference == null) {
            if (defaultPreference == null) {
                return null;
            }
            chatPreference = defaultPreference;
        } else {
            // Copies each null field from the common preference, so a thread preference overrides
            // only what it sets.
            if (defaultPreference != null) {
                if (chatPreference.getUri() == null) {
                    chatPreference.setUri(defaultPreference.getUri());
                }
                if (chatPreference.getPrimaryColor() == null) {
                    chatPreference.setPrimaryColor(defaultPreference.getPrimaryColor());
                }
                if (chatPreference.getThemeColor() == null) {
                    chatPreference.setThemeColor(defaultPreference.getThemeColor());
                }
                if (chatPreference.getSentBubbleColor() == null) {
                    chatPreference.setSentColor(defaultPreference.getSentBubbleColor());
                }
                if (chatPreference.getReceivedBubbleColor() == null) {
                    chatPreference.setReceivedColor(defaultPreference.getReceivedBubbleColor());
                }
            }
        }

        // Any field still null takes the common value, or a resource color when that value is null
        // or blank. Example: thread 42 sets only a primary color and common is absent; the theme
        // and bubble colors then come from the resource defaults through colorToHex.
        if (chatPreference.getPrimaryColor() == null) {
            String color = defaultPreference != null ? defaultPreference.getPrimaryColor() : null;
            chatPreference.setPrimaryColor(Utils.isNullOrBlank(color) ? colorToHex(R.color.primary) : color);
        }
        if (chatPreference.getThemeColor() == null) {
            String color = defaultPreference != null ? defaultPreference.getThemeColor() : null;
            chatPreference.setThemeColor(Utils.isNullOrBlank(color) ? colorToHex(com.prirara.chat.sms.R.color.chat_light_bg) : color);
        }
        if (chatPreference.getSentBubbleColor() == null) {
            String color = defaultPreference != null ? defaultPreference.getSentBubbleColor() : null;
            chatPreference.setSentColor(Utils.isNullOrBlank(color) ? colorToHex(com.prirara.chat.sms.R.color.received_message_bg_dark) : color);
        }
        if (chatPreference.getReceivedBubbleColor() == null) {
            String color = defaultPreference != null ? defaultPreference.getReceivedBubbleColor() : null;
            chatPreference.setReceivedColor(Utils.isNullOrBlank(color) ? colorToHex(com.prirara.chat.sms.R.color.received_message_bg_light) : color);
        }
        return chatPreference;
    }

    /**
     * Drops the alpha byte and prints six lowercase hex digits. Example: 0xFF3F51B5 becomes
     * "#3f51b5".
     */
    private String colorToHex(int colorId) {
        return String.format("#%06x", 0xffffff & ContextCompat.getColor(this, colorId));
    }

    /**
     * Callbacks from ChatFloatingView that act on the service's state. Collapse marks the head
     * active, touch re-arms the hide handling, dismiss slides the head out, and hide may start the
     * MIUI permission check.
     */
    class ChatHeadListener implements ChatFloatingView.DismissListener {

        /**
         * Ignores its argument, clears the Mdibp flag in shared preferences and always returns
         * true.
         */
        private Boolean resetMdibp(Boolean adjusted) {
            SharedPreferenceManagerBase.getInstance(FloatingChatService.this).setMdibp(false);
            return true;
        }

        /**
         * Serves as the BiConsumer for both success and error of the delayed check. Either outcome
         * posts the permission notification, removes the overlay and stops the service.
         */
        private void showPermissionError(Boolean disabled, Throwable throwable) {
            Intent intent = PermissionActivity.newIntent(getApplicationContext());
            Utils.showNotification(getApplicationContext(), intent,
                    2337,
                    getString(R.string.additional_permission_needed),
                    getString(R.string.tap_grant_permissions),
                    getString(2131887368));
            try {
                windowManager.removeViewImmediate(container);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            stopAndRemove();
        }

        @Override
        public void onHide() {
            if (Utils.isMiuiVersionAtLeast28()) {
                // Runs only where Utils.isMiuiVersionAtLeast28 holds. After 2 seconds on the
                // single scheduler the flag is reset, and the notification and shutdown follow on
                // the main thread. The subscription is kept in tileDisposable so disposeAll can
                // cancel it.
                tileDisposable = Single.just(true)
                        .delay(2, TimeUnit.SECONDS)
                        .map(this::resetMdibp)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.single())
                        .subscribe(this::showPermissionError);
            }
        }

        @Override
        public void onCollapse() {
            // From now on, inflateChatView skips the fade-in and hide handling, and a failed
            // window add goes unreported.
            active = true;
        }

        @Override
        public void onTouch() {
            // Re-registers the layout callback and cancels the pending hide until the list lays
            // out again.
            setupHandlers();
        }

        @Override
        public void onDismiss() {
            animateOut();
        }
    }
}
