/*
 * Guides the user to grant the draw-over-other-apps permission. Once it is held, it starts
 * FloatingChatService for a thread passed in the intent, then finishes with result -1. The enable
 * button opens the system overlay screen. While the user is away, a one-second poll sends a
 * package-scoped broadcast, and checkReceiver turns each one into a launch of InvisibleActivity,
 * whose result comes back through onActivityResult. A separate one-second tick started in onCreate
 * calls checkIfCanDrawOver2 on mainScheduler, which PermissionActivityHelper sets from outside. On
 * MIUI 28 or later, an extra dialog sends the user to a permission editor unless the grant came
 * through the mi_perm path.
 */
package com.prirara.chat.sms.presentation.launch;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import app.ads.BaseSettingsActivity;
import app.ads.Presenter;
import app.core.BadgeManager;
import app.core.SmsNotificationManager;
import app.core.StringUtils;
import app.core.StyledDialog;
import app.di.ActivityInjector;
import app.di.providers.ActivityModule;
import app.messaging.SharedPreferenceManager;
import app.utils.ColorUtils;
import app.utils.Logger;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prirara.chat.sms.R;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;
import com.prirara.chat.sms.domain.services.FloatingChatService;

import event.AppEvent;

import java.util.concurrent.TimeUnit;

import io.reactivex.schedulers.Schedulers;

public class PermissionActivity extends BaseSettingsActivity {

    /**
     * Subscription of the one-second broadcast poll; startPolling replaces it and stopPolling
     * disposes it.
     */
    private Disposable pollDisposable;
    /**
     * Thread from the launching intent or from onNewIntent; when non-null it is handed to
     * FloatingChatService once the overlay permission is held.
     */
    private ThreadModel thread;
    /**
     * Quick-reply strings from the intent; sendQuickReply forwards them only when there are
     * exactly three and the first is non-null.
     */
    private String[] fastReplies;
    private boolean archived;
    /**
     * Observer scheduler for both interval streams; it is set from outside the class, through
     * PermissionActivityHelper.
     */
    Scheduler mainScheduler;

    /**
     * True while the user is in a settings screen opened from here, which keeps
     * checkIfCanDrawOver2 from showing the dialog; onStart and each settings result reset it.
     */
    private boolean returningFromSettings;
    /**
     * Keeps FloatingChatService from being started twice, since checkIfCanDrawOver2 runs every
     * second.
     */
    private boolean floatingServiceStarted;
    /**
     * Set from the mi_perm extra or after InvisibleActivity returns -1; when true,
     * checkIfCanDrawOver2 skips the MIUI dialog and goes straight to finishing.
     */
    private boolean fromMiPermission;
    public static Intent newIntent(Context context) {
        return new Intent(context, PermissionActivity.class);
    }
    /**
     * One-second permission re-check created in onCreate and disposed in onDestroy.
     */
    private Disposable tickDisposable;
    private ActivityInjector viewModel;
    @BindView(R.id.enabled_button)
    Button mEnabledButton;

    @Override
    public Presenter getPresenter() {
        return null;
    }

    @Override
    public ActivityInjector createPresenter() {
        return viewModel;
    }

    /** The screen has only the enable button, bound in onCreate; nothing to set up here. */
    @Override
    protected void initViews() {
    }

    /**
     * Runs on Schedulers.single() from onCreate; it updates the badge and returns true so that the
     * Single emits a value.
     */
    private Boolean requestOverlayPermission() {
        BadgeManager.updateBadgeAsync(this, 0x921);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Both settings request codes reset the same way: the overlay screen opened by the button
        // and the editor opened by the dialog. Each leaves the away state, stops the poll and
        // re-checks at once.
        if (requestCode == 0x7DC) {
            returningFromSettings = false;
            stopPolling();
            checkIfCanDrawOver2();
        } else if (requestCode == 0x7DE) {
            returningFromSettings = false;
            stopPolling();
            checkIfCanDrawOver2();
        } else if (requestCode == 0x7DD && resultCode == -1) {
            fromMiPermission = true;

            Single.fromCallable(() -> markPermissionGranted())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.single())
                    .subscribe(PermissionActivity::onResultError);

            checkIfCanDrawOver2();
        }
    }

    /**
     * Does nothing while overlays are not allowed. With the permission held on MIUI 28 or later
     * outside the mi_perm path, it only shows the editor dialog, and not while the user is away or
     * after Open settings was tapped. In every other case it starts the floating service for
     * thread at most once, reports -1, posts UPDATE_SETTINGS and finishes. The tick calls it each
     * second, so every branch must be safe to repeat.
     */
    private void checkIfCanDrawOver2() {
        int sdk = Build.VERSION.SDK_INT;
        if (Settings.canDrawOverlays(this)) {

            if (StringUtils.isMiuiVersionAtLeast28() && !fromMiPermission) {
                if (!returningFromSettings && dialogEnabled) {
                    showPermissionDialog2();
                }
            } else {

                if (thread != null && !floatingServiceStarted) {
                    floatingServiceStarted = true;
                    Intent intent = new Intent(this, FloatingChatService.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("thread", thread);
                    intent.putExtra("active", true);

                    intent.putExtra("from_permission_activity", true);

                    if (fastReplies != null) {
                        intent.putExtra("fast_replies", fastReplies);
                    }
                    try {
                        // From Android O on, a service started while the app may be in the
                        // background must be started with startForegroundService.
                        if (sdk >= Build.VERSION_CODES.O) {
                            Logger.logDebug("PermissionActivity", "ForegroundService: FloatingChatService, " +
                                    "PermissionActivity#checkIfCanDrawOver()");
                            startForegroundService(intent);
                        } else {
                            startService(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // -1 is the value of RESULT_OK.
                setResult(-1);
                StringUtils.postStatusEvent(new AppEvent(null, AppEvent.AppEventType.UPDATE_SETTINGS));
                finish();
            }
        }
    }

    /**
     * Runs on a background scheduler. Stores the grant in SharedPreferenceManager and posts a settings update
     * carrying true.
     */
    private Boolean markPermissionGranted() {
        SharedPreferenceManager cache = SharedPreferenceManager.getInstance(this);
        cache.setMdibp(true);
        Boolean result = true;
        StringUtils.postStatusEvent(new AppEvent(result, AppEvent.AppEventType.UPDATE_SETTINGS));
        return result;
    }

    /**
     * Receives the value or error of markPermissionGranted from onActivityResult and takes no
     * action on either.
     */
    private static void onResultError(Boolean result, Throwable throwable) {

    }

    /**
     * Starts a one-second broadcast loop while the user is in settings, replacing any earlier
     * loop; each tick reaches checkReceiver.
     */
    private void startPolling() {
        stopPolling();
        pollDisposable = Observable.interval(1L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(mainScheduler)
                .subscribe(this::sendPermissionCheckBroadcast);
    }

    /**
     * Whether checkIfCanDrawOver2 may show the MIUI dialog. It turns false after either settings
     * screen is opened and true again after Cancel.
     */
    private boolean dialogEnabled = true;

    /**
     * setPackage limits the broadcast to this app, which matches the not-exported receiver
     * registered in onCreate; the tick count is ignored.
     */
    private void sendPermissionCheckBroadcast(Long aLong) {
        Intent intent = new Intent("com.prirara.chat.sms.permission.check.MUI");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Time in milliseconds of the latest broadcast handled by checkReceiver.
     */
    private long lastCheckTime = 0l;
    /**
     * Re-posts the notification for the first message of thread. Quick replies are passed only
     * when exactly three are given and the first is set; two replies, for example, pass null.
     * Badges refresh 100 ms later on the calling thread's handler, the main thread when called
     * from onCreate.
     */
    private void sendQuickReply() {
        if (thread != null && thread.getMessages() != null && thread.getMessages().size() != 0) {
            MessageModel message = thread.getMessages().get(0);
            if (message.getSmsBody() != null) {
                String[] sendReplies = fastReplies;
                if (fastReplies == null || fastReplies.length != 3 || fastReplies[0] == null) {
                    sendReplies = null;
                }
                SmsNotificationManager.notifyUserCompatAsync(this, thread, message, null, sendReplies, true, true, archived);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BadgeManager.refreshBadges(PermissionActivity.this);
                    }
                }, 100);
            }
        }
    }

    /**
     * Returns early while finishing or while the dialog is already showing, so the per-second tick
     * never stacks dialogs. The message mentions an editor only if StringUtils.hasPermissionEditor
     * finds one, and errors while building or showing the dialog are swallowed.
     */
    private void showPermissionDialog2() {
        if (isFinishing()) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        int dialogMessageResourceId = StringUtils.hasPermissionEditor(this, getPackageName()) ?
                R.string.enabled_dialog_message
                :
                R.string.enabled_dialog_message_no_editor;
        try {
            dialog = new StyledDialog.Builder(this)
                    .setPendingLevel(getCount())
                    .setTitle(R.string.enabled_dialog_title)
                    .setMessage(dialogMessageResourceId)
                    .setPositiveButton(R.string.open_settings, this::onSettingsButtonClick)
                    .setNegativeButton(R.string.cancel, this::onCancelButtonClick)
                    .create();
            dialog.show();

        } catch (Exception e) {
            // no op.
        }
    }

    private void stopPolling() {
        if (pollDisposable != null && !pollDisposable.isDisposed()) {
            pollDisposable.dispose();
        }
    }

    /**
     * Opens the permission editor with the code that onActivityResult handles, marks the user as
     * away and starts the broadcast poll.
     */
    private void onSettingsButtonClick(DialogInterface dialogInterface, int i) {
        StringUtils.openPermissionEditor(this, getPackageName(), 0x7DE);
        returningFromSettings = true;
        dialogEnabled = false;
        startPolling();
    }

    /**
     * Allows the dialog again, so the next tick shows it anew while its conditions still hold.
     */
    private void onCancelButtonClick(DialogInterface dialogInterface, int i) {
        dialogEnabled = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout_permission);
        ButterKnife.bind(this);
        ColorUtils.log("PermissionActivity", "onCreate");
        // Read before the first check so that a mi_perm launch which already holds the permission
        // can finish just below.
        fromMiPermission = getIntent().getBooleanExtra("mi_perm", false);

        Single.fromCallable(() -> requestOverlayPermission())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.single())
                .subscribe();

        // finish() does not end onCreate, so the setup below still runs.
        if (Settings.canDrawOverlays(this) && fromMiPermission) {
            finish();
        }

        // createPresenter returns this injector, so it is null until this line has run.
        viewModel = ActivityInjector.Factory.create(getAppComponent(), new ActivityModule(this));
        viewModel.injectPermissionActivity(this);

        thread = getIntent().getParcelableExtra("thread");
        fastReplies = getIntent().getStringArrayExtra("fast_replies");
        // Thread failures are cleared and the notification re-posted only when a thread was passed
        // in.
        if (thread != null) {
            StringUtils.clearThreadFailures(this, thread);
            archived = getIntent().getBooleanExtra("isArchived", false);
            sendQuickReply();
        }

        mEnabledButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without the permission, it opens the system overlay screen for this package and
                // polls while the user is away. With the permission, only MIUI 28 or later outside
                // the mi_perm path has a further step, the editor dialog.
                if (!Settings.canDrawOverlays(PermissionActivity.this)) {
                    Intent request = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName()));
                    try {
                        startActivityForResult(request, 0x7DC);
                        returningFromSettings = true;
                        dialogEnabled = false;
                        startPolling();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (!fromMiPermission) {
                        if (StringUtils.isMiuiVersionAtLeast28()) {
                            showPermissionDialog2();
                        }
                    }
                }
            }
        });

        if (tickDisposable != null && !tickDisposable.isDisposed()) {
            tickDisposable.dispose();
        }

        // Re-checks the permission every second for as long as the activity lives; onDestroy
        // disposes it.
        tickDisposable = Observable.interval(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(mainScheduler)
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long tick) {
                        checkIfCanDrawOver2();

                    }
                });

        // Registered on the application context as not exported, so broadcasts from other apps do
        // not reach checkReceiver; onDestroy unregisters it.
        IntentFilter filter = new IntentFilter("com.prirara.chat.sms.permission.check.MUI");
        ContextCompat.registerReceiver(getApplicationContext(), checkReceiver, filter,
                ContextCompat.RECEIVER_NOT_EXPORTED);

    }


    /**
     * Turns each poll broadcast into a launch of InvisibleActivity with no transition; its result
     * returns to onActivityResult under the code checked there.
     */
    public BroadcastReceiver checkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            lastCheckTime = System.currentTimeMillis();
            Intent checkIntent = new Intent(context, InvisibleActivity.class);
            startActivityForResult(checkIntent, 0x7DD);
            overridePendingTransition(0, 0);
        }
    };

    /**
     * Tears down both intervals, the dialog and the receiver before the base class does, so no
     * later tick or broadcast reaches a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        if (tickDisposable != null && !tickDisposable.isDisposed()) {
            tickDisposable.dispose();
        }
        stopPolling();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        unregisterCheckReceiver();
        super.onDestroy();
        ColorUtils.log("PermissionActivity", "onDestroy");
    }

    /**
     * Errors are ignored, such as the IllegalArgumentException thrown when the receiver is not
     * registered.
     */
    private void unregisterCheckReceiver() {
        try {
            getApplicationContext().unregisterReceiver(checkReceiver);
        } catch (Throwable th) {
            // no op.
        }
    }

    /**
     * Returning to the foreground ends the away state and the broadcast poll before the base class
     * runs.
     */
    @Override
    protected void onStart() {
        returningFromSettings = false;
        stopPolling();
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Replaces thread and the quick replies for a reused instance; unlike onCreate, it does not
     * re-post the notification.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        thread = intent.getParcelableExtra("thread");
        fastReplies = intent.getStringArrayExtra("fast_replies");
    }
}
