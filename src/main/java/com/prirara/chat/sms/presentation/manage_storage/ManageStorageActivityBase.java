/*
 * Settings screen whose Clear data action wipes the app's local state after a confirmation dialog
 * and then ends the app. On OK, the context provider is reset first. An AsyncTask then clears
 * preferences and files in the background, writes the install file text back, sets up analytics if
 * needed, clears Glide's disk cache, deletes databases and calls the subclass's
 * openStorageManagement. onPostExecute clears memory caches and notifications, then removes the
 * app's tasks and kills its running processes. It posts QUIT_APP instead when no ActivityManager
 * is available.
 */
package com.prirara.chat.sms.presentation.manage_storage;

import app.analytics.AnalyticsConfig;
import app.analytics.AnalyticsHolder;

import app.messaging.SharedPreferenceManager;
import app.messaging.AppServices;

import app.device.AppContextProvider;

import app.tracking.ResetHelper;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.prirara.chat.sms.R;

import event.AppEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import app.ads.BaseSettingsActivity;
import app.ads.Presenter;
import app.di.ActivityInjector;
import app.di.providers.ActivityModule;
import app.core.StringUtils;
import app.core.StyledDialog;
import app.utils.ColorUtils;

public abstract class ManageStorageActivityBase extends BaseSettingsActivity {

    /**
     * Filled by ManageStorageActivityBase_ViewBinding.
     */
    Button mClearDataButton;

    /**
     * Kept so that onDestroy can dismiss the confirmation dialog.
     */
    private AlertDialog clearDataDialog;
    private AsyncTask<Void, Void, Void> clearDataTask;

    @Override
    public Presenter getPresenter() {
        return null;
    }

    @Override
    public ActivityInjector createPresenter() {
        // Builds a new injector on each call, unlike PermissionActivity, which returns a stored
        // one.
        return ActivityInjector.Factory.create(getAppComponent(), new ActivityModule(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_storage_base);
        ButterKnife.bind(this);
        ColorUtils.log("ManageStorageActiviyBase", "onCreate");

        refreshToolbarBackground();
        mToolbar.setTitle(R.string.manage_storage);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        // Not null here, because setSupportActionBar has just been called.
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Shows the confirmation dialog: only OK starts the wipe, and Cancel just closes it. If
     * building the dialog throws, the error is ignored and the click has no effect.
     */
    public void onClearData(View view) {
        try {

            clearDataDialog = new StyledDialog.Builder(this)
                    .setPendingLevel(getCount())
                    .setTitle(R.string.clear_all_data)
                    .setMessage(R.string.clear_all_data_warning_message)
                    .setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int arg1) {

                            try {

                                // Failures here are ignored so that the wipe still goes ahead.
                                AppContextProvider.resetProvider();
                                AppContextProvider.clearProvider();

                            } catch (Throwable t) {
                            }

                            clearDataTask = new AsyncTask<Void, Void, Void>() {
                                protected Void doInBackground(Void... arg0) {

                                    // Read before anything is deleted, so it can be written back
                                    // once clearAppCache has removed the files directory.
                                    String xmlVid = StringUtils.readInstallFile(getApplicationContext());
                                    SharedPreferenceManager cache = SharedPreferenceManager.getInstance(ManageStorageActivityBase.this);

                                    try {

                                        // ResetHelper runs only when ColorUtils.isInstalled
                                        // returns false.
                                        if (!ColorUtils.isInstalled(ManageStorageActivityBase.this)) {

                                            ResetHelper resetHelper = ResetHelper.create(getApplicationContext(),
                                                    "YOUR_PROJECT_TOKEN");
                                            resetHelper.run();

                                        }

                                        // Three stores are cleared in turn: the app's cache
                                        // manager, the default preferences and the named
                                        // preferences file. An exception in one skips the ones
                                        // after it.
                                        cache.clearAll();

                                        Context context = ManageStorageActivityBase.this;
                                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                                        SharedPreferences.Editor editor = preferences.edit();
                                        editor.clear();
                                        ColorUtils.commit(editor);

                                        SharedPreferences sp = getSharedPreferences("biggerpanSharedPreferences", 0);
                                        SharedPreferences.Editor editor1 = sp.edit();
                                        editor1.clear();
                                        ColorUtils.commit(editor1);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // Checked before deletion, so that the directory is re-created
                                    // below only if it existed.
                                    boolean xvdr = StringUtils.hasXiaomiDir(getApplicationContext());

                                    // Deletes every entry in the parent of the cache directory
                                    // except databases/, not just the cache.
                                    clearAppCache();

                                    AppServices.clearCachedData();

                                    // Re-creates files/install as a directory and writes the saved
                                    // text to a file named install inside it. If xmlVid is null,
                                    // only the directory is made, and nothing is written if the
                                    // path still exists.
                                    String internalPath = getFilesDir().getPath() + File.separator + "install";
                                    File ipFile = new File(internalPath);

                                    if (!ipFile.exists()) {

                                        ipFile.mkdirs();
                                        if (xmlVid != null) {
                                            File installFile = new File(internalPath,
                                                    "install");
                                            FileOutputStream fout = null;
                                            try {
                                                fout = new FileOutputStream(installFile);
                                                fout.write(xmlVid.getBytes());
                                                fout.close();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            } finally {
                                                if (fout != null) {
                                                    try {
                                                        fout.close();
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        }

                                    }

                                    if (xvdr) {
                                        StringUtils.ensureXiaomiDir(getApplicationContext());
                                    }

                                    // When no analytics instance exists yet, one is initialised
                                    // with log level 3, so the flush below has a tracker.
                                    AnalyticsHolder.AnalyticsInstance aInstance = AnalyticsHolder.instance;

                                    if (aInstance.get() == null) {
                                        AnalyticsConfig aConfig = new AnalyticsConfig.AnalyticsConfigBuilder(ManageStorageActivityBase.this)
                                                .setLogLevel(3)
                                                .build();

                                        aInstance.init(aConfig);
                                    }


                                    aInstance.getTracker().flush();

                                    // Glide's clearDiskCache must run off the main thread, which
                                    // doInBackground provides.
                                    Glide.get(ManageStorageActivityBase.this).clearDiskCache();

                                    // Runs after the analytics flush and the Glide clear; files
                                    // whose path contains rich_communication_db survive.
                                    deleteDatabases();
                                    // Subclass hook, called on the background thread after all
                                    // deletions.
                                    openStorageManagement();

                                    return null;
                                }

                                // Runs on the main thread, which Glide's clearMemory requires.
                                protected void onPostExecute(Void result) {
                                    super.onPostExecute(result);

                                    Glide.get(ManageStorageActivityBase.this).clearMemory();

                                    StringUtils.clearNotifications(ManageStorageActivityBase.this);

                                    ActivityManager am = (ActivityManager)
                                            getSystemService(ACTIVITY_SERVICE);

                                    if (am != null) {

                                        // Removes each of the app's tasks; a failure on one task
                                        // is logged and the loop moves on.
                                        List<ActivityManager.AppTask> tasks = am.getAppTasks();
                                        if (tasks != null && tasks.size() > 0) {
                                            for (ActivityManager.AppTask task : tasks) {
                                                try {
                                                    task.finishAndRemoveTask();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }

                                        // killProcess can only end processes of this app's own
                                        // user ID, so this loop ends the app itself, possibly
                                        // before the finish() below is reached.
                                        List<ActivityManager.RunningAppProcessInfo> processes =
                                                am.getRunningAppProcesses();

                                        if (processes != null && processes.size() > 0) {
                                            for (ActivityManager.RunningAppProcessInfo pi : processes) {
                                                if (pi != null) {
                                                    try {
                                                        android.os.Process.killProcess(pi.pid);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        }

                                    } else {
                                        // Without an ActivityManager, the app is asked to quit
                                        // through an event instead.
                                        StringUtils.postStatusEvent(new AppEvent(null, AppEvent.AppEventType.QUIT_APP));
                                    }

                                    finish();
                                }

                            };
                            clearDataTask.execute();
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        } catch (Exception e) {
        }

    }

    /**
     * Works on the parent of getCacheDir, so files go too; databases/ is left to deleteDatabases.
     */
    public void clearAppCache() {
        // Example: with the cache at <data>/cache, the loop visits the entries of <data>, such as
        // cache and files, and skips databases.
        File file = getCacheDir();
        file = new File(file.getParent());
        if (file.exists()) {
            String[] children = file.list();
            for (String s : children) {
                if (!"databases".equals(s)) StringUtils.deleteRecursively(new File(file, s));
            }
        }
    }

    public void deleteDatabases() {
        // Deletes only the direct children of <dataDir>/databases. Any whose path contains
        // rich_communication_db is kept, including companion files whose names start the same way.
        File dir = new File(getApplicationInfo().dataDir + "/databases");
        if (dir.isDirectory()) {
            for (File f : dir.listFiles()) {
                if (!f.getPath().contains("rich_communication_db")) {
                    f.delete();
                }
            }
        }
    }

    /**
     * Called from doInBackground after all deletions, off the main thread.
     */
    protected abstract void openStorageManagement();

    @Override
    protected void onDestroy() {
        // Dismissed so the dialog does not outlive the activity window.
        if (clearDataDialog != null && clearDataDialog.isShowing()) {
            clearDataDialog.dismiss();
        }
        super.onDestroy();
        ColorUtils.log("ManageStorageActiviyBase", "onDestroy");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up arrow acts like Back, and the item is still passed to the base class.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
