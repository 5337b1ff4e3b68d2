/*
 * Shared base for the app's screens. It picks a light, dark or scheduled theme mode from stored
 * preferences, applies theme and system-bar colours, and hosts common dialogs for permissions,
 * privacy consent, bug reports, notification settings and the night-mode schedule. onCreate loads
 * colour preferences, applies the saved locale and resolves the theme before super.onCreate and
 * initViews. It marks the activity created only at the end, so theme changes during setup adjust
 * day/night in place instead of restarting. The dialog field holds one tracked dialog, and every
 * method here that assigns it first dismisses one that is showing. Work posted through
 * runOnUiThread2 while the activity is stopped waits in pendingRunnables until onStart, and
 * restarts travel back to the caller as result code 1000.
 */
package com.prirara.chat.sms.presentation.core;

import app.messaging.DataMigrator;
import app.messaging.SharedPreferenceManager;
import app.messaging.SharedPreferenceManagerBase;

import app.device.AppContextProvider;

import app.analytics.Navigator;

import analytics.BgrAnalytics;

import app.core.BadgeManager;
import app.core.DisplayUtils;
import app.core.SmsNotificationManager;
import app.core.StyledDialog;
import app.core.SunTimes;
import app.core.TimeChangeReceiver;
import app.core.Utils;

import app.ads.CombinedPresenter;
import app.ads.ExtendedPresenter;
import app.ads.MenuAdapter;
import controls.ScheduleToggleListener;
import app.ads.TimePickerClickListener;

import app.di.ActivityInjector;
import app.di.AppComponent;

import app.inject.Providers;

import permissions.PermissionHelper;

import io.reactivex.Completable;

import app.time.DateFormatter;

import com.github.angads25.toggle.widget.ToggleableView;

import theme.ThemeHelper;

import app.utils.Logger;
import utils.ThemeUtils;

import ui.systembars.SystemBarsHelper;

import event.AppEvent;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.role.RoleManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;

import butterknife.BindView;

import com.github.angads25.toggle.widget.LabeledSwitch;
import com.google.gson.Gson;
import com.instabug.bug.BugReporting;
import com.prirara.chat.sms.AndroidApplication;
import com.prirara.chat.sms.AndroidApplicationBase;
import com.prirara.chat.sms.R;
import com.prirara.chat.sms.domain.entities.ChatPreference;
import com.prirara.chat.sms.domain.entities.models.InAppSubModel;
import com.prirara.chat.sms.domain.entities.models.LocationModel;
import com.prirara.chat.sms.domain.services.EmojiPredictDownloadService;
import com.prirara.chat.sms.presentation.chat.floatingactivity.ChatFloatingActivity;
import com.prirara.chat.sms.presentation.chat.mainactivity.ChatActivity;
import com.prirara.chat.sms.presentation.chatpreference.ChatPreferencesActivity;
import com.prirara.chat.sms.presentation.contacts.ContactsActivity;
import com.prirara.chat.sms.presentation.manage_storage.ManageStorageActivity;
import com.prirara.chat.sms.presentation.messenger.MessengerActivity;
import com.prirara.chat.sms.presentation.messenger.MessengerActivityBase;
import com.prirara.chat.sms.presentation.settings.SettingsActivity;
import com.picker.gallery.view.PickerActivity;

import io.alterac.blurkit.BlurLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public abstract class BaseActivityBase extends AppCompatActivity implements BaseActivityView {

    /**
     * Static, so it is shared by every instance in the process; the first onCreate clears it and
     * starts colour preloading only once.
     */
    public static boolean firstLaunch = true;
    /**
     * Last known default-SMS state, shared by all screens; confirmAction overwrites it, a 1012
     * result with RESULT_OK sets it, and resetDefaultSmsFlag can only set it back to true.
     */
    public static boolean defaultSmsHandler = true;
    /**
     * Process-wide flag written by setDarkModeOverride and read back by isNightModeOverride.
     */
    private static boolean nightModeOverride = false;
    /**
     * Bound by ButterKnife in subclasses; code here checks it for null before changing its
     * background.
     */
    @BindView(R.id.content)
    protected View mContentView;
    @BindView(R.id.toolbar)
    protected Toolbar mToolbar;
    private final static String BASE_TAG = "BaseActivityBase";
    /**
     * -1 means no conversation; mergePreference reads a per-conversation preference only for other
     * values, and openUri passes it to the navigator.
     */
    public long conversationId = -1;
    protected LocationModel location;
    protected Navigator navigator;
    protected boolean restartingActivity;
    /**
     * Holds the relaunch intent when a MessengerActivity restarts itself through restartActivity,
     * just before it calls finish.
     */
    protected Intent pendingIntent;
    /**
     * Set when a restart is asked for before onCreate has finished with showProgress true;
     * runResumeTasks consumes it and recreates 100 ms later.
     */
    private boolean recreatePending;
    /**
     * 0 means no custom accent; getAccentColor then falls back to the accent_color resource.
     */
    protected int primaryColor = 0;
    /**
     * Becomes true at the end of onCreate; applyThemeChange restarts the activity only when it is
     * true, otherwise it just reapplies day/night.
     */
    protected boolean created;
    protected PermissionHelper permissionHelper;
    /**
     * Actions runOnUiThread2 held back while stopped; onStart posts them in insertion order and
     * empties the list.
     */
    protected ArrayList<Runnable> pendingRunnables = new ArrayList<>();
    protected boolean isFullscreen;
    protected boolean isTranslucent;
    protected boolean isStopped;
    protected MenuAdapter menuAdapter;
    protected PopupWindow popupMenu;
    private boolean automaticNightOff;
    private boolean manualNightOff;
    private boolean pickingTime;
    /**
     * Starting top margin of the privacy hint animation, computed in positionPopupAnchor once the
     * privacy dialog is shown.
     */
    private int popupOffset = 0;
    /**
     * The single tracked dialog shared by all dialog methods; a new dialog replaces it after the
     * old one is dismissed.
     */
    public AlertDialog dialog;
    /**
     * Guards loadPreferences so colours load once per resume cycle; onPause clears it so the next
     * resume reloads them.
     */
    private boolean prefsLoaded;
    /**
     * Exists only while the theme mode is 3: created and registered by initThemeScheduler,
     * unregistered and nulled by releaseThemeScheduler.
     */
    private TimeChangeReceiver themeScheduler;
    /**
     * Set from the schedule dialog's radio button and switch when a time link is tapped;
     * dismissDialog uses it instead of the presenter value when it is not DEFAULT.
     */
    private NightModeOption nightModeOption = NightModeOption.DEFAULT;
    private boolean statusBarDark;
    /**
     * Pending schedule times in epoch milliseconds picked in the time dialog, 0 meaning none;
     * saveTimeSchedule writes them to preferences, and save, reset and dismiss clear them.
     */
    private long scheduleStart;
    private long scheduleEnd;
    /**
     * Created lazily on the main looper by runDelayed or runOnIdle; cancelScheduled can only
     * remove callbacks posted through it.
     */
    private Handler handler = null;
    private boolean darkModeActive = false;
    /**
     * -1 until read from preferences; saveTimeSchedule and initThemeFromPrefs set it, and
     * computePopupWidth and initThemeScheduler act on the value 3.
     */
    private int themeMode = -1;
    private boolean resultOk;
    /**
     * 0 means no custom colour; getCount then reports primary_color instead.
     */
    protected int themeColor = 0x00000000;
    public boolean chatThemeOverride;
    int toolbarColor = 0;
    /**
     * Last colour passed to applyThemeColor; computeToolbarColor uses it as the bar colour
     * whenever dark mode is not active.
     */
    int baseColor = Color.WHITE;
    /**
     * True after the first onPause; runResumeTasks reloads preferences only then, because the
     * first resume follows an onCreate that already loaded them.
     */
    private boolean resumedFromPause;

    /**
     * UI mode code 1 counts as light and code 2 (isDarkTheme) as dark; any other code makes both
     * checks false.
     */
    public static boolean isLightTheme(Context context) {
        return DisplayUtils.getUiMode(context) == 1;
    }

    /**
     * Animator update callback: each frame writes the animated int into the top margin, and
     * requestLayout makes the new margin take effect.
     */
    private static void applyTopMargin(RelativeLayout.LayoutParams lp, View blurLayout, ValueAnimator valueAnimator) {
        int animatedValue = (int)valueAnimator.getAnimatedValue();
        lp.topMargin = animatedValue;
        blurLayout.requestLayout();
    }

    /**
     * Opens the system settings page of the fixed advanced notification channel; used by the
     * popup-notification dialog in showMessage.
     */
    private void openChannelSettings(DialogInterface dialog, int which) {
        startActivity(new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName())
                .putExtra(Settings.EXTRA_CHANNEL_ID, "com.prirara.chat.sms.notification.advanced"));
    }

    /**
     * Builds a new adapter on every call. Items are filled only when getPurchaseStatus returns
     * non-null, and the base version returns null, so a subclass must override it for the menu to
     * get entries.
     */
    private void populateMenu(ListView menuList, Menu menu, int screenWidth) {
        menuAdapter = new MenuAdapter(this, getPresenter(), menu, screenWidth);
        if (getPurchaseStatus() != null) {
            menuAdapter.setPurchaseStatus(getPurchaseStatus());
            menuAdapter.populateMenu();
            Logger.logDebug("BaseActivityBase", "populateMenu 1");
        }
        menuList.setAdapter(menuAdapter);
    }

    private void reapplyTheme() {
        applyThemeChange();
    }

    /**
     * Only ever raises the flag; if the app is still not the default SMS app, defaultSmsHandler
     * keeps whatever value it had.
     */
    private void resetDefaultSmsFlag() {
        if (isDefaultSmsApp()) {
            defaultSmsHandler = true;
        }
    }

    /**
     * Opened through setVisibility2. OK hands the help action id to an ExtendedPresenter, and
     * Cancel redraws the menu adapter, which must already exist.
     */
    protected void showPermissionDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new StyledDialog.Builder(this)
                .setPendingLevel(getCount())
                .setTitle(R.string.label_privacy_button)
                .setMessage(R.string.msg_app_permissions)
                .setPositiveButton(R.string.action_okay, (dialog, which) -> requestDefaultSmsRole(dialog, which))
                .setNegativeButton(R.string.action_cancel, (dialog, which) -> refreshMenuAdapter(dialog, which))
                .show();
    }

    private void preloadThemeColors() {
        ThemeUtils.preloadColors(this);
    }

    private void initFeatureFlags() {
        BadgeManager.refreshBadges(this);
    }

    private void downloadEmojiModel() {
        EmojiPredictDownloadService.scheduleDownloadIfNeeded(getApplicationContext());
    }

    /**
     * Runs 100 ms after onResume, on whatever thread the timer's scheduler uses, so UI work is
     * posted to the main looper or through runOnUiThread.
     */
    private void runResumeTasks() {
        // Consumes a restart that was requested before onCreate finished, clearing the flag first
        // so it fires once.
        if (recreatePending) {
            recreatePending = false;
            new Handler(Looper.getMainLooper()).postDelayed(this::recreateActivity, 100);
        }
        // Badge refresh waits 500 ms after the resume tasks start.
        new Handler(Looper.getMainLooper()).postDelayed(() -> initFeatureFlags(), 500);
        // Clearing the background flag before the rest means only the first screen to resume after
        // backgrounding sends the app-opened analytics and the foreground event.
        if (AndroidApplicationBase.isInBackground()) {
            AndroidApplicationBase.setInBackground(false);
            AndroidApplicationBase.releasePhoneListener(getApplicationContext());
            BgrAnalytics.flushPendingEvents(getApplicationContext());
            Utils.sendAnalyticsAsync(this,"App opened",new JSONObject());

            // ManageStorageActivity resumes without posting the foreground event.
            if (!(BaseActivityBase.this instanceof ManageStorageActivity))
                Utils.postStatusEvent(new AppEvent(null, AppEvent.AppEventType.APP_BROUGHT_TO_FOREGROUND));
        }
        // Skipped on the first resume because onCreate already loaded preferences; after a pause
        // prefsLoaded is false, so this reloads them.
        if (resumedFromPause) {
            runOnUiThread(this::loadPreferences);
        }
        runOnUiThread(() -> {
            downloadEmojiModel();
        });
    }

    /**
     * Permission callback: a denial does nothing. Images and videos share the picker and request
     * code 1005; VIDEO_FIRST and IMAGES_LIMIT select the mode.
     */
    private void openImagePicker(int imagesLimit, boolean isGranted) {
        if (isGranted) {
            Intent intent = new Intent(getApplicationContext(), PickerActivity.class);
            intent.putExtra("REQUEST_RESULT_CODE",1005);
            intent.putExtra("VIDEO_FIRST",false);
            intent.putExtra("IMAGES_LIMIT",imagesLimit);
            startActivityForResult(intent, 1005);
        }
    }

    /**
     * Static, so it can style any window; navigation is marked translucent while settings or the
     * in-app browser is open, and the bar colour is then set explicitly.
     */
    public static void applySystemBarTheme(Window window, boolean darkTheme, int barColor, boolean isDefaultSmsApp) {
        boolean settingsOpen = SettingsActivity.isOpen();
        boolean browserOpen = AndroidApplication.isBrowserOpen();
        SystemBarsHelper.setTranslucentNavigation(window, darkTheme, settingsOpen || browserOpen, isDefaultSmsApp);
        window.setNavigationBarColor(barColor);
    }

    private void openVideoPicker(boolean isGranted) {
        if (isGranted) {
            Intent intent = new Intent(getApplicationContext(), PickerActivity.class);
            intent.putExtra("REQUEST_RESULT_CODE",1005);
            intent.putExtra("VIDEO_FIRST",true);
            startActivityForResult(intent, 1005);
        }
    }

    /**
     * Supplies a constant false as the condition that sendAdditionalLogs hands to pollUntil.
     */
    private static Boolean getFalseValue() {
        return false;
    }

    /**
     * Opens the bug reporter and tells BlurLayout that a report screen is active.
     */
    private static void showInstabugReport() {
        BugReporting.show(0, 8);
        BlurLayout.setInstabugActive(true);
    }

    /**
     * Writes the extra log text to additional_logs.txt only when it is non-null and non-empty; the
     * reporter step is still handed to pollUntil either way.
     */
    private static void sendAdditionalLogs(String s) {
        if (!TextUtils.isEmpty(s)) {
            byte[] bytes = s.getBytes();
            AppContextProvider.writeBytesToFile(bytes, "additional_logs.txt");
        }
        Utils.pollUntil(BaseActivityBase :: getFalseValue,
                BaseActivityBase :: showInstabugReport,
                300);
    }

    /**
     * Shows the hint view and slides its top margin from popupOffset down by half of 67 dp. Each
     * run lasts 500 ms and repeat count 3 gives four runs, about 2 s, before onAnimationEnd hides
     * it again. Example at density 2: 67 dp is 134 px, half is 67, so a popupOffset of 399
     * animates to 466.
     */
    private void animateHideView(View blurLayout) {
        if (blurLayout != null) {
            blurLayout.setVisibility(View.VISIBLE);
            final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)blurLayout.getLayoutParams();
            ValueAnimator valueAnimator = ValueAnimator.ofInt(popupOffset, popupOffset+((int)Utils.dpToPx(this,67)/2));
            valueAnimator.addUpdateListener(valueAnimator1 -> applyTopMargin(lp, blurLayout, valueAnimator1));
            valueAnimator.addListener(new ValueAnimator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    blurLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            valueAnimator.setDuration(500);
            valueAnimator.setRepeatCount(3);
            valueAnimator.start();
        }
    }

    private void populateMenuLater(ListView lv, Menu menu, int menuSize) {
        populateMenu(lv, menu, menuSize);
    }

    /**
     * applyDayNight runs first so the window reflects the current mode. SettingsActivity keeps its
     * own bar, and messenger and chat screens colour their bars themselves, so only other screens
     * get the theme colour or primary_color.
     */
    private void applyStatusBarColor() {
        this.getDelegate().applyDayNight();
        if (this instanceof SettingsActivity) return;
        int color = getCount();
        if (color==0) color = ContextCompat.getColor(this, R.color.primary_color);
        if (!(this instanceof MessengerActivity) && !(this instanceof ChatActivity) &&
                !(this instanceof ChatFloatingActivity)) {
            getWindow().setStatusBarColor(color);
        }
    }

    /**
     * Switches ThemeHelper to night only if it is not already there, preloading a WebView first
     * and fading the transition; the status bar colour is refreshed in every case.
     */
    private void applyDarkModeTheme() {
        setDarkModeActive(true);
        // theme modes: 1 day, 2 night
        if (ThemeHelper.getThemeMode() != 2) {
            preloadWebView();
            ThemeHelper.setThemeMode(2);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        applyStatusBarColor();
        Logger.logInfo("DEBUGGER 2","applyDarkMode");
    }

    /**
     * Positive button of the permission dialog; it acts only when the presenter is an
     * ExtendedPresenter, passing the help action id as the status.
     */
    private void requestDefaultSmsRole(DialogInterface dialog, int which) {
        if (getPresenter() instanceof ExtendedPresenter) {
            ((ExtendedPresenter) getPresenter()).setStatus(R.id.action_help_and_feedback);
        }
    }

    /**
     * Negative button of the permission dialog; menuAdapter must have been built by an earlier
     * popup menu.
     */
    private void refreshMenuAdapter(DialogInterface dialog, int which) {
        menuAdapter.notifyDataSetChanged();
    }

    /**
     * Target of the clickable bug-report phrase in the crash dialog: closes the dialog, then
     * starts the presenter.
     */
    private void dismissDialogAndAct() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        getPresenter().start();
    }

    /**
     * Debounce: the stored stamp is replaced with now before the check, so a call within 300 ms of
     * the previous one returns early. Example: last stamp 10,000, now 10,200, gap 200, nothing
     * applied. The stamp still moves forward, so calls spaced under 300 ms apart keep being
     * skipped.
     */
    private void applyLightMode() {
        long currentTime = AndroidApplicationBase.getAppStartTime();
        long time = System.currentTimeMillis();
        AndroidApplicationBase.setAppStartTime(time);
        if ((time-currentTime) < 300) return;
        setDarkModeActive(false);
        // A custom colour that isDarkColor reports as not dark puts ThemeHelper in mode 2 even
        // though darkModeActive is false; applyThemeChange and onBackPressed use the same mapping.
        if (themeColor!=0 && !ThemeUtils.isDarkColor(themeColor)) {
            if (ThemeHelper.getThemeMode() != 2) {
                preloadWebView();
                ThemeHelper.setThemeMode(2);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
            applyStatusBarColor();
        } else {
            if (ThemeHelper.getThemeMode() != 1) {
                ThemeHelper.setThemeMode(1);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
            applyStatusBarColor();
        }
        Logger.logInfo("DEBUGGER 2","applyLightMode");
    }

    /**
     * When the first radio button is checked, the mode is 2 with the switch on and 1 with it off.
     * Otherwise pending times are written as sunrise and sunset overrides, each replaced by 0 when
     * its flag is set, and the mode becomes 3. In all cases the mode reaches the presenter,
     * pending state is cleared, the scheduler re-reads its times, the dialog closes and
     * onThemeChanged runs.
     */
    private void saveTimeSchedule(RadioButton autoButton, LabeledSwitch scheduleSwitch, boolean defaultTime, boolean autoTime, CombinedPresenter nightModePresenter, View view) {
        int mode;
        if (autoButton.isChecked()) {
            mode = scheduleSwitch.isOn() ? 2 : 1;
        } else {
            // A zero pending time leaves that override untouched; only times picked in this dialog
            // session are written.
            if (scheduleStart != 0 || scheduleEnd != 0) {
                if (scheduleStart != 0) {
                    if (defaultTime) {
                        getPrefManager().setSunrise(0);
                        SunTimes.sunriseOverride = 0;
                    } else {
                        getPrefManager().setSunrise(scheduleStart);
                        SunTimes.sunriseOverride = scheduleStart;
                    }
                }
                if (scheduleEnd != 0) {
                    if (autoTime) {
                        getPrefManager().setSunset(0);
                        SunTimes.sunsetOverride = 0;
                    } else {
                        getPrefManager().setSunset(scheduleEnd);
                        SunTimes.sunsetOverride = scheduleEnd;
                    }
                }
            }
            // 3: follow the schedule
            mode = 3;
        }
        themeMode = mode;
        nightModePresenter.setValue(mode);
        scheduleStart = 0;
        scheduleEnd = 0;
        nightModeOption = NightModeOption.DEFAULT;
        if (themeScheduler != null) {
            themeScheduler.refresh();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        onThemeChanged();
    }

    /**
     * Reset button: drops pending picks without touching stored preferences and closes the dialog.
     */
    private void resetScheduleChoice(View view) {
        scheduleStart = 0;
        scheduleEnd = 0;
        nightModeOption = NightModeOption.DEFAULT;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Dismiss listener of the schedule dialog, so any way of closing it discards pending picks and
     * the remembered radio/switch choice.
     */
    private void resetScheduleOnDismiss(DialogInterface dialog) {
        scheduleStart = 0;
        scheduleEnd = 0;
        nightModeOption = NightModeOption.DEFAULT;
    }

    /**
     * Label taps check the matching radio button, so the text acts as part of the button.
     */
    private static void checkRadioButton(RadioButton radioButton, View v) {
        radioButton.setChecked(true);
    }
    private static void selectRadioButton(RadioButton radioButton, View v){
        radioButton.setChecked(true);
    }
    /**
     * Flipping the box fires its checked listener, which recolours the confirm button just like a
     * direct tap.
     */
    private static void toggleCheckBox(CheckBox checkBox, View view1){
        checkBox.setChecked(!checkBox.isChecked());
    }
    /**
     * Runs from the show listener because measured heights and getTop read 0 until the layout
     * exists. The background view's height is the title, header and text heights plus the checkbox
     * wrapper plus 84 dp. Example at density 2: half of 47 dp is 47 px, so a 300 px wide checkbox
     * gives leftMargin 150 - 47 = 103; a checkbox top of 600 gives popupOffset 600 - 134 * 3 / 2 =
     * 399.
     */
    private void positionPopupAnchor(View popupView, CheckBox checkBox, View blurLayout, DialogInterface dialogInterface){
        int height = popupView.findViewById(R.id.privacy_title).getMeasuredHeight();
        height += popupView.findViewById(R.id.privacy_header).getMeasuredHeight();
        height += popupView.findViewById(R.id.privacy_text).getMeasuredHeight();
        int nodeHeight = checkBox.getTop();
        int allowLocationHeight = popupView.findViewById(R.id.privacy_check_wrapper).getMeasuredHeight();
        int pickerHeight = (int) (height + allowLocationHeight + Utils.dpToPx(this, 84));

        int centerX = checkBox.getMeasuredWidth() / 2;
        int offset = centerX - ((int) (Utils.dpToPx(this, 47) / 2f));
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) blurLayout.getLayoutParams();
        lp.leftMargin = offset;
        popupOffset = nodeHeight - ((int) Utils.dpToPx(this, 67)*3/2);
        blurLayout.requestLayout();

        View picker = popupView.findViewById(R.id.menu_background_view);
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                pickerHeight
        );
        picker.setLayoutParams(lp2);
    }
    private void onBugReportConfirm(DialogInterface dialog, int which) {
        composeBugReportEmail();
    }
    /**
     * Reads the button from the dialog field because AlertDialog buttons exist only once the
     * dialog is shown.
     */
    private void styleNegativeButton(DialogInterface dialogInterface) {
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.GRAY);
    }
    /**
     * Tapping the label clicks the switch, so its toggle listener runs as for a direct tap.
     */
    private static void performSwitchClick(LabeledSwitch scheduleSwitch, View v) {
        scheduleSwitch.performClick();
    }
    /**
     * Unregisters the receiver and drops it, so the next ensureThemeScheduler builds a new one.
     */
    private void releaseThemeScheduler() {
        if (themeScheduler != null) {
            themeScheduler.unregister(this);
            themeScheduler = null;
        }
    }
    /**
     * Toggle handler reached through applyScheduleToggle. When on, the label turns accent-coloured
     * and the picker jumps to the saved time; when off, the label and its first icon span turn
     * grey. The state is then recorded in manualNightOff for the start picker or automaticNightOff
     * for the end picker.
     */
    private void updateScheduleLabel(TextView label, boolean selectingStart,
                                        TimePicker picker,
                                        int[] currentTime,
                                        ToggleableView toggleList,
                                        boolean checked) {
        if (checked) {
            label.setTextColor(getAccentColor());
            label.setText(Utils.createIconSpans(this,
                    getString(selectingStart?R.string.label_start_of_day_mode:R.string.label_end_of_day_mode),
                    label.getTextSize(),
                    new String[]{selectingStart?"☾":"☀"},
                    new int[]{selectingStart?R.drawable.ic_night_mode:R.drawable.ic_light_mode},
                    new int[]{getAccentColor()}));
            // pickingTime makes syncToggleWithTime ignore the hour change. The minute change that
            // follows does reach it, but both parts then match currentTime, so the switch stays
            // on.
            pickingTime = true;
            picker.setHour(currentTime[0]);
            pickingTime = false;
            picker.setMinute(currentTime[1]);
        } else {
            label.setTextColor(ContextCompat.getColor(this,
                    R.color.letter_tile_color));
            label.setText(Utils.createIconSpans(this,
                    getString(selectingStart?R.string.label_start_of_day_mode:R.string.label_end_of_day_mode),
                    label.getTextSize(),
                    new String[]{selectingStart?"☾":"☀"},
                    new int[]{selectingStart?R.drawable.ic_night_mode:R.drawable.ic_light_mode},
                    new int[]{ContextCompat.getColor(this,
                            R.color.letter_tile_color)}));

            // If the label has no ImageSpan, indexing spans[0] throws and the grey tint is
            // skipped.
            try {
                Spannable spannable = (Spannable) label.getText();
                ImageSpan[] spans = spannable.getSpans(0,spannable.length(), ImageSpan.class);
                Drawable drawable = spans[0].getDrawable();
                drawable.mutate();
                DrawableCompat.setTint(drawable, Color.GRAY);
            } catch (Exception e) {}
        }

        if (selectingStart) {
            manualNightOff = checked;
        } else {
            automaticNightOff = checked;
        }
    }
    /**
     * Built once; its callback reapplies the theme whenever the receiver fires.
     */
    private void ensureThemeScheduler() {
        if (themeScheduler == null) {
            themeScheduler = new TimeChangeReceiver(SunTimes.getInstance(this), () -> {
                reapplyTheme();
            });
        }
    }
    /**
     * Keeps the switch on exactly when the picker shows the saved time. performClick is used so
     * the toggle listener also recolours the label. Example: saved 19:30, user scrolls to 19:31,
     * the switch is on, so it is clicked off.
     */
    private void syncToggleWithTime(int[] currentTime, LabeledSwitch sch, TimePicker picker, int hour,int min) {
        if (pickingTime) return;
        if (hour == currentTime[0] && min == currentTime[1]) {
            if (!sch.isOn()) {
                sch.performClick();
            }
        } else {
            if (sch.isOn()) {
                sch.performClick();
            }
        }
    }
    /**
     * Next-button handler reached through handleTimeSet. A pick whose hour and minute equal
     * timeToShow is rejected with a message and the dialog stays open. Otherwise the time is built
     * on today's date with seconds zeroed and compared with scheduled.
     */
    private void onScheduleTimeSet(TimePicker timePicker,
                                      long timeToShow,
                                      boolean selectingStart,
                                      long scheduled,
                                      boolean autoNight,
                                      View v) {
        Calendar calendar = Calendar.getInstance();
        int newHour = timePicker.getHour();
        int newMinute = timePicker.getMinute();

        Calendar timeCal = Calendar.getInstance();
        timeCal.setTimeInMillis(timeToShow);
        if (newHour == timeCal.get(Calendar.HOUR_OF_DAY) &&
                newMinute == timeCal.get(Calendar.MINUTE)) {
            Utils.showMessage(this,R.string.error_start_and_end_time_cant_be_same);
        } else {
            calendar.set(Calendar.HOUR_OF_DAY, newHour);
            calendar.set(Calendar.MINUTE, newMinute);
            calendar.set(Calendar.SECOND, 0);

            // Start step: the pick is kept only as pending state, in scheduleEnd when autoNight is
            // set and in scheduleStart otherwise, and the schedule dialog is reopened. The time
            // links in that dialog always pass autoNight as true.
            if (selectingStart) {
                if (scheduled!=calendar.getTimeInMillis()) {
                    if (!autoNight) {
                        scheduleStart = calendar.getTimeInMillis();
                    } else {
                        scheduleEnd = calendar.getTimeInMillis();
                    }
                }
                dismissDialog();
            } else {
                if (calendar.getTimeInMillis()!=scheduled) {
                    if (autoNight) {
                        if (manualNightOff) {
                            getPrefManager().setSunset(0);
                            SunTimes.sunsetOverride = 0;
                        } else {
                            getPrefManager().setSunset(calendar.getTimeInMillis());
                            SunTimes.sunsetOverride = calendar.getTimeInMillis();
                        }
                    } else {
                        if (automaticNightOff) {
                            getPrefManager().setSunrise(0);
                            SunTimes.sunriseOverride = 0;
                        } else {
                            getPrefManager().setSunrise(calendar.getTimeInMillis());
                            SunTimes.sunriseOverride = calendar.getTimeInMillis();
                        }
                    }
                    if (themeScheduler != null) {
                        themeScheduler.refresh();
                    }
                    applyThemeChange();
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }
    }
    /**
     * Reset-button handler of the time picker: stores the picked time as the sunrise preference
     * only, without touching SunTimes. Callers pass autoNight as the flag, so links from the
     * schedule dialog reopen it, while other callers just close and refresh the menu.
     */
    private void onScheduleSaved(TimePicker timePicker, boolean selectingStart, View view) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
        calendar.set(Calendar.MINUTE, timePicker.getMinute());
        getPrefManager().setSunrise(calendar.getTimeInMillis());
        if (selectingStart) {
            dismissDialog();
        } else {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (menuAdapter != null) {
                menuAdapter.notifyDataSetChanged();
            }
        }
    }

    // Entry points for the schedule listeners
    public static void handleTimeSet(BaseActivityBase activity, TimePicker timePicker, long timeToShow,
                                         boolean selectingStart, long scheduled, boolean autoNight, View v) {
        // Static forwarders let listener classes in other packages reach the private handlers.
        activity.onScheduleTimeSet(timePicker, timeToShow, selectingStart, scheduled, autoNight, v);
    }

    public static void applyScheduleToggle(BaseActivityBase activity, TextView label, boolean selectingStart,
                                           TimePicker picker, int[] currentTime, ToggleableView toggleList,
                                           boolean checked) {
        activity.updateScheduleLabel(label, selectingStart, picker, currentTime, toggleList, checked);
    }

    /**
     * Reopens the schedule dialog only when autoNight is set and the closed dialog is still the
     * one held in dialog, meaning no other dialog has replaced it.
     */
    private void onScheduleDismiss(boolean autoNight, DialogInterface dialogInterface) {
        if (autoNight && dialogInterface == dialog) {
            dismissDialog();
        }
    }
    /**
     * Fixed toolbar colour that computeToolbarColor uses for the messenger's custom theme when the
     * UI mode is not light.
     */
    private int loadToolbarColorOfNight() {
        return ContextCompat.getColor(this, R.color.color_primary_dark);
    }
    /**
     * Builds a mailto chooser whose body is the localized prompt, six blank lines, then model, app
     * version and SDK level. The version line is left out when the package lookup fails or gives
     * no name. When no app can handle it, a message is shown, and failures of that message are
     * ignored too.
     */
    private void composeBugReportEmail() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        String appName = Utils.getAppName();
        String model = android.os.Build.MODEL;
        if (model == null) {
            model = "";
        }
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        int sdkVersion = Build.VERSION.SDK_INT;

        String subject = appName + " Bug Report";
        String messageFormatStr = getString(R.string.msg_send_bug_report);
        String message = messageFormatStr +
                "\n\n\n\n\n\n" +
                "Device Model: " + model +
                "\n" +
                ((version == null || version.isEmpty()) ? "" : (appName + " Version: " + version)) +
                "\n" +
                "Android Version: " + sdkVersion;

        Uri uri = Uri.fromParts("mailto", "", null);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@messages.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        try {
            startActivity(Intent.createChooser(intent, getString(R.string.label_send_bug_report)));
        } catch (ActivityNotFoundException e) {
            try {
                Utils.showMessage(this, R.string.msg_no_email_apps);
            } catch (Exception ignored) {}
        }
    }

    public static void setDarkModeOverride(boolean darkMode) {
        nightModeOverride = darkMode;
    }

    public static boolean isDarkTheme(Context context) {
        return DisplayUtils.getUiMode(context) == 2;
    }

    /**
     * Single choice with no dividers and 8 dp padding on all sides but the left. With defer the
     * fill goes through runOnUiThread2, so it waits until onStart while the activity is stopped.
     */
    protected void setupListMenu(ListView menuList, Menu menu,
                                 int menuSize, boolean defer) {
        menuList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        menuList.setDivider(null);
        menuList.setDividerHeight(0);
        int padding = (int) Utils.dpToPx(this, 8);
        menuList.setPadding(0, padding, padding,padding);
        if (defer) {
            runOnUiThread2(() -> {
                populateMenuLater(menuList, menu, menuSize);
            });
        } else {
            populateMenu(menuList, menu, menuSize);
        }
    }

    protected SharedPreferenceManager getPrefManager() {
        return SharedPreferenceManagerBase.getInstance(this);
    }

    /**
     * Application-wide ready flag set through setReadyFlag; when true, runOnUiThread2 posts at
     * once even while stopped.
     */
    @Override
    public boolean isSelectionActive() {
        return AndroidApplicationBase.isReadyFlag();
    }

    public boolean isStatusBarDark() {
        return statusBarDark;
    }

    public void setToolbarTitleRes(int res) {
        if (mToolbar != null)
            mToolbar.setTitle(res);
    }

    public void setToolbarTitleText(CharSequence text) {
        if (mToolbar != null)
            mToolbar.setTitle(text);
    }

    /**
     * Returns the translucent flag; when it is true, content backgrounds are left alone and
     * applyStatusAndNav skips unless forced.
     */
    @Override
    public boolean isEmpty3() {
        return isTranslucent;
    }

    public String getAppName() {
        return getString(R.string.app_name);
    }


    @Override
    public void showLoading() {
        finish();
    }

    /**
     * Null actions are dropped. An action is queued only when the activity is stopped and the
     * ready flag is false; otherwise it is posted to the main looper, so even a call from the main
     * thread runs after the current message.
     */
    @Override
    public void runOnUiThread2(Runnable action) {
        if (action == null) return;
        if (!isSelectionActive() && isStopped) {
            pendingRunnables.add(action);
        } else {
            runOnIdle(action);
        }
    }

    /**
     * Only the help-and-feedback id opens the permission dialog; any other value does nothing.
     */
    @Override
    public void setVisibility2(int visibility) {
        if (visibility == R.id.action_help_and_feedback) {
            showPermissionDialog();
        }
    }

    public void applyColorOverride(int res) {
        Utils.showLongMessage(this, res);
    }

    /**
     * From API 33 images need READ_MEDIA_IMAGES, earlier versions READ_EXTERNAL_STORAGE; the
     * picker opens only if the grant succeeds.
     */
    protected void requestStoragePermissionFor(int imagesLimit) {
        // From Android 13 pictures are read under their own permission
        permissionHelper.requestThen(this, isGranted -> {
            openImagePicker(imagesLimit, isGranted);
        }, Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Override
    public DataMigrator getViewModel() {
        return DataMigrator.getInstance(this);
    }

    /**
     * Same pattern as the image request, using READ_MEDIA_VIDEO from API 33.
     */
    protected void requestStoragePermission() {
        permissionHelper.requestThen(this, isGranted -> {
            openVideoPicker(isGranted);
        }, Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_VIDEO : Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * An open menu is dismissed first, so repeated calls replace it; a null anchor stops after
     * that dismissal. The computed width sizes both the items and the window, and an empty
     * drawable background lets outside touches close the popup. The menu is shown at the top-right
     * of the anchor's window with zero offsets, and a failure to show is ignored.
     */
    public void showPopupMenu(View anchorView, Menu menu) {
        if (popupMenu != null && popupMenu.isShowing()) {
            popupMenu.dismiss();
        }
        if (anchorView == null)
            return;
        LayoutInflater inflater = LayoutInflater.from(this);
        View menuView = inflater.inflate(R.layout.menu_list, null, false);
        ListView menuList = menuView.findViewById(R.id.menuList);
        if (getCount()!=0)
            menuList.setBackgroundColor(getCount());
        int menuSize = computePopupWidth();
        setupListMenu(menuList, menu, menuSize, false);
        popupMenu = new PopupWindow(menuView, menuSize, LinearLayout.LayoutParams.WRAP_CONTENT);
        popupMenu.setFocusable(true);
        popupMenu.setOutsideTouchable(true);
        popupMenu.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        popupMenu.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        // Building happens before this check, but nothing is attached to a finishing activity.
        if (isFinishing()) return;
        try {
            popupMenu.showAtLocation(anchorView, Gravity.TOP | Gravity.RIGHT,0,0);
        } catch (Exception e) {}
    }

    /**
     * The main-looper handler is created on first use and shared with runOnIdle. cancelScheduled can
     * only remove callbacks posted through it.
     */
    @Override
    public void runDelayed(Runnable action, long delay) {
        if (handler==null)
            handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(action, delay);
    }
    /**
     * Shows the crash dialog. The two action labels are formatted into the message and made
     * clickable where indexOf finds them: the bug-report phrase starts the presenter and the
     * feedback phrase opens the email chooser. Both labels must appear verbatim in the formatted
     * text, and indexOf picks the first occurrence of each.
     */
    @Override
    public void hideKeyboard() {
        TextView messageView = new TextView(this);

        String message = getString(R.string.msg_send_feedback_or_crash_report);
        String action = getString(R.string.action_send_bug_report);
        String feedback = getString(R.string.action_send_feedback);
        String finalMessage = String.format(message, action, feedback);

        String actionText = getResources().getString(R.string.action_send_bug_report);
        String feedbackText = getResources().getString(R.string.action_send_feedback);
        int startIndexActionText = finalMessage.indexOf(actionText);
        int startIndexFeedbackText = finalMessage.indexOf(feedbackText);

        SpannableString ss = new SpannableString(finalMessage);
        ClickableSpan lickableSpanAction = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                dismissDialogAndAct();
            }
        };
        ss.setSpan(lickableSpanAction, startIndexActionText, startIndexActionText + actionText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan lickableSpanFeedback= new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                composeBugReportEmail();
            }
        };
        ss.setSpan(lickableSpanFeedback, startIndexFeedbackText, startIndexFeedbackText + feedbackText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        int padding = (int) Utils.dpToPx(this, 16);
        messageView.setPadding(padding, padding, padding, padding);
        messageView.setText(ss);

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        dialog = new StyledDialog.Builder(this)
                .setPendingLevel(getCount())
                .setTitle(R.string.title_crashed)
                .setView(messageView)
                .setPositiveButton(R.string.action_open_bug_report_tool, this::onBugReportConfirm)
                .setNegativeButton(R.string.action_cancel, null)
                .create();

        // The negative button can only be recoloured once the dialog is shown.
        dialog.setOnShowListener(this::styleNegativeButton);

        try {
            dialog.show();
        } catch (Exception e) {}

    }
    /**
     * Base returns null, which leaves popup menus unpopulated; subclasses override it to supply a
     * status.
     */
    protected InAppSubModel.PurchaseStatus getPurchaseStatus() {
        return null;
    }

    /**
     * Reads the stored language, or the default, and applies it through setLocale.
     */
    protected void applySavedLocale(Activity activity) {
        SharedPreferenceManager prefsManager = SharedPreferenceManagerBase.getInstance(activity);
        String lang = prefsManager.getLanguageOrDefault();
        setLocale(activity, lang);
    }

    /**
     * The stored string is used whole as the language code. It is applied to the activity, base
     * and application contexts, then to the platform override where supported, with errors
     * printed, and finally to the JVM default and the Utils override.
     */
    protected void setLocale(Activity activity, String localeStr) {
        Locale locale = new Locale(localeStr);

        Utils.updateLocale(activity, locale);
        Utils.updateLocale(activity.getBaseContext(), locale);
        Utils.updateLocale(activity.getApplicationContext(), locale);
        try {
            if (AppContextProvider.isLocaleOverrideSupported()) {
                AppContextProvider.applyLocaleOverride(locale);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Locale.setDefault(new Locale(localeStr));
        Utils.setLanguageOverride(localeStr);
    }
    /**
     * Passes the chat-theme state, browser state and a bar colour computed with settings or
     * browser open into the navigation style; force is forwarded unchanged.
     */
    protected void applySystemBarsStatus(boolean force) {
        boolean redForBgr = MessengerActivityBase.isChatThemeEnabled() && MessengerActivityBase.isCustomThemeActive();
        boolean settingsOpen = SettingsActivity.isOpen();
        boolean browserOpen = AndroidApplication.isBrowserOpen();
        int toolbarColor = computeBarColor(settingsOpen || browserOpen);
        SystemBarsHelper.setNavigationStyle(getWindow(), isDarkTheme(this), redForBgr, browserOpen, toolbarColor, force);
    }

    /**
     * Any failure while building or launching the share chooser shows the restricted-apps message
     * instead.
     */
    protected void shareApp() {
        try {
            String appName = getAppName();
            String downloadLink = String.format(getString(R.string.msg_share_app_direct), appName, getString(R.string.play_store_domain));
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT,
                    String.format(getString(R.string.msg_share_app_subject),
                            getString(R.string.label_checkout_app)));
            intent.putExtra(Intent.EXTRA_TEXT, downloadLink);
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.title_share_app)));
        } catch (Exception e) {
            Utils.showMessage(this, R.string.all_apps_restricted);
        }
    }

    /**
     * Without a scheduler nothing is saved. Otherwise the dark flag is stored with the scheduler's
     * clock offset as a limit; while the current time is before that limit, initThemeFromPrefs,
     * updateThemeFromPrefs and dismissDialog follow the saved flag instead of the schedule.
     */
    protected void saveScheduleState(boolean darkModeActive) {
        if (themeScheduler==null) return;
        long currentTime = themeScheduler.getClockOffset();
        getPrefManager().saveDarkMode(darkModeActive, currentTime);
        SunTimes.darkModeSavedTime = currentTime;
        SunTimes.darkModeSaved = darkModeActive;
    }

    /**
     * Time-picker dialog for one end of the schedule. For the start end the saved time comes from
     * getSunset(true) and the shown time from getSunset(false); for the other end the sunrise
     * values are used. The switch starts on when the matching override is 0, and the picker uses a
     * 12 or 24 hour face to match the device clock.
     */
    @Override
    public void setAnimated(boolean selectingStart, boolean autoNight, long scheduled) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        AlertDialog.Builder builder = new StyledDialog.Builder(this)
                .setPendingLevel(getCount());
        View v = getLayoutInflater().inflate(R.layout.scheduled_pickers, null, false);

        TimePicker timePicker = v.findViewById(R.id.timePicker);
        TextView dialogTitle = v.findViewById(R.id.dialogTitle);
        Button resetButton = v.findViewById(R.id.resetButton);
        Button nextButton = v.findViewById(R.id.nextButton);
        LabeledSwitch scheduleSwitch = v.findViewById(R.id.autoLabeledScheduleToggle);
        TextView timeLabel = v.findViewById(R.id.scheduleToggleLabel);

        // Blocking descendant focus keeps the picker's text fields from taking focus when the
        // dialog opens.
        timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
        scheduleSwitch.setScaleFactor(0.8f);
        scheduleSwitch.setColorOn(getAccentColor());

        if (ThemeUtils.isTwelveHourClock()) {
            timePicker.setIs24HourView(false);
        } else {
            timePicker.setIs24HourView(true);
        }

        long timeToShow;
        int[] currentTime;

        if (selectingStart) {
            long savedTime = SunTimes.getInstance(this).getSunset(true);
            Calendar savedTimeCal = Calendar.getInstance();
            savedTimeCal.setTimeInMillis(savedTime);
            currentTime = new int[]{savedTimeCal.get(Calendar.HOUR_OF_DAY),
                    savedTimeCal.get(Calendar.MINUTE)};
            timeToShow = SunTimes.getInstance(this).getSunset(false);
            dialogTitle.setText(R.string.label_select_start);
            manualNightOff = SunTimes.sunsetOverride==0;
            scheduleSwitch.setOn(manualNightOff);
            scheduleSwitch.setOn(manualNightOff);
            timeLabel.setText(Utils.createIconSpans(this,
                    getString(R.string.label_start_of_day_mode),
                    timeLabel.getTextSize(),
                    new String[]{"☾"},
                    new int[]{R.drawable.ic_night_mode},
                    new int[]{manualNightOff?getAccentColor():ContextCompat.getColor(this,
                            R.color.letter_tile_color)}));
            timeLabel.setTextColor(manualNightOff?getAccentColor():ContextCompat.getColor(this,
                    R.color.letter_tile_color));
        } else {
            long savedTime = SunTimes.getInstance(this).getSunrise(true);
            Calendar savedTimeCal = Calendar.getInstance();
            savedTimeCal.setTimeInMillis(savedTime);
            currentTime = new int[]{savedTimeCal.get(Calendar.HOUR_OF_DAY),
                    savedTimeCal.get(Calendar.MINUTE)};
            timeToShow = SunTimes.getInstance(this).getSunrise(false);
            dialogTitle.setText(R.string.label_select_end);
            automaticNightOff = SunTimes.sunriseOverride==0;
            scheduleSwitch.setOn(automaticNightOff);
            timeLabel.setText(Utils.createIconSpans(this,
                    getString(R.string.label_end_of_day_mode),
                    timeLabel.getTextSize(),
                    new String[]{"☀"},
                    new int[]{R.drawable.ic_light_mode},
                    new int[]{automaticNightOff?getAccentColor():ContextCompat.getColor(this,
                            R.color.letter_tile_color)}));
            timeLabel.setTextColor(automaticNightOff?getAccentColor():ContextCompat.getColor(this,
                    R.color.letter_tile_color));
        }

        Calendar timeToShowCal = Calendar.getInstance();
        timeToShowCal.setTimeInMillis(timeToShow);
        timePicker.setHour(timeToShowCal.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(timeToShowCal.get(Calendar.MINUTE));

        // The label, switch and picker are wired so that toggling the switch jumps the picker to
        // currentTime, and moving the picker away from it turns the switch off.
        timeLabel.setOnClickListener(v2 -> performSwitchClick(scheduleSwitch, v2));
        scheduleSwitch.setOnToggledListener(new ScheduleToggleListener(BaseActivityBase.this, timeLabel, selectingStart, timePicker, currentTime));
        timePicker.setOnTimeChangedListener((timePicker1, hourOfDay, minute) -> syncToggleWithTime(currentTime, scheduleSwitch, timePicker1, hourOfDay, minute));

        nextButton.setTextColor(getAccentColor());
        // Next validates and saves through onScheduleTimeSet; Reset stores the raw picked time
        // through onScheduleSaved.
        nextButton.setOnClickListener(new TimePickerClickListener(BaseActivityBase.this, timePicker, scheduled, autoNight, timeToShow, selectingStart));
        resetButton.setOnClickListener(v3 -> onScheduleSaved(timePicker, autoNight, v3));

        // May reopen the schedule dialog when this picker closes, as decided in onScheduleDismiss.
        builder.setOnDismissListener(dialog -> onScheduleDismiss(autoNight, dialog));
        builder.setView(v);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        if (isFinishing()) return;
        try {
            dialog.show();
        } catch (Exception e) {}
    }

    public boolean isNightModeOverride() {
        return nightModeOverride;
    }

    /**
     * Forwards the effective theme colour and the dark-mode flag from isEnabled to the status bar
     * helper.
     */
    protected void applyWindowTheme(boolean statusBar, Window window, boolean appNightFlag) {
        SystemBarsHelper.setStatusBarStyle(window, getCount(), isEnabled(), appNightFlag, statusBar);
    }

    @Override
    public boolean isFullscreenFlag() {
        return isFullscreen;
    }

    /**
     * Builds and shows the night-mode schedule dialog. The presenter must be a CombinedPresenter,
     * otherwise an UnsupportedOperationException is thrown before anything is shown. The
     * auto/manual switch is hidden, yet its state still decides the saved mode.
     */
    @Override
    public void dismissDialog() {
        if (!(getPresenter() instanceof CombinedPresenter)) {
            throw new UnsupportedOperationException("Presenter did not implement BaseContract.NightModeSettingPresenter");
        }
        CombinedPresenter nightModePresenter = (CombinedPresenter) getPresenter();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        StyledDialog.Builder builder = new StyledDialog.Builder(this)
                .setPendingLevel(getCount());
        View v = getLayoutInflater().inflate(R.layout.set_schedule_time, null, false);

        RadioButton autoRadioButton = v.findViewById(R.id.auto_radio_button);
        RadioButton manualRadioButton = v.findViewById(R.id.manual_radio_button);
        View autoRadioButtonText = v.findViewById(R.id.auto_radio_button_label);
        View manualRadioButtonText = v.findViewById(R.id.manual_radio_button_label);
        Button okButton = v.findViewById(R.id.okButton);
        Button resetButton = v.findViewById(R.id.resetButton);
        TextView scheduleLabel = v.findViewById(R.id.scheduleLabel);
        Utils.tintRadioButton(autoRadioButton, getAccentColor());
        Utils.tintRadioButton(manualRadioButton, getAccentColor());
        StyledDialog.applyListTextSize(this,
                (TextView) v.findViewById(R.id.dialogTitle));

        StyledDialog.applyButtonTextSize(this, (TextView) autoRadioButtonText);
        StyledDialog.applyButtonTextSize(this, (TextView) manualRadioButtonText);
        StyledDialog.applyDialogTextSize(this, okButton);
        StyledDialog.applyDialogTextSize(this, resetButton);
        StyledDialog.applyMessageTextSize(this, scheduleLabel);
        // The label views next to the radio buttons are clickable too, checking their buttons.
        autoRadioButtonText.setOnClickListener(v1 -> checkRadioButton(autoRadioButton, v1));
        manualRadioButtonText.setOnClickListener(v1 -> selectRadioButton(manualRadioButton, v1));

        LabeledSwitch timeSwitch = v.findViewById(R.id.labeledScheduleToggle);
        timeSwitch.setColorOn(getAccentColor());
        timeSwitch.setLabelOn(getString(R.string.label_auto));
        timeSwitch.setLabelOff(getString(R.string.label_manual));
        timeSwitch.setVisibility(View.GONE);

        long sunrise = SunTimes.getInstance(this).getSunrise(false);
        long sunset = SunTimes.getInstance(this).getSunset(false);
        // Pending picks take priority over stored times. Example: with scheduleStart set, it is
        // shown instead of SunTimes' sunrise, and automaticNightOff decides its icon in place of a
        // zero sunrise override.
        boolean autoSelected = scheduleStart!=0?automaticNightOff:SunTimes.sunriseOverride==0;
        boolean manualSelected = scheduleEnd!=0?manualNightOff:SunTimes.sunsetOverride==0;
        long sunriseToApply = scheduleStart!=0?scheduleStart:sunrise;
        long sunsetToApply = scheduleEnd!=0?scheduleEnd:sunset;

        Date scheduledStart = new Date(sunriseToApply);
        Date scheduledEnd = new Date(sunsetToApply);
        String timeFormat;
        if (ThemeUtils.isTwelveHourClock()) {
            timeFormat = "hh:mm a";
        } else {
            timeFormat = "HH:mm";
        }

        // The sunset time comes first and the sunrise time after "until". Each is prefixed with
        // its marker only when its override is off, e.g. "☾19:30" and "07:00", which
        // createIconSpans receives together with the two icons.
        String defaultTime = (manualSelected?"☾":"") + DateFormatter.formatDate(scheduledEnd, timeFormat);
        String autoTime = (autoSelected?"☀":"") + DateFormatter.formatDate(scheduledStart, timeFormat);

        String timeRangeText = getString(R.string.label_current_schedule) + " " +
                defaultTime +
                " " + getString(R.string.label_until) + " " +
                autoTime;

        SpannableString ss = Utils.createIconSpans(this,
                timeRangeText, scheduleLabel.getTextSize(),
                new String[]{"☾","☀"},
                new int[]{R.drawable.ic_night_mode,R.drawable.ic_light_mode},
                new int[]{getAccentColor(),getAccentColor()});
        // Spans are placed by text search; if both time strings are identical, indexOf places both
        // spans on the first one.
        int startIndex1 = timeRangeText.indexOf(defaultTime);
        int startIndex2 = timeRangeText.indexOf(autoTime);
        // Tapping the first time records the radio and switch state, then opens the start picker
        // with scheduledStart as the value to compare against.
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (manualRadioButton.isChecked()) {
                    if (timeSwitch.isOn()) {
                        nightModeOption = NightModeOption.MANUAL_DARK;
                    } else {
                        nightModeOption = NightModeOption.MANUAL_LIGHT;
                    }
                } else {
                    if (timeSwitch.isOn()) {
                        nightModeOption = NightModeOption.AUTOMATIC_DARK;
                    } else {
                        nightModeOption = NightModeOption.AUTOMATIC_LIGHT;
                    }
                }
                setAnimated(true, true, scheduledStart.getTime());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getAccentColor());
            }
        }, startIndex1, startIndex1 + defaultTime.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Tapping the second time does the same and opens the end picker with scheduledEnd.
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (manualRadioButton.isChecked()) {
                    if (timeSwitch.isOn()) {
                        nightModeOption = NightModeOption.MANUAL_DARK;
                    } else {
                        nightModeOption = NightModeOption.MANUAL_LIGHT;
                    }
                } else {
                    if (timeSwitch.isOn()) {
                        nightModeOption = NightModeOption.AUTOMATIC_DARK;
                    } else {
                        nightModeOption = NightModeOption.AUTOMATIC_LIGHT;
                    }
                }
                setAnimated(false, true, scheduledEnd.getTime());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getAccentColor());
            }
        }, startIndex2, startIndex2 + autoTime.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        scheduleLabel.setMovementMethod(LinkMovementMethod.getInstance());
        scheduleLabel.setText(ss);

        // A saved manual choice overrides the computed night state until darkModeSavedTime has
        // passed.
        long currentTime = System.currentTimeMillis();
        boolean shouldDarkModeBeOn = SunTimes.isNightBetween(sunriseToApply, sunsetToApply);
        if (currentTime < SunTimes.darkModeSavedTime) {
            shouldDarkModeBeOn = SunTimes.darkModeSaved;
        }
        // With no remembered choice, presenter values 0 and 3 select automatic with the switch
        // showing the computed state; any other value selects manual with the switch showing
        // darkModeActive.
        if (nightModeOption == NightModeOption.DEFAULT) {
            if (nightModePresenter.getValue() == 0 ||
                    nightModePresenter.getValue() == 3) {
                autoRadioButton.setChecked(true);
                timeSwitch.setOn(shouldDarkModeBeOn);
            } else {
                if (darkModeActive) {
                    manualRadioButton.setChecked(true);
                    timeSwitch.setOn(true);
                } else {
                    manualRadioButton.setChecked(true);
                    timeSwitch.setOn(false);
                }
            }
        } else {
            // A remembered choice restores both the radio button and the switch exactly.
            switch (nightModeOption) {
                case MANUAL_DARK:
                    manualRadioButton.setChecked(true);
                    timeSwitch.setOn(true);
                    break;
                case MANUAL_LIGHT:
                    manualRadioButton.setChecked(true);
                    timeSwitch.setOn(false);
                    break;
                case AUTOMATIC_DARK:
                    autoRadioButton.setChecked(true);
                    timeSwitch.setOn(true);
                    break;
                case AUTOMATIC_LIGHT:
                    autoRadioButton.setChecked(true);
                    timeSwitch.setOn(false);
                    break;
            }
        }
        okButton.setTextColor(getAccentColor());
        // The manual radio button fills the autoButton slot, so a manual choice saves mode 2 or 1
        // from the switch, and the automatic choice saves mode 3, with autoSelected and
        // manualSelected deciding whether pending sunrise and sunset picks are cleared to 0.
        okButton.setOnClickListener(view -> saveTimeSchedule(manualRadioButton, timeSwitch, autoSelected, manualSelected, nightModePresenter, view));
        resetButton.setOnClickListener(view -> resetScheduleChoice(view));

        builder.setView(v);
        builder.setOnDismissListener(dialog -> resetScheduleOnDismiss(dialog));
        dialog = builder.create();
        dialog.setCancelable(true);
        if (isFinishing()) return;
        try {
            dialog.show();
        } catch (Exception e) {}
    }

    /**
     * Returns isStopped, which is true from onStop until the next onStart.
     */
    @Override
    public boolean isConnected() {
        return isStopped;
    }

    /**
     * Skipped for translucent screens unless updateLight forces it; the bar colour treats an open
     * settings screen or browser as a negated update.
     */
    protected void applyStatusAndNav(boolean updateLight, boolean isDefaultSms) {
        if (!isEmpty3() || updateLight) {
            boolean settingsOpen = SettingsActivity.isOpen();
            boolean browserOpen = AndroidApplication.isBrowserOpen();
            int barColor = computeBarColor(settingsOpen || browserOpen);
            applySystemBarTheme(getWindow(), isDarkTheme(this), barColor, isDefaultSms);
        }
    }

    /**
     * On API 30 and above the SMS role must be both available and held. On older versions the
     * package name is compared with the default SMS package, and any failure in that lookup counts
     * as not default.
     */
    public boolean isDefaultSmsApp() {
        boolean isDefault = false;

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            RoleManager roleManager = getSystemService(RoleManager.class);
            if(roleManager!=null && roleManager.isRoleAvailable(RoleManager.ROLE_SMS) && roleManager.isRoleHeld(RoleManager.ROLE_SMS)) {
                isDefault = true;
            }
        } else {
            String myPackage = getPackageName();
            try {
                String defaultPackage = Utils.getDefaultSmsPackage(this);
                isDefault = myPackage.equals(defaultPackage);
            } catch (Exception e) {
            }
        }

        return isDefault;
    }

    /**
     * Resolves the mode and applies it to ThemeHelper and the status bar. On first run, mode -1 is
     * treated as day and persisted as 1. In scheduled mode a saved manual choice wins until
     * darkModeSavedTime; for example, with the limit at 22:00, a saved dark choice and the time
     * 21:00, dark is applied whatever the schedule says. Unknown modes fall back to light.
     */
    protected void initThemeFromPrefs() {
        getPrefManager().loadSunriseSunset();
        themeMode = getPrefManager().getNotificationMode();
        // modes: -1 unset, 1 day, 2 night, 3 scheduled
        if (themeMode == -1 || themeMode == 1) {
            applyLightMode();
            if (themeMode == -1) {
                getPrefManager().setNotificationMode(1);
            }
        } else if (themeMode == 2) {
            applyDarkModeTheme();
        } else if (themeMode == 3) {
            long sunriseToApply = SunTimes.getInstance(this).getSunrise(false);
            long sunsetToApply = SunTimes.getInstance(this).getSunset(false);

            long currentTime = System.currentTimeMillis();
            boolean currentlyNightMode = SunTimes.isNightBetween(sunriseToApply, sunsetToApply);
            if (currentTime < SunTimes.darkModeSavedTime) {
                if (SunTimes.darkModeSaved) {
                    applyDarkModeTheme();
                } else {
                    applyLightMode();
                }
            } else {
                if (!currentlyNightMode) {
                    applyLightMode();
                } else {
                    applyDarkModeTheme();
                }
            }
        } else {
            applyLightMode();
        }

    }

    /**
     * Hook called from onCreate after the theme is resolved and before super.onCreate.
     */
    protected void onThemeReady() {
    }

    /**
     * Re-reads the action bar height and toolbar style from the toolbar's own context, applies the
     * height only when it is non-zero, then applies title and subtitle appearances from that
     * style. Each TypedArray is recycled before the variable is reused; any failure is logged and
     * the toolbar keeps whatever was already applied.
     */
    protected void applyToolbarStyle() {
        if (mToolbar == null) {
            return;
        }
        try {
            Context context = mToolbar.getContext();
            int toolbarHeight;
            int titleTextAppearance;
            int subtitleTextAppearance;
            TypedArray actionBarSizeAttr;
            actionBarSizeAttr = context.obtainStyledAttributes(new int[] {
                    android.R.attr.actionBarSize,
                    android.R.attr.toolbarStyle
            });
            toolbarHeight = actionBarSizeAttr.getDimensionPixelSize(0, 0);
            int toolbarStyleResId = actionBarSizeAttr.getResourceId(1, R.style.Widget_AppCompat_Toolbar);
            actionBarSizeAttr.recycle();
            if (toolbarHeight != 0) {
                ViewGroup.LayoutParams layoutParams = mToolbar.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.height = toolbarHeight;
                }
                mToolbar.setMinimumHeight(toolbarHeight);
            }
            actionBarSizeAttr = context.obtainStyledAttributes(toolbarStyleResId, new int[] {
                    android.R.attr.titleTextAppearance,
                    android.R.attr.subtitleTextAppearance
            });

            titleTextAppearance = actionBarSizeAttr.getResourceId(0, 0);
            subtitleTextAppearance = actionBarSizeAttr.getResourceId(1, 0);
            actionBarSizeAttr.recycle();
            if (titleTextAppearance != 0) {
                mToolbar.setTitleTextAppearance(context, titleTextAppearance);
            }
            if (subtitleTextAppearance != 0) {
                mToolbar.setSubtitleTextAppearance(context, subtitleTextAppearance);
            }
            mToolbar.requestLayout();
        } catch (Exception e) {
            Utils.logError(BASE_TAG, e);
        }
    }

    /**
     * Ensures the thread's conversation channel exists first. If the advanced channel has sound,
     * at least default importance, overlay permission and popups enabled, a dialog points to its
     * settings; otherwise the conversation channel settings open directly. Example: threadId 42
     * opens "conversation.42", and -1 opens "conversation.default".
     */
    @Override
    public void showMessage(int threadId, String name) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        SmsNotificationManager.createConversationChannel(this, notificationManager, threadId, name);
        boolean popupEnabled = getPrefManager().isPopupEnabled();
        NotificationChannel channel = notificationManager.getNotificationChannel("com.prirara.chat.sms.notification.advanced");
        boolean canDrawOverlays = Settings.canDrawOverlays(this);
        if (channel != null && channel.getSound() != null
                && channel.getImportance() >= NotificationManager.IMPORTANCE_DEFAULT && canDrawOverlays && popupEnabled) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (isFinishing()) return;
            try {
                dialog = new StyledDialog.Builder(this)
                        .setPendingLevel(getCount())
                        .setTitle(R.string.title_popup_notification)
                        .setMessage(R.string.msg_popup_notification)
                        .setIcon(R.drawable.ic_popup_notification)
                        .setPositiveButton(R.string.action_notification_settings, this::openChannelSettings)
                        .setNegativeButton(R.string.action_cancel, null)
                        .setCancelable(true)
                        .show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            String channelId = threadId == -1 ? "conversation.default" : "conversation." + threadId;
            startActivity(new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName())
                    .putExtra(Settings.EXTRA_CHANNEL_ID, channelId));
        }
    }

    /**
     * Acts only in scheduled mode, when a scheduler exists. The scheduler state is compared with
     * the current mode, where mode 2 counts as 1 outside dark mode. Example: ThemeHelper at 2 for
     * a light custom colour, dark mode off, and scheduler state 1 gives no change; state 2 against
     * an effective 1 preloads a WebView, sets 2 and restarts once created.
     */
    public void applyThemeChange() {
        if (themeScheduler == null) return;
        int nightMode = themeScheduler.getStateCode();
        int currentMode = ThemeHelper.getThemeMode();
        // outside dark mode, night mode 2 counts as day mode
        if (nightMode != (!darkModeActive && currentMode == 2 ? 1 : currentMode)) {
            // The same light-colour rule as applyLightMode: day with a colour that isDarkColor
            // rejects is applied as mode 2.
            if (!ThemeUtils.isDarkColor(themeColor) && nightMode == 1) {
                nightMode = 2;
            }
            if (nightMode == 2) {
                preloadWebView();
            }
            ThemeHelper.setThemeMode(nightMode);
            if (created) {
                recreateActivity();
            } else {
                getDelegate().applyDayNight();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.logDebug(BASE_TAG, "onCreate");
        // Colour preloading runs off the main thread and only for the first activity created in
        // the process.
        if (firstLaunch) {
            firstLaunch = false;
            Utils.runAsync(this::preloadThemeColors);
        }
        // Preferences, locale and theme are all settled before super.onCreate, so the theme mode
        // is set before the window and views are created.
        loadPreferences();
        applySavedLocale(this);
        initThemeFromPrefs();
        updateThemeFromPrefs();
        initThemeScheduler();
        onThemeReady();
        super.onCreate(savedInstanceState);
        initViews();
        try {
            if (getApplicationContext() instanceof AndroidApplication) {
                ((AndroidApplication) getApplicationContext()).setInForeground(true);
            }
        } catch (Exception e) {}
        setTitle("");
        setToolbarTitleText("");
        // Clears any restart requested while onCreate ran, so it does not fire on the first
        // resume.
        recreatePending = false;
        created = true;
        permissionHelper = new PermissionHelper(this);
    }

    /**
     * Re-checks the default SMS state and stores it in the shared flag, then picks the action's
     * label, with mark-all-as-read for other actions. When the app is not default, a dialog offers
     * the role request, and a failure to launch it shows the open-settings message. The return
     * value is the state checked at the start, not the dialog's outcome.
     */
    public boolean confirmAction(ConversationAction action) {
        String safeAreaLabel;
        boolean appNightFlag1 = isDefaultSmsApp();
        defaultSmsHandler = appNightFlag1;
        safeAreaLabel = String.format(getString(R.string.msg_confirm_private_conversation_action), getString(R.string.action_mark_all_as_read));
        switch (action) {
            case DELETE:
                safeAreaLabel = String.format(getString(R.string.msg_confirm_private_conversation_action), getString(R.string.action_delete));
                break;
            case MARK_ALL_AS_READ:
                safeAreaLabel = String.format(getString(R.string.msg_confirm_private_conversation_action), getString(R.string.action_mark_all_as_read));
                break;
            case SEND:
                safeAreaLabel = String.format(getString(R.string.msg_confirm_private_conversation_action), getString(R.string.action_send));
                break;
            case SHARE:
                safeAreaLabel = String.format(getString(R.string.msg_confirm_private_conversation_action), getString(R.string.action_track_your_sale));
                break;
            default:
        }

        if (!defaultSmsHandler) {
            AlertDialog.Builder builder = new StyledDialog.Builder(this)
                    .setPendingLevel(getCount())
                    .setTitle(R.string.title_unable_to_complete_action).setMessage(safeAreaLabel)
                    .setPositiveButton(R.string.action_okay, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                Navigator.requestDefaultSmsRole(BaseActivityBase.this, getPackageName());
                            } catch (Exception e) {
                                Utils.showMessage(BaseActivityBase.this, R.string.action_open_settings);
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(R.string.action_cancel, null);
            // A finishing activity returns without showing the dialog.
            if (isFinishing()) return defaultSmsHandler;
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            try {
                dialog = builder.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return defaultSmsHandler;
    }

    /**
     * Adds the default-handler state and device model to the caller's object in place; each put is
     * guarded on its own, so one failure neither blocks the other nor the send.
     */
    @Override
    public void sendPayload(String title, JSONObject message) {
        try {
            message.put("Default Handler", isDefaultSmsApp());
        } catch (Exception e) {}
        try {
            message.put("Device", Build.MODEL);
        } catch (Exception e) {}
        Utils.sendAnalyticsAsync(this, title, message);
    }

    protected void setWindowLightStatus(Window window, boolean dark, boolean forceLight) {
        SystemBarsHelper.setTransparentBars(window, dark, forceLight);
    }

    /**
     * Bars are made light unless the status bar was marked dark; the dark mark is consumed here,
     * so it affects one call only.
     */
    protected void applyStatusBarMode(boolean setRedEnabled) {
        boolean darkStatus = isStatusBarDark();
        SystemBarsHelper.setTransparentBars(getWindow(), !darkStatus, setRedEnabled);
        if (darkStatus) {
            setStatusBarDark(false);
        }
    }

    /**
     * Reads the mode from preferences if it is still unset. Mode 3 creates and registers the
     * scheduler and applies the current state at once; any other mode releases it.
     */
    public void initThemeScheduler() {
        if (themeMode == -1) {
            themeMode = getPrefManager().getNotificationMode();
        }
        if (themeMode == 3) {
            ensureThemeScheduler();
            themeScheduler.register(this);
            applyThemeChange();
        } else {
            releaseThemeScheduler();
        }
    }

    public void cancelScheduled(Runnable action) {
        if (handler == null) return;
        handler.removeCallbacks(action);
    }

    /**
     * Enables the bug reporter when allowed, collects logs in the background, then writes the
     * extra log text and opens the reporter; any Throwable on the way is printed and swallowed.
     */
    @Override
    public void setTitle3(String additionalLogs) {
        try {
            if (AndroidApplicationBase.isInstabugAllowed()) {
                AndroidApplicationBase.enableInstabug();
            }
            Utils.runAsyncThen(AppContextProvider :: collectLogs, () -> {
                sendAdditionalLogs(additionalLogs);
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Privacy-consent dialog that cannot be cancelled, so only its buttons close it. The confirm
     * button stays in fixed colours until the box is checked and turns accent-coloured once it is.
     * A display event is sent as soon as the dialog is built.
     */
    @Override
    public void setProgressVisible(boolean show) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        StyledDialog.Builder builder = new StyledDialog.Builder(this).setPendingLevel(getCount());
        View layout = getLayoutInflater().inflate(R.layout.privacy_layout, null);

        TextView privacyParagraph = layout.findViewById(R.id.privacy_paragraph);
        privacyParagraph.setMovementMethod(LinkMovementMethod.getInstance());
        TextView privacyHeaderParagraph = layout.findViewById(R.id.privacy_header_paragraph);
        privacyHeaderParagraph.setMovementMethod(LinkMovementMethod.getInstance());

        CheckBox allowLocation = layout.findViewById(R.id.allow_location);
        Button confirmButton = layout.findViewById(R.id.confirm_button);
        View cancelButton = layout.findViewById(R.id.cancel_button);

        ViewCompat.setBackgroundTintList(confirmButton, ColorStateList.valueOf(Color.parseColor("#e5e5e5")));
        confirmButton.setTextColor(Color.parseColor("#8f8f8f"));
        allowLocation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ViewCompat.setBackgroundTintList(confirmButton, ColorStateList.valueOf(ContextCompat.getColor(BaseActivityBase.this, R.color.accent_color)));
                    confirmButton.setTextColor(Color.WHITE);
                } else {
                    ViewCompat.setBackgroundTintList(confirmButton, ColorStateList.valueOf(Color.parseColor("#e5e5e5")));
                    confirmButton.setTextColor(Color.parseColor("#8f8f8f"));
                }
            }
        });
        View v = layout.findViewById(R.id.allow_wrapper);
        if (v != null) {
            v.setOnClickListener(v1 -> toggleCheckBox(allowLocation, v1));
        }
        View blurLayout = layout.findViewById(R.id.info_blur_layout);

        Utils.sendAnalyticsAsync(BaseActivityBase.this,"Display Privacy Policy",new JSONObject());
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming without the box checked plays the hint animation and shows a centred
                // toast, leaving the dialog open.
                if (!allowLocation.isChecked()) {
                    animateHideView(blurLayout);
                    if (isFinishing()) return;
                    try {
                        Toast thiccToast = Toast.makeText(BaseActivityBase.this, R.string.message_error_allow_location, Toast.LENGTH_SHORT);
                        thiccToast.setGravity(Gravity.CENTER, 0, 0);
                        thiccToast.show();
                    } catch (Exception e) {}
                    return;
                }
                Utils.sendAnalyticsAsync(BaseActivityBase.this,"Accept Privacy Policy",new JSONObject());
                if (dialog!=null) {
                    dialog.dismiss();
                }
                // Consent: after the analytics event and dismissal, the presenter's onPause is
                // called.
                getPresenter().onPause();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.sendAnalyticsAsync(BaseActivityBase.this,"Decline Privacy Policy",new JSONObject());
                if (dialog!=null) {
                    dialog.dismiss();
                }
                // Decline: the presenter is stopped, and the exit message appears only when show
                // is true.
                getPresenter().stop();
                if (show) {
                    Utils.showMessage(BaseActivityBase.this, R.string.exiting_messaging);
                }
            }
        });
        builder.setView(layout);
        dialog = builder.create();
        dialog.setOnShowListener(dialogInterface -> positionPopupAnchor(layout, allowLocation, blurLayout, dialogInterface));
        dialog.setCancelable(false);
        try {
            dialog.show();
        } catch (Exception e) {}
    }

    @Override
    public void setResultCode(int res) {
        Utils.showMessage(this, res);
    }

    @Override
    public void setRefreshing(boolean active) {
    }

    public void setNavigationColor(int color) {
        SystemBarsHelper.setBarColors(getWindow(), color,false);
    }

    /**
     * Order matters: navigation theme, then navigation style, then transparent bars, which consume
     * the status-dark mark, and the light status bar style last.
     */
    protected void applyDefaultTheme() {
        applySystemBars(true);
        applySystemBarsStatus(false);
        applyStatusBarMode(true);
        applyStatusBarStyle(true);
    }

    /**
     * RESULT_OK is set only when resultOk is true; restartActivity's non-messenger path calls
     * super.finish directly, so its result code 1000 is kept.
     */
    @Override
    public void finish() {
        if (resultOk) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    @Override
    public void postToUiThread(Runnable action) {
        if (action == null) return;
        runOnUiThread2(action);
    }

    public PermissionHelper getPermissionHelper() {
        return permissionHelper;
    }

    /**
     * Requires the application object to be AndroidApplication; any other class makes the cast
     * throw.
     */
    public AppComponent getAppComponent() {
        return ((AndroidApplication) getApplication()).getComponent();
    }

    /**
     * Only chat, floating chat and chat-preference screens with a conversation use a
     * per-conversation preference. With no global one the local one is returned; otherwise each
     * non-null local field overwrites the global object in place. Example: global has theme and
     * primary colours and local only a theme colour, so the result holds the local theme and the
     * global primary.
     */
    protected ChatPreference mergePreference(ChatPreference pref) {
        ChatPreference chatPreferenceGlobal = pref;
        if ((this instanceof ChatActivity || this instanceof ChatFloatingActivity || this instanceof ChatPreferencesActivity) && conversationId!=-1) {
            ChatPreference chatPreferenceLocal = getPrefManager().
                    getChatPreference(new Gson(),conversationId+"");
            if (chatPreferenceLocal != null) {
                if (chatPreferenceGlobal==null) {
                    chatPreferenceGlobal = chatPreferenceLocal;
                } else {
                    //copy local attributes for the preference
                    if (chatPreferenceLocal.getUri()!=null) {
                        chatPreferenceGlobal.setUri(chatPreferenceLocal.getUri());
                    }
                    if (chatPreferenceLocal.getThemeColor()!=null) {
                        chatPreferenceGlobal.setThemeColor(chatPreferenceLocal.getThemeColor());
                    }
                    if (chatPreferenceLocal.getPrimaryColor()!=null) {
                        chatPreferenceGlobal.setPrimaryColor(chatPreferenceLocal.getPrimaryColor());
                    }
                    if (chatPreferenceLocal.getSentBubbleColor()!=null) {
                        chatPreferenceGlobal.setSentColor(chatPreferenceLocal.getSentBubbleColor());
                    }
                    if (chatPreferenceLocal.getReceivedBubbleColor()!=null) {
                        chatPreferenceGlobal.setReceivedColor(chatPreferenceLocal.getReceivedBubbleColor());
                    }
                }
            }
        }
        return chatPreferenceGlobal;
    }

    protected void onPrimaryColorChanged(int primaryColor) {
    }

    protected void onThemeChanged() {
    }

    /**
     * No theme colour or dark mode gives the dark floating background. Colours with lightness
     * above 76 are blended 20% toward white, e.g. a channel of 200 becomes 200 + 55 × 0.2 = 211,
     * and others are returned unchanged.
     */
    public int getBackgroundColor() {
        int defaultColor = themeColor;
        int resId = R.color.background_floating_material_dark;
        if (themeColor==0 || darkModeActive) {
            defaultColor = ContextCompat.getColor(this, resId);
        } else {
            if (ThemeUtils.isLightnessAbove(themeColor,76)) {
                defaultColor = androidx.core.graphics.ColorUtils.blendARGB(themeColor, Color.WHITE, 0.2f);
            }
        }
        return defaultColor;
    }

    public int getSystemBarColor() {
        return computeBarColor(false);
    }

    /**
     * A missing or unparsable colour falls back to 0 for the theme and accent_color for the
     * primary; onPrimaryColorChanged runs in every case.
     */
    protected void applyPreferenceColors(ChatPreference pref) {
        if (pref==null || pref.getThemeColor()==null) {
            applyThemeColor(0);
        } else {
            try {
                applyThemeColor(Color.parseColor(pref.getThemeColor()));
            } catch (Exception e) {
                applyThemeColor(0);
            }
        }
        if (pref==null || pref.getPrimaryColor()==null) {
            primaryColor = ContextCompat.getColor(this, R.color.accent_color);
            onPrimaryColorChanged(primaryColor);
        } else {
            try {
                primaryColor = Color.parseColor(pref.getPrimaryColor());
                onPrimaryColorChanged(primaryColor);
            } catch (Exception e) {
                primaryColor = ContextCompat.getColor(this, R.color.accent_color);
                onPrimaryColorChanged(primaryColor);
            }
        }
    }

    /**
     * The global "common" preference is merged with the conversation's own before colours are
     * applied; prefsLoaded limits this to once per resume cycle.
     */
    protected void loadPreferences() {
        if (prefsLoaded) return;
        prefsLoaded = true;
        ChatPreference chatPreferenceGlobal =
                getPrefManager().getChatPreference(new Gson(), "common");
        applyPreferenceColors(mergePreference(chatPreferenceGlobal));
    }

    /**
     * Floating chat never restarts. Before onCreate finishes, the request is remembered only with
     * showProgress, and recreateActivity passes false. Otherwise the same class is relaunched with
     * the original extras plus the popup state: MessengerActivity keeps the intent and finishes,
     * and others return code 1000, which a BaseActivityBase caller relaunches in onActivityResult.
     */
    public void restartActivity(boolean showProgress) {
        if (this instanceof ChatFloatingActivity)
            return;
        if (!created) {
            if (showProgress) {
                recreatePending = true;
            }
            return;
        }
        Bundle bundle = getIntent().getExtras();
        boolean showMenu = isPopupShowing();
        restartingActivity = true;
        applySavedLocale(this);
        Intent intent = new Intent(this, getClass());
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.putExtra("cancel_pending_transition",false);
        intent.putExtra("showMenu",showMenu);
        if (this instanceof MessengerActivity) {
            pendingIntent = intent;
            finish();
        } else {
            // 1000 makes the caller start this activity again
            setResult(1000, intent);
            super.finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * Base width is 94/139 of the screen; for example a 1080 px screen gives 730 px. In mode 3 a
     * sample schedule item is measured with placeholder text at its natural size, and the menu
     * widens to that width plus 16 dp if larger.
     */
    protected int computePopupWidth() {
        int width = (int) (DisplayUtils.getScreenWidth(getApplicationContext()) * 94.0f / 139.0f);
        if (themeMode == 3) {
            // widen the menu so that the schedule line fits
            View itemView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.menu_item_schedule, null);
            itemView.findViewById(R.id.schedule_container).setVisibility(View.VISIBLE);
            TextView scheduleText = itemView.findViewById(R.id.scheduleLabel);
            scheduleText.setText(Utils.createIconSpans(this, "☾00:00 PM to ☀00:00 AM", scheduleText.getTextSize(),
                    new String[]{"☾","☀"},
                    new int[]{R.drawable.ic_night_mode,R.drawable.ic_light_mode},
                    new int[]{getAccentColor(),getAccentColor()}));
            itemView.measure(0, 0);
            width = Math.max(width, itemView.getMeasuredWidth() + (int) Utils.dpToPx(getApplicationContext(), 8) * 2);
        }
        return width;
    }

    protected boolean isPopupShowing() {
        return popupMenu != null && popupMenu.isShowing();
    }

    public int getAccentColor() {
        return primaryColor==0?ContextCompat.getColor(this,R.color.accent_color):primaryColor;
    }

    public void applySystemBars(boolean negateStatus) {
        applyStatusAndNav(false, negateStatus);
    }

    public void recreateActivity() {
        restartActivity(false);
    }

    /**
     * Reports darkModeActive, which callers read as the dark-mode state.
     */
    @Override
    public boolean isEnabled() {
        return darkModeActive;
    }

    /**
     * Returns early when the colour equals the current effective colour, or when the effective
     * colour is already primary_color and 0 is requested. Otherwise the raw colour is stored and
     * shared with the chat message holders, and the effective colour from getCount, which is
     * primary_color in dark mode or for 0, then paints bars, toolbar and content.
     */
    protected void applyThemeColor(int themeColor) {
        if (getCount()==themeColor) return;
        if (getCount()==ContextCompat.getColor(this, R.color.primary_color) && themeColor==0) return;
        updateThemeFromPrefs();
        this.themeColor = themeColor;
        com.stfalcon.chatkit.messages.MessageHolders.setThemeColor(themeColor);
        baseColor = themeColor;
        themeColor = getCount();
        boolean darkColor = ThemeUtils.isDarkColor(themeColor);
        if (!(this instanceof MessengerActivity) && !(this instanceof ChatActivity)) {
            getWindow().setStatusBarColor(themeColor);
        }
        if (this instanceof MessengerActivity || this instanceof ChatActivity || this instanceof ChatFloatingActivity) {

        } else {
            if (!(this instanceof ChatPreferencesActivity) && mToolbar!=null) {
                mToolbar.setBackgroundColor(themeColor);
                // Toolbar text is black on colours isDarkColor accepts and white on the rest.
                if (darkColor) {
                    mToolbar.setTitleTextColor(Color.BLACK);
                    mToolbar.setSubtitleTextColor(Color.DKGRAY);
                } else {
                    mToolbar.setTitleTextColor(Color.WHITE);
                    mToolbar.setSubtitleTextColor(Color.LTGRAY);
                }
            }
        }
        if (mContentView!=null && !isEmpty3() && !(this instanceof ChatFloatingActivity)) {
            mContentView.setBackgroundColor(themeColor);
        }
        onToolbarColorChanged(themeColor);
    }

    protected void onToolbarColorChanged(int toolbarColor) {
    }

    /**
     * Re-applies the effective colour to the toolbar and content of plain screens; chat,
     * messenger, contacts and preference screens keep their toolbars.
     */
    public void refreshToolbarBackground() {
        if (!(this instanceof MessengerActivity) && !(this instanceof ChatActivity) && !(this instanceof ChatFloatingActivity) && !(this instanceof ContactsActivity) && !(this instanceof ChatPreferencesActivity) && mToolbar!=null && getCount()!=0) {
            mToolbar.setBackgroundColor(getCount());
        }
        if (mContentView!=null && !isEmpty3() && !(this instanceof ChatFloatingActivity) && getCount()!=0) {
            mContentView.setBackgroundColor(getCount());
        }
    }

    public abstract ActivityInjector createPresenter();

    /**
     * A 1000 result is handled before request codes: its intent is relaunched with the same
     * request code. A 1012 result with RESULT_OK marks the app as default and posts an event,
     * while any other 1012 result re-checks on the main thread. For 2022, location must already be
     * set by the subclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1000) {
            startActivityForResult(data, requestCode);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else if (requestCode == 1012) {
            if (resultCode == RESULT_OK) {
                defaultSmsHandler = true;
                Utils.postStatusEvent(new AppEvent(null,
                        AppEvent.AppEventType.DEFAULT_SMS_HANDLER_CHANGED));
            } else {
                Utils.runOnMainOrSelf(this::resetDefaultSmsFlag);
            }
        } else if (requestCode == 2022) {
            location.requestCompleted();
        }
    }

    /**
     * The uri is not used; the ringtone picker opens for the current conversationId.
     */
    @Override
    public void openUri(Uri uri, boolean flag) {
        navigator.openRingtone(this, conversationId, flag);
    }

    /**
     * On chat screens outside dark mode, ThemeHelper is aligned with the global chat colour before
     * leaving: mode 1 for colours isDarkColor accepts, mode 2 for the rest, and mode 1 when the
     * colour is missing or unparsable. The messenger screen moves its task back instead of
     * finishing.
     */
    @Override
    public void onBackPressed() {
        updateThemeFromPrefs();
        if (!darkModeActive && (this instanceof ChatActivity || this instanceof ChatFloatingActivity)) {
            if (getPrefManager() != null) {
                ChatPreference chatPref = getPrefManager().getChatPreference(new Gson(), "common");
                if (chatPref != null && chatPref.getThemeColor() != null) {
                    try {
                        int themeColor = Color.parseColor(chatPref.getThemeColor());
                        boolean darkColor = ThemeUtils.isDarkColor(themeColor);
                        if (darkColor) {
                            if (ThemeHelper.getThemeMode() == 2)
                                ThemeHelper.setThemeMode(1);
                        } else {
                            if (ThemeHelper.getThemeMode() == 1)
                                ThemeHelper.setThemeMode(2);
                        }
                    } catch (Exception e) {
                        if (ThemeHelper.getThemeMode() == 2)
                            ThemeHelper.setThemeMode(1);
                    }
                } else {
                    if (ThemeHelper.getThemeMode() == 2)
                        ThemeHelper.setThemeMode(1);
                }
            }
        }
        if (this instanceof MessengerActivityBase) {
            moveTaskToBack(true);
        } else {
            super.onBackPressed();
        }
    }
    /**
     * Same decision as initThemeFromPrefs, but it only sets the dark flag, without touching
     * ThemeHelper, the status bar or stored preferences.
     */
    protected void updateThemeFromPrefs() {
        getPrefManager().loadSunriseSunset();
        int activeMode = getPrefManager().getNotificationMode();
        if (activeMode == -1 || activeMode == 1) {
            setDarkModeActive(false);
        } else if (activeMode == 2) {
            setDarkModeActive(true);
        } else if (activeMode == 3) {
            long sunrise = SunTimes.getInstance(this).getSunrise(false);
            long sunset = SunTimes.getInstance(this).getSunset(false);

            long currentTime = System.currentTimeMillis();
            boolean currentlyNightMode = SunTimes.isNightBetween(sunrise, sunset);
            if (currentTime < SunTimes.darkModeSavedTime) {
                if (SunTimes.darkModeSaved) {
                    setDarkModeActive(true);
                } else {
                    setDarkModeActive(false);
                }
            } else {
                if (!currentlyNightMode) {
                    setDarkModeActive(false);
                } else {
                    setDarkModeActive(true);
                }
            }
        } else {
            setDarkModeActive(false);
        }
    }

    /**
     * A static flag limits this to one WebView per process; on failure the flag stays false, so
     * the next call tries again.
     */
    protected void preloadWebView() {
        if (AndroidApplicationBase.webViewInitialized) return;
        try {
            new WebView(getApplicationContext());
            AndroidApplicationBase.webViewInitialized = true;
        }
        catch (Exception e) {
            Logger.logException(BASE_TAG,
                    "AppInit: Got exception while trying to " + "instantiate WebView to avoid night mode issue. Ignoring problem.", e);
        }
    }

    /**
     * Calls computeToolbarColor with negateUpdate and instanceOfThird false and useCustomTheme
     * taken from the parameter, then applies the bars as not the default SMS app.
     */
    public void refreshSystemBars(boolean negateUpdate) {
        boolean appNightFlag4 = isDarkTheme(this);
        int toolbarColor = computeToolbarColor(false, false, negateUpdate);
        applySystemBarTheme(getWindow(), appNightFlag4, toolbarColor, false);
    }

    protected abstract void initViews();

    /**
     * Posts even when already on the main thread, so the action runs after the current message.
     */
    @Override
    public void runOnIdle(Runnable r) {
        if (handler==null)
            handler = new Handler(Looper.getMainLooper());
        handler.post(r);
    }

    /**
     * The messenger screen uses its custom-theme state; chat screens that are not the messenger
     * take the chat branch of computeToolbarColor.
     */
    public int computeBarColor(boolean negateUpdate) {
        boolean instanceOfInit =
                this instanceof MessengerActivity;
        boolean instanceOfThird = !instanceOfInit && this instanceof ChatActivity;
        boolean useCustomTheme = instanceOfInit && MessengerActivityBase.isCustomThemeActive();
        return computeToolbarColor(negateUpdate, instanceOfThird, useCustomTheme);
    }

    public void setDarkModeActive(boolean darkModeActive) {
        this.darkModeActive = darkModeActive;
        ThemeUtils.applyDarkFlag(darkModeActive);
    }

    public void setStatusBarDark(boolean statusBarDark) {
        this.statusBarDark = statusBarDark;
    }

    public void setFullscreen(boolean isFullscreen) {
        this.isFullscreen = isFullscreen;
    }

    public void setReadyFlag(boolean ready) {
        AndroidApplicationBase.setReadyFlag(ready);
    }

    /**
     * Effective theme colour: primary_color when no colour is set or dark mode is active, else
     * themeColor.
     */
    @Override
    public int getCount() {
        return themeColor == 0 || darkModeActive ? ContextCompat.getColor(this, R.color.primary_color) :
                themeColor;
    }

    public int getThemeColor() {
        return getCount();
    }

    /**
     * The bar colour is transparent in dark UI mode unless negated, otherwise black in dark mode
     * or baseColor, and it is also stored in toolbarColor. When the UI mode is neither light nor
     * dark, the result is white from API 26 and black below. Otherwise chat screens get the
     * unmasked colour, the custom theme gets the night colour unless light, and other screens get
     * the bar colour. Example: UI mode 2 on a plain screen gives transparent.
     */
    public int computeToolbarColor(boolean negateUpdate, boolean instanceOfThird, boolean useCustomTheme) {
        boolean appNightFlag3 = isDarkTheme(this);
        boolean isLightColor = isLightTheme(this);
        int result = Color.BLACK;
        int color = isEnabled() ? Color.BLACK : baseColor;
        int barColor = appNightFlag3 && !negateUpdate ? Color.TRANSPARENT : color;
        this.toolbarColor = barColor;
        if (!appNightFlag3 && !isLightColor) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                result = Color.WHITE;
            }
        } else if (instanceOfThird) {
            result = color;
        } else if (useCustomTheme) {
            if (!isLightColor) {
                result = loadToolbarColorOfNight();
            }
        } else {
            result = barColor;
        }
        return result;
    }

    @Override
    public void finishView() {
        if (popupMenu!=null && popupMenu.isShowing()) {
            popupMenu.dismiss();
        }
    }

    /**
     * Resume work waits 100 ms on the tertiary scheduler before runResumeTasks.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            Logger.logInfo("ActivityLife",getClass().getSimpleName()+": onResume");
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        Completable.timer(100, TimeUnit.MILLISECONDS, Providers.getTertiaryProvider()).subscribe(this::runResumeTasks);
    }

    /**
     * Marks a pause and clears prefsLoaded, so the next resume reloads colours; a failure in the
     * application callback is only printed.
     */
    @Override
    protected void onPause() {
        resumedFromPause = true;
        prefsLoaded = false;
        super.onPause();
        try {
            Logger.logInfo("ActivityLife",getClass().getSimpleName()+": onPause");
            ((AndroidApplication) getApplication()).onActivityPaused();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Work that runOnUiThread2 held back while the activity was stopped runs now, in order.
     */
    @Override
    protected void onStart() {
        super.onStart();
        isStopped = false;
        // The list is copied and emptied before posting, so each action is posted once.
        ArrayList<Runnable> pending = new ArrayList<>(pendingRunnables);
        pendingRunnables.clear();
        for (Runnable action : pending) {
            runOnIdle(action);
        }
    }

    @Override
    protected void onStop() {
        // Marked stopped before super.onStop, so runOnUiThread2 calls made during stop are queued.
        isStopped = true;
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity and still lets the superclass handle the item.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return super.onOptionsItemSelected(item);
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        // Open dialogs and popups are closed before destruction, and the time receiver is
        // unregistered.
        if (dialog!=null && dialog.isShowing()) {
            dialog.dismiss();
        }

        if (popupMenu!=null && popupMenu.isShowing()) {
            popupMenu.dismiss();
        }

        releaseThemeScheduler();
        super.onDestroy();
    }

    /**
     * DEFAULT means the schedule dialog derives its radio and switch from the presenter; the other
     * values pin both exactly.
     */
    enum NightModeOption {
        DEFAULT,
        AUTOMATIC_DARK,
        AUTOMATIC_LIGHT,
        MANUAL_DARK,
        MANUAL_LIGHT
    }

    /**
     * Hands the effective theme colour and default-SMS flag to the light status bar helper.
     */
    protected void applyStatusBarStyle(boolean isDefaultSms) {
        int oldColor = getCount();
        SystemBarsHelper.setLightStatusBar(getWindow(), oldColor, isDefaultSms);
    }
}
