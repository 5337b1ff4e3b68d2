/*
 * Hosts the settings list, a RecyclerView fed by SettingsAdapter and driven by SettingsPresenter.
 * It carries out the screen actions requested through the SettingsView methods: opening other
 * screens, showing dialogs, switching the night mode and restarting itself. onCreate injects the
 * presenter, builds the adapter and attaches both; when launched with a "thread" extra it also
 * posts a notification for that thread, and showNotice can then start FloatingChatService. Static
 * flags are shared across instances: isActive reports whether a settings screen is showing, and
 * restartPending, together with a shared main-thread handler, lets onDestroy cancel a delayed
 * self-restart.
 */
package com.prirara.chat.sms.presentation.settings;

import compat.CutoutModeCompat;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.BaseSettingsActivity;
import app.ads.Presenter;
import app.core.BadgeManager;
import app.core.DisplayUtils;
import app.core.SmsNotificationManager;
import app.core.StyledDialog;
import app.core.SunTimes;
import app.core.Utils;
import app.di.ActivityInjector;
import app.di.providers.ActivityModule;
import app.messaging.SharedPreferenceManagerBase;
import app.ringtone.DialogHelper;
import app.ringtone.SettingsPresenter;
import app.ringtone.SettingsRowView;
import app.ringtone.SettingsView;
import app.utils.ColorUtils;
import app.utils.Logger;

import butterknife.ButterKnife;

import com.prirara.chat.sms.R;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;
import com.prirara.chat.sms.domain.services.FloatingChatService;
import com.prirara.chat.sms.presentation.core.BaseActivityBase;
import com.prirara.chat.sms.presentation.messenger.MessengerActivityBase;
import com.stfalcon.chatkit.utils.WrapContentLinearLayoutManager;

import event.AppEvent;

public class SettingsActivity extends BaseSettingsActivity implements SettingsView {
    /**
     * Set by setControlsEnabled and consumed by restartActivity; onDestroy clears it, which turns
     * a restart still waiting on the handler into a no-op.
     */
    private static boolean restartPending;
    /**
     * Created lazily on the main looper and shared by all instances, so posted restarts can
     * outlive the instance that posted them.
     */
    private static Handler mainHandler;
    /**
     * True while an instance is created or resumed, false after onPause; read through isOpen.
     */
    private static boolean isActive;
    SettingsPresenter presenter;
    RecyclerView mSettingsRecyclerView;
    /**
     * The error dialog from showErrorMessage; at most one is kept, and onDestroy dismisses it.
     */
    private AlertDialog dialog3;
    /**
     * Set in onPause and cleared at the end of onResume, so onResume can tell a return from the
     * first start.
     */
    private boolean wasPaused;
    /**
     * Limits showNotice to a single service start per instance; bindItems also stops refreshing
     * rows once it is set.
     */
    private boolean overlayStarted;
    private ThreadModel thread;
    private String[] fastReplies;
    private ActivityInjector component;
    private SettingsAdapter adapter;

    private void initFeatureFlags() {
        if (presenter != null) {
            presenter.resetSettings();
        }
    }

    /**
     * Lets the dialog button listeners read the current dialog3 field at click time.
     */
    static AlertDialog getDialog(SettingsActivity settingsActivity) {
        return settingsActivity.dialog3;
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, SettingsActivity.class);
    }

    private static Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public static boolean isOpen() {
        return isActive;
    }

    private void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Confirm action of showUpgrade: reports whether overlay permission is now granted, then
     * redraws the rows.
     */
    private void onDrawOverGranted() {
        presenter.handleSubmit(Settings.canDrawOverlays(this));
        adapter.notifyDataSetChanged();
    }

    private void refreshAdapterAfterDeny() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Confirm action of showConfirm: refreshes with false and the current overlay permission, then
     * asks the presenter for its restart dialog.
     */
    private void onDrawOverDenied() {
        presenter.refreshSettings(false, Settings.canDrawOverlays(this));
        presenter.showRestartDialog();
        adapter.notifyDataSetChanged();
    }

    private void refreshAdapterAfterCancel() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Runs only if restartPending is still set. Clearing it first means only the first of several
     * posted runs restarts, and none runs after onDestroy. Finishing before starting the new
     * intent swaps in the fresh instance with a fade.
     */
    private void restartActivity(Intent intent) {
        if (restartPending) {
            restartPending = false;
            finish();
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            Logger.logDebug("SettingsActivity", "onCreate is forced");
        }
    }

    /**
     * Posts a notification for the first message of the launch thread, only when the thread has at
     * least one message and that message has a body.
     */
    private void sendQuickReply() {
        if (thread != null && thread.getMessages() != null && thread.getMessages().size() != 0) {
            MessageModel message = (MessageModel) thread.getMessages().get(0);
            if (message.getSmsBody() != null) {
                String[] fastRepliesSafe = fastReplies;
                // Fast replies are passed only as exactly three entries with a non-null first one.
                // For example, two entries or a null first entry send null instead.
                if (fastReplies != null && fastReplies.length == 3 && fastReplies[0] != null) {
                    fastRepliesSafe = fastReplies;
                } else {
                    fastRepliesSafe = null;
                }
                SmsNotificationManager.notifyUserCompatAsync(this, thread, message, null, fastRepliesSafe, true, true, chatThemeOverride);
                // Badges are refreshed 100 ms after the notification call, on a handler bound to
                // the current thread's looper.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BadgeManager.refreshBadges(SettingsActivity.this);
                    }
                }, 100L);
            }
        }
    }

    private void applyWindowStyle() {
        Window window = getWindow();
        Resources resources = getResources();
        boolean isDarkTheme = BaseActivityBase.isDarkTheme(this);
        boolean isLightTheme = BaseActivityBase.isLightTheme(this);
        // From API 28 the cutout mode is set only for orientation values 2 and 1; any other value
        // leaves it as it was.
        if (Build.VERSION.SDK_INT >= 28) {
            if (resources.getConfiguration().orientation == 2) {
                CutoutModeCompat.setCutoutMode(window.getAttributes(), 2);
            } else if (resources.getConfiguration().orientation == 1) {
                CutoutModeCompat.setCutoutMode(window.getAttributes(), 1);
            }
        }
        applyWindowTheme(false, window, isDarkTheme || isLightTheme);
        setWindowLightStatus(window, true, true);
    }

    @Override
    public void showRetryDialog() {
        startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_BUBBLE_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName()));
    }

    /**
     * Fades a foreground color over the whole window for 400 ms, from the dark theme primary color
     * to the value from getCount. It then ends with RESULT_OK carrying settingsReload and the new
     * language code. super.finish skips this class's finish override, so no back transition runs,
     * and overridePendingTransition(0, 0) removes the close animation.
     */
    @Override
    public void onLanguageChanged(final String language) {
                        MessengerActivityBase.setActive(false);
        int purpleColor = getResources().getColor(R.color.theme_dark_color_primary, getTheme());
        int whiteColor = getCount();
        ValueAnimator valueAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), purpleColor, whiteColor);
        valueAnimator.setDuration(400);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                SettingsActivity.this.getWindow().getDecorView().setForeground(new ColorDrawable((Integer) animator.getAnimatedValue()));
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Intent intent = new Intent();
                intent.putExtra("settingsReload", true);
                intent.putExtra("languageCode", language);
                setResult(RESULT_OK, intent);
                SettingsActivity.super.finish();
                overridePendingTransition(0, 0);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        valueAnimator.start();
    }


    @Override
    public void showBusy() {
        navigator.openBlockContacts(this);
    }

    @Override
    protected void onPrimaryColorChanged(int color) {
        super.onPrimaryColorChanged(color);
        if (adapter != null) {
            adapter.setAccentColor(color);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Switches dark mode on or off and then restarts the screen. A stored value of 3 is first
     * resolved with SunTimes to 2 at night or 1 by day. Only turning on from 1 or off from 2
     * changes anything. A stored 3 keeps its schedule and records the state through
     * saveScheduleState instead of getting a new priority. For example, value 3 by day with
     * isEnabled true resolves to 1, calls saveScheduleState(true) and posts DARK_MODE_CHANGED.
     */
    @Override
    public void setControlsEnabled(boolean isEnabled) {
        int selectedPriority = presenter.getValue();
        if (selectedPriority == 3) {
            SunTimes sunTimes = SunTimes.getInstance(getApplicationContext());
            if (sunTimes.isNight()) {
                selectedPriority = 2;
            } else {
                selectedPriority = 1;
            }
        }
        if (selectedPriority == 1 && isEnabled) {
            preloadWebView();
            if (presenter.getValue() != 3) {
                presenter.setPriority(2);
            } else {
                saveScheduleState(true);
            }
            Utils.postStatusEvent(new AppEvent(null, AppEvent.AppEventType.DARK_MODE_CHANGED));
        }

        if (selectedPriority == 2 && !isEnabled) {
            if (presenter.getValue() != 3) {
                presenter.setPriority(1);
            } else {
                saveScheduleState(false);
            }
            Utils.postStatusEvent(new AppEvent(null, AppEvent.AppEventType.DARK_MODE_CHANGED));
        }

                // The restart is scheduled in every case, 300 ms later through the shared handler,
                // and onDestroy can still cancel it by clearing restartPending.
                restartPending = true;
        initThemeFromPrefs();
        Intent intent = new Intent(this, SettingsActivity.class);
        intent.putExtra("settingsReload", true);
        intent.addFlags(1140850688);
        getMainHandler().postDelayed(() -> restartActivity(intent), 300L);
    }


    @Override
    public Presenter getPresenter() {
        return presenter;
    }

    @Override
    public ActivityInjector createPresenter() {
        return component;
    }

    @Override
    public void showErrorMessage() {
        // Dismissing any previous dialog keeps only one on screen before dialog3 is replaced.
        if (dialog3 != null && dialog3.isShowing()) {
            dialog3.dismiss();
        }
        try {
            dialog3 = new StyledDialog.Builder(this)
                    .setPendingLevel(getCount())
                    .setTitle(R.string.settings_block_number_dialog_install_sonance_title)
                    .setMessage(R.string.settings_block_number_dialog_install_sonance_msg)
                    .setPositiveButton(R.string.btn_retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Both buttons notify the presenter first and then dismiss whatever
                            // dialog3 holds at that moment.
                            presenter.dismissAndNotify();
                            if (getDialog(SettingsActivity.this) != null && getDialog(SettingsActivity.this).isShowing()) {
                                getDialog(SettingsActivity.this).dismiss();
                            }
                        }
                    }).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            presenter.notifyPresenter();
                            if (getDialog(SettingsActivity.this) != null && getDialog(SettingsActivity.this).isShowing()) {
                                getDialog(SettingsActivity.this).dismiss();
                            }
                        }
                    }).show();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void hideLoading() {
        navigator.openBlockedContacts(this);
    }

    /**
     * A second SIM or an unknown number goes to the verify screen with the number as is, possibly
     * null; otherwise the CDMA SIM check runs.
     */
    @Override
    public void showPhoneNumber(String phone, boolean sim2) {
        if (sim2 || phone == null) {
            navigator.openVerify(this, phone);
        } else {
            Utils.verifyCdmaSim(this, false);
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.navigation_back_enter, R.anim.navigation_back_exit);
    }

    @Override
    public void showNotice() {
        // Runs at most once per instance and only with a launch thread. The flag is set before the
        // permission check, so a call without overlay permission also uses up that single attempt.
        if (!overlayStarted && thread != null) {
            overlayStarted = true;
            int SDK_INT = Build.VERSION.SDK_INT;
            if (android.provider.Settings.canDrawOverlays(this) &&
                    thread != null) {
                Intent destroyIntent = new Intent(this, FloatingChatService.class);
                destroyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                destroyIntent.putExtra("thread", thread);
                if (fastReplies != null) {
                    destroyIntent.putExtra("fast_replies", fastReplies);
                }
                try {
                    // From Android O a service start of this kind goes through
                    // startForegroundService. Failures are printed, and the preference write and
                    // event below still happen.
                    if (SDK_INT >= Build.VERSION_CODES.O) {
                        Logger.logInfo("SettingsActivity", "ForegroundService: FloatingChatService, SettingsActivity#drawOverIfNeeded()");
                        startForegroundService(destroyIntent);
                    } else {
                        startService(destroyIntent);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                SharedPreferenceManagerBase.getInstance(this).setSmsNotificationsEnabled(true);
                Utils.postStatusEvent(new AppEvent(null, AppEvent.AppEventType.UPDATE_SETTINGS));
            }
        }
    }

    @Override
    protected void onThemeChanged() {
        super.onThemeChanged();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void refreshList() {
        // RecyclerView throws IllegalStateException when notified during layout or scroll; that
        // case is printed and skipped.
        try {
            adapter.notifyDataSetChanged();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 6000 with RESULT_OK refreshes with the current overlay permission, and 2023 redraws
        // whatever the result. The 1006 check is separate, and its "ringtone" extra is the key
        // RingtoneActivity.finish writes.
        if (requestCode == 6000 && resultCode == RESULT_OK) {
            presenter.refreshSettings(true, android.provider.Settings.canDrawOverlays(this));
        } else if (requestCode == 2023) {
            adapter.notifyDataSetChanged();
        }

        if (requestCode == 1006 && resultCode == RESULT_OK && data != null) {
            String ringtoneName = data.getStringExtra("ringtone");
            if (ringtoneName != null) {
                presenter.saveName(ringtoneName);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes through the finish override. Then the dark mode override is
        // set and the back animation is applied again.
        super.onBackPressed();
        BaseActivityBase.setDarkModeOverride(true);
        overridePendingTransition(R.anim.navigation_back_enter, R.anim.navigation_back_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

                MessengerActivityBase.setActive(false);
        isActive = true;
        setContentView(R.layout.fragment_settings);
        // Binding needs the content view set above, and injection must come before the presenter
        // or adapter is used below.
        ButterKnife.bind(this);
        ColorUtils.logEvent("SettingsActivity", "onCreate");
        component = ActivityInjector.Factory.create(
                getAppComponent(),
                new ActivityModule(this)
        );
        component.injectSettingsActivity(this);
        applyWindowStyle();
        refreshToolbarBackground();
        setTitle(R.string.settings);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setToolbarTitleRes(R.string.settings);
        int paddingTop = (int) DisplayUtils.getStatusBarHeight(getApplicationContext());

        if (mContentView != null) {
            mContentView.setPadding(0, paddingTop, 0, 0);
        }
        thread = getIntent().getParcelableExtra("thread");
        fastReplies = getIntent().getStringArrayExtra("fast_replies");
        // chatThemeOverride is set before sendQuickReply because that call passes it on to the
        // notification.
        if (thread != null) {
            chatThemeOverride = getIntent().getBooleanExtra("isArchived", false);
            Utils.clearThreadFailures(this, thread);
            sendQuickReply();
        }
        adapter = new SettingsAdapter(
                this,
                presenter,
                primaryColor
        );
        WrapContentLinearLayoutManager wcllManagerInvestigation = new WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false);
        mSettingsRecyclerView.setLayoutManager(wcllManagerInvestigation);
        mSettingsRecyclerView.setAdapter(adapter);
        // Attached only after the adapter exists, since the presenter receives both.
        presenter.attach(this, adapter);
        OverScrollDecoratorHelper.setUpOverScroll(mSettingsRecyclerView, 0);
        getIntent().getBooleanExtra("settingsReload", false);
        // The reload marker is removed from the launch intent once this instance has started.
        getIntent().removeExtra("settingsReload");
    }

    @Override
    protected void onDestroy() {
        // When this instance was paused, onPause already cleared isActive. Leaving it alone here
        // keeps a true value another instance may have set since, such as the one started by
        // restartActivity.
        presenter.detach();
        if (!wasPaused) {
            isActive = false;
        }
        restartPending = false;
        // Dismissed so the dialog does not outlive its activity's window.
        if (dialog3 != null && dialog3.isShowing()) {
            dialog3.dismiss();
            dialog3 = null;
        }
        super.onDestroy();
        ColorUtils.logEvent("SettingsActivity", "onDestroy");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
        ColorUtils.logEvent("SettingsActivity", "onPause");
        wasPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
        ColorUtils.logEvent("SettingsActivity", "onResume");
        // Only on a return after a pause: the color scheme is reapplied with a row redraw as
        // callback, and the settings are reset 500 ms later through initFeatureFlags.
        if (wasPaused) {
            if (presenter != null) {
                presenter.applyColorScheme(() -> refreshAdapter());
            }
            mSettingsRecyclerView.postDelayed(() -> {
                        initFeatureFlags();
                    },
                    500);
        }
        wasPaused = false;
    }

    @Override
    public void setPremium(boolean reset) {
        navigator.openPermission(this, reset);
    }

    @Override
    public void showEmptyState() {
        navigator.openChatPreferences(this,
                -1L,
                0,
                false);
    }

    /**
     * Rows are refreshed only while a launch thread is present and the floating chat has not been
     * started.
     */
    @Override
    public void bindItems(SettingsRowView holder) {
        if (!overlayStarted && thread != null) {
            holder.refresh();
        }
    }

    /**
     * The priority is stored before the equality check, so picking the current value still saves
     * it and then stops. Value 3 starts the theme scheduler. Any other value becomes the AppCompat
     * default night mode, and 2 first preloads the web view and posts DARK_MODE_CHANGED. Theme and
     * preferences are reloaded only when the night mode read back equals the chosen value.
     */
    @Override
    public void updateItem(int position, boolean checked) {
        int currentPriority = presenter.getValue();
        presenter.setPriority(position);

        if (position == currentPriority) {
            return;
        }
        if (position == 3) {
            initThemeScheduler();
        } else {
                        if (position == 2) {
                preloadWebView();
                Utils.postStatusEvent(new AppEvent(null, AppEvent.AppEventType.DARK_MODE_CHANGED));
            }
            AppCompatDelegate.setDefaultNightMode(position);
            getDelegate().applyDayNight();
            if(position == AppCompatDelegate.getDefaultNightMode()) {
                updateThemeFromPrefs();
                loadPreferences();
            }
        }
    }

    /**
     * Confirm runs onDrawOverDenied; cancel only redraws the rows.
     */
    @Override
    public void showConfirm() {
        DialogHelper.showDialog(getLayoutInflater(),
                R.string.draw_over_restart_title,
                R.string.draw_over_restart_msg,
                () -> {
                    onDrawOverDenied();
                },
                () -> {
                    refreshAdapterAfterCancel();
                },
                getCount());
    }

    /**
     * Confirm runs onDrawOverGranted; cancel only redraws the rows.
     */
    @Override
    public void showUpgrade() {
        DialogHelper.showDialog(getLayoutInflater(),
                R.string.draw_over_settings_title,
                R.string.draw_over_settings_msg,
                () -> {
                    onDrawOverGranted();
                },
                () -> {
                    refreshAdapterAfterDeny();
                },
                getCount());
    }
}
