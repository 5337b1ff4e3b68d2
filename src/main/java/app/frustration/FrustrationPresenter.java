/*
 * Drives a frustration-report modal: reportFrustration, onTrigger and onIgnored push their work
 * onto the shared IO executor. Each outcome stores true under one of three preference keys, and
 * triggering and ignoring also set the bug plugin's state to 1 and 0. Reporting calls
 * CrashReporter.clearCrashes and builds a bug on the host fragment with a message and duration. If
 * canShowModal allows it, a screenshot is then captured into the bug. Both paths end by dismissing
 * the modal and finishing the host on the UI thread. The view is read through hostRef each time,
 * and every step tolerates it being null.
 */
package app.frustration;

import android.net.Uri;

import com.instabug.bug.BugManager;
import com.instabug.bug.BugPlugin;
import com.instabug.bug.R;
import com.instabug.library.core.plugin.Plugin;

import kotlin.jvm.internal.Intrinsics;

import reporting.CrashReporter;
import core.ScreenshotCapture;
import threading.ThreadUtils;
import ui.base.HostFragment;
import triggers.TriggerStore;
import prefs.PreferencesHelper;
import screens.ScreenEligibility;
import settings.InstabugSettings;
import report.BugReport;
import ui.base.Presenter;
import ui.base.WeakHostPresenter;

import java.util.concurrent.ThreadPoolExecutor;

public final class FrustrationPresenter extends WeakHostPresenter implements Presenter {

    private final FrustrationModal view;
    private final ThreadPoolExecutor executor;
    private final String ignoredKey;
    private final String reportedKey;
    private final String triggersKey;

    public FrustrationPresenter(FrustrationModal view) {
        super(view);
        this.view = view;
        this.ignoredKey = "proactive_bugs_modal_ignored";
        this.reportedKey = "proactive_bugs_modal_reported";
        this.triggersKey = "proactive_bugs_modal_triggers";
        this.executor = ThreadUtils.getInstance().getIoExecutor();
    }

    /**
     * dismissViews calls into the view, so it is posted to the UI thread; callers run on the IO
     * executor or inside a screenshot callback.
     */
    private final void dismissOnUiThread() {
        final FrustrationPresenter self = this;
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FrustrationPresenter.dismissViews(self);
            }
        });
    }

    private static void finishDismiss(FrustrationPresenter presenter) {
        presenter.dismissOnUiThread();
    }

    /**
     * With screen restrictions, the host fragment must exist and pass ScreenEligibility as well as
     * proactive reporting being enabled; without them, only the proactive reporting setting
     * decides.
     */
    private final boolean canShowModal() {
        boolean canShow;
        if (InstabugSettings.getInstance().hasScreenRestrictions()) {
            FrustrationModal view = (FrustrationModal) hostRef.get();
            HostFragment hostFragment = view != null ? (HostFragment) view.getHostFragment() : null;
            canShow = (hostFragment != null)
                && InstabugSettings.isProactiveReportingEnabled()
                && ScreenEligibility.INSTANCE.isEligible(hostFragment);
        } else {
            canShow = InstabugSettings.isProactiveReportingEnabled();
        }
        return canShow;
    }

    /**
     * Both branches end in dismissal: after a screenshot attempt, on success or error, when
     * allowed, and immediately otherwise.
     */
    private final void showModal() {
        if (canShowModal()) {
            ScreenshotCapture.Callback callback = new ScreenshotCapture.Callback() {
                @Override
                public void onSuccess(Uri uri) {
                    BugReport report = BugManager.getInstance().getBug();
                    if (report != null) {
                        // A null Uri stores a null screenshot path.
                        report.setScreenshotPath(uri != null ? uri.getPath() : null);
                    }
                    finishDismiss(FrustrationPresenter.this);
                }

                @Override
                public void onError(Throwable e) {
                    finishDismiss(FrustrationPresenter.this);
                }
            };
            ScreenshotCapture.capture(callback);
        } else {
            dismissOnUiThread();
        }
    }

    private final void clearSession() {
        CrashReporter.clearCrashes();
    }

    /**
     * Stores true under the key, so the outcome is kept across runs.
     */
    private final void markKey(String key) {
        PreferencesHelper.putBoolean(key, true);
    }

    /**
     * A null duration is sent as 0.
     */
    private final void sendReport(String comment, Long duration) {
        clearSession();
        submitReport(comment, duration != null ? duration : 0L);
    }

    /**
     * Each getBug call re-reads the bug that createBug just made, and a non-null comment replaces
     * the default "Frustrating experience" message. Without a view or host fragment no bug is
     * created, but showModal still runs.
     */
    private final void submitReport(String comment, long duration) {
        FrustrationModal view = (FrustrationModal) hostRef.get();
        if (view != null) {
            HostFragment hostFragment = (HostFragment) view.getHostFragment();
            if (hostFragment != null) {
                BugManager.getInstance().createBug(hostFragment);
                BugReport report = BugManager.getInstance().getBug();
                if (report != null) {
                    report.setMessage("Frustrating experience");
                }
                if (comment != null) {
                    BugReport updatedReport = BugManager.getInstance().getBug();
                    if (updatedReport != null) {
                        updatedReport.setMessage(comment);
                    }
                }
                BugReport finalReport = BugManager.getInstance().getBug();
                if (finalReport != null) {
                    finalReport.setDuration(duration);
                }
            }
        }
        showModal();
    }

    private final void setBugPluginState(int state) {
        // The plugin is looked up by class and used only if it is a BugPlugin; otherwise the state
        // change is skipped.
        Plugin plugin = CrashReporter.getPlugin(BugPlugin.class);
        BugPlugin bugPlugin = (plugin instanceof BugPlugin) ? (BugPlugin) plugin : null;
        if (bugPlugin != null) {
            bugPlugin.setState(state);
        }
    }

    /**
     * dismissModal runs before finishHost, and each call reads hostRef afresh, so a view that has
     * become null in between is skipped.
     */
    private static void dismissViews(FrustrationPresenter presenter) {
        FrustrationModal view;

        if (presenter.hostRef != null) {
            view = (FrustrationModal) presenter.hostRef.get();
            if (view != null) {
                view.dismissModal();
            }
        }

        if (presenter.hostRef != null) {
            view = (FrustrationModal) presenter.hostRef.get();
            if (view != null) {
                view.finishHost();
            }
        }
    }

    /**
     * Returns at once; on the IO executor it marks the reported key and then sends the report.
     */
    public void reportFrustration(String comment, Long duration) {
        final FrustrationPresenter self = this;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                handleReport(self, comment, duration);
            }
        });
    }

    /**
     * Returns the force-restart title resource only for the exact message "Force restarts", and
     * null for any other message.
     */
    public Integer getDialogTitleRes(String message) {
        return Intrinsics.areEqual(message, "Force restarts") ? R.string.ib_frustrating_experience_force_restart_dialog_title : null;
    }

    /**
     * In the background it marks the triggers key, records the current time as the last trigger
     * and sets the bug plugin state to 1.
     */
    public void onTrigger() {
        final FrustrationPresenter self = this;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                markTriggered(self);
            }
        });
    }

    private static void handleReport(FrustrationPresenter presenter, String comment, Long duration) {

        presenter.markKey(presenter.reportedKey);
        presenter.sendReport(comment, duration);
    }

    private static void markTriggered(FrustrationPresenter presenter) {
        presenter.markKey(presenter.triggersKey);
        TriggerStore.getInstance().setLastTriggerTime(System.currentTimeMillis());
        presenter.setBugPluginState(1);
    }


    /**
     * Finishes the host at once on the calling thread, while marking the ignored key and setting
     * plugin state 0 happen later on the executor.
     */
    public void onIgnored() {
        final FrustrationPresenter self = this;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                markIgnored(self);
            }
        });
        FrustrationModal view = hostRef != null ? (FrustrationModal) hostRef.get() : null;
        if (view != null) {
            view.finishHost();
        }
    }

    private static void markIgnored(FrustrationPresenter presenter) {
        presenter.markKey(presenter.ignoredKey);
        presenter.setBugPluginState(0);
    }
}
