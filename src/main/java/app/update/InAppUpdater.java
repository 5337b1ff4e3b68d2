/*
 * Wraps the Play in-app update manager in a lazily created singleton that decides whether to offer
 * an update and how. checkForUpdate asks for update info asynchronously. On success,
 * handleUpdateInfo checks the version codes against the config lists, picks IMMEDIATE or FLEXIBLE,
 * and stores the choice in installMode. startUpdate reads that mode, so it depends on an earlier
 * check. onInstallState forwards install states to the stored UpdateListener until
 * unregisterListener clears it.
 */
package app.update;

import app.core.ErrorReporter;
import app.core.RemoteConfig;
import app.core.StringUtils;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.util.ArrayList;

public class InAppUpdater implements InstallStateUpdatedListener {

    /**
     * Double-checked locking in getInstance relies on this being volatile so other threads see a
     * fully built instance.
     */
    private static volatile InAppUpdater instance;
    AppUpdateManager appUpdateManager;
    private static String TAG = "InAppUpdater";
    private UpdateListener stateListener;
    private int installMode = AppUpdateType.FLEXIBLE;
    public static volatile int availableVersion = 0;


    public static InAppUpdater getInstance(Context context) {
        if (instance == null)
            synchronized (InAppUpdater.class) {
                if (instance == null) instance = new InAppUpdater(context);
            }
        return instance;
    }

    private InAppUpdater(Context context) {
        appUpdateManager = AppUpdateManagerFactory.create(context);
    }


    /**
     * The config fields are read when this is called, not when the result arrives. If the request
     * fails, the error is only printed and the callback never runs.
     */
    public void checkForUpdate(RemoteConfig config, UpdateCallback callback) {
        if (appUpdateManager == null) return;

        int minimumVersion = config.minimumVersion;
        ArrayList<String> rottenVersions = config.rottenVersions;
        ArrayList<String> forbiddenVersions = config.forbiddenVersions;


        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        appUpdateInfoTask.addOnSuccessListener((appUpdateInfo) -> handleUpdateInfo(callback, rottenVersions, forbiddenVersions, minimumVersion, appUpdateInfo));
        appUpdateInfoTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e != null) {
                    e.printStackTrace();
                }
            }
        });


    }

    /**
     * Returns silently on a null callback or result. An exception from the info object or the
     * version lookup is reported rather than thrown.
     */
    private void handleUpdateInfo(UpdateCallback callback, ArrayList<String> rottenVersions, ArrayList<String> forbiddenVersions, int minimumVersion, AppUpdateInfo result) {
        if (callback == null) return;
        if (result == null) return;
        int stalDays;
        try {
            // If the store cannot give staleness, the days since StringUtils.lastUpdateTime are
            // used instead. Integer division truncates, so 47 hours counts as 1 day.
            stalDays = result.clientVersionStalenessDays();
        } catch (Exception e) {
            long days = (long) ((System.currentTimeMillis() - StringUtils.lastUpdateTime) / (1000L * 60 * 60 * 24));
            stalDays = (int) days;
        }

        try {
            // An already downloaded update takes precedence over every version rule below.
            if (result.installStatus() == InstallStatus.DOWNLOADED) {
                callback.onDownloaded();
                return;
            }
            if (result.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    || result.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {

                int currentVersion = StringUtils.getVersionCode();

                int availableVersionCode = result.availableVersionCode();

                // An available build listed as rotten is never offered, even when the current
                // build would call for an immediate update.
                if (rottenVersions.contains("" + availableVersionCode)) return;
                // A forbidden current build, or one below the config minimum, forces IMMEDIATE
                // mode and skips the age gate.
                if (forbiddenVersions.contains("" + currentVersion) || currentVersion < minimumVersion) {
                    installMode = AppUpdateType.IMMEDIATE;
                } else {
                    // A rotten current build skips this gate and goes straight to flexible mode.
                    // Otherwise, with current 100: available 101 is never offered; available 103
                    // (difference 3) needs more than 15 stale days; available 106 (difference 6)
                    // passes regardless of age.
                    if (!rottenVersions.contains("" + currentVersion)) {
                        int updateDiff = availableVersionCode - currentVersion;
                        if (updateDiff <= 5) {
                            if (updateDiff <= 1 || stalDays <= 15) return;
                        }
                    }
                    availableVersion = availableVersionCode;
                    installMode = AppUpdateType.FLEXIBLE;
                }

                // The chosen mode is offered only if the store allows it for this update.
                if (result.isUpdateTypeAllowed(installMode)) {
                    callback.onUpdateAvailable(result);
                }
            }
        } catch (Exception e) {
            ErrorReporter.logException(TAG, e);
        }

    }

    @Override
    public void onStateUpdate(InstallState state) {
        onInstallState(state);
    }

    public void completeUpdate() {
        if (appUpdateManager == null) return;
        appUpdateManager.completeUpdate();
    }

    /**
     * Acts only while a listener is stored. FAILED goes to onInstalled and DOWNLOADED to
     * onDownloaded; other statuses are ignored.
     */
    public void onInstallState(InstallState state) {
        if (stateListener != null) {
            if (state.installStatus() == InstallStatus.FAILED) {
                stateListener.onInstalled();
                return;
            }
            if (state.installStatus() == InstallStatus.DOWNLOADED) {
                stateListener.onDownloaded();
                return;
            }

        }
    }

    public void unregisterListener() {
        try {
            appUpdateManager.unregisterListener(this);
            stateListener = null;
        } catch (Exception ignore) {
        }
    }


    /**
     * In FLEXIBLE mode this does nothing unless forceUpdate is set. forceUpdate must be non-null
     * because it is unboxed. The install-state listener is registered only after the flow
     * launches, and only when a listener was given.
     */
    public void startUpdate(Activity activity, AppUpdateInfo result, Boolean forceUpdate, int updateCode, UpdateListener listener) {

        if (appUpdateManager == null || !forceUpdate && installMode == AppUpdateType.FLEXIBLE)
            return;
        try {


            stateListener = listener;
            appUpdateManager.startUpdateFlowForResult(result, installMode, activity, updateCode);
            if (listener != null) {
                appUpdateManager.registerListener(this);

            }

        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }

    }

    public interface UpdateCallback {
        void onUpdateAvailable(AppUpdateInfo availableResult);

        void onDownloaded();
    }

    public interface UpdateListener {
        void onDownloaded();

        void onInstalled();


    }

}
