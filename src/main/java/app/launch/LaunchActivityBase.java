/*
 * Decides which screen to open at launch and opens it. onCreate sets up the window and starts an
 * AsyncTask that does setup work off the UI thread: it refreshes badges, copies helper files,
 * moves a stored value under the SIM serial, checks the default SMS package and sends analytics.
 * The task then returns code 0, 1 or 2, and onPostExecute opens the intro, the default-SMS
 * request, or the messenger or chat shortcut for that code. The initialized flag, which readyCheck
 * reports, becomes true only after that screen has been started. Instances of
 * NotificationLaunchActivity return early from both onCreate and onResume.
 */
package app.launch;

import com.prirara.chat.sms.R;
import app.messaging.SharedPreferenceManager;
import app.messaging.AppServices;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.prirara.chat.sms.AndroidApplication;
import com.prirara.chat.sms.AndroidApplicationBase;
import com.prirara.chat.sms.domain.workers.LaunchActivityWorker;
import com.prirara.chat.sms.presentation.intro.IntroActivity;
import com.prirara.chat.sms.presentation.launch.MessagingDefaultRequestActivity;
import com.prirara.chat.sms.presentation.launch.NotificationLaunchActivity;
import com.prirara.chat.sms.presentation.messenger.MessengerActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

import app.core.AppConstants;
import app.core.BadgeManager;
import app.core.StringUtils;

import org.json.JSONObject;

import analytics.BgrAnalytics;

import app.utils.ColorUtils;
import app.utils.Logger;

public abstract class LaunchActivityBase extends Activity {
    /**
     * Built once in the constructor and handed to StringUtils.waitForPreDraw; each call reports
     * the current value of initialized.
     */
    protected final Callable readyCheck;
    /**
     * Stays false until handleResult has started the chosen screen, and is never reset afterwards.
     */
    protected boolean initialized;
    /**
     * Lets onResume tell the first resume apart from later ones; only later resumes change the
     * window flags.
     */
    protected boolean resumedOnce;

    public LaunchActivityBase() {
        this.readyCheck = this::getReady;
    }

    // Copies helper files in the background
    static void callCopyHelpers(LaunchActivityBase a) {
        a.copyHelperFiles();
    }

    // Runs the (empty) pre-init step
    static void callPreInit(LaunchActivityBase a) {
        a.onPreInit();
    }

    // Opens the messenger for a chat shortcut
    static void callChatShortcut(LaunchActivityBase a) {
        a.openChatShortcut();
    }

    // Opens default request screen
    static void callDefaultRequest(LaunchActivityBase a) {
        a.openDefaultRequest();
    }

    // Opens intro screen
    static void callIntro(LaunchActivityBase a) {
        a.openIntro();
    }

    // Opens messenger screen
    static void callMessenger(LaunchActivityBase a) {
        a.openMessenger();
    }

    // Checks for the install marker file
    static boolean callIsInstalled(LaunchActivityBase a) {
        return a.isInstalled();
    }

    // Does nothing
    private void onPreInit() {
    }

    // Returns whether launch routing has finished
    private Boolean getReady() {
        return this.initialized;
    }

    // Opens the messenger for a chat shortcut
    private void openChatShortcut() {
        Intent chatIntent = new Intent(this, MessengerActivity.class);
        chatIntent.putExtra("chat_shortcut", true);
        chatIntent.putExtra(AppConstants.getShortcutIdExtra(), StringUtils.getThreadIdExtra(this.getIntent()));
        chatIntent.setAction("android.intent.action.SEND_MULTIPLE");
        // The three constants are distinct single bits, so OR-ing them gives one mask that
        // addFlags applies in a single call.
        int flags = 65536 | 268435456 | 67108864; // FLAG_ACTIVITY_NO_ANIMATION, FLAG_ACTIVITY_NEW_TASK, FLAG_ACTIVITY_CLEAR_TOP
        chatIntent.addFlags(flags);
        chatIntent.putExtra("cancel_pending_transition", true);
        this.startActivity(chatIntent);
        return;
    }

    // Opens default request screen
    private void openDefaultRequest() {
        Intent requestIntent = new Intent(this, MessagingDefaultRequestActivity.class);
        requestIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // Request code 1000 is shared with openIntro, and onActivityResult does not check it; any
        // result other than RESULT_OK from either screen closes this activity.
        this.startActivityForResult(requestIntent, 1000);
        Logger.markTimer("DefaultRequestActivity startActivityForResult");
        return;
    }

    // Opens intro screen
    private void openIntro() {
        Intent introIntent = new Intent(this, IntroActivity.class);
        this.startActivityForResult(introIntent, 1000);
        Logger.markTimer("IntroActivity startActivityForResult");
        return;
    }

    // Opens messenger screen
    private void openMessenger() {
        Intent messengerIntent = new Intent(this, MessengerActivity.class);
        messengerIntent.putExtra("cancel_pending_transition", true);
        Logger.markTimer("MessengerActivity before getSplashModeEnded");
        // The extra is true while the application has not yet reported ready, so the messenger
        // knows at start whether the app was still in splash mode.
        boolean splashScreen = !AndroidApplicationBase.isReadyFlag();
        messengerIntent.putExtra("splash_screen", splashScreen);
        Logger.markTimer("MessengerActivity before startActivityForResult");
        this.startActivity(messengerIntent);
        Logger.markTimer("MessengerActivity startActivityForResult");
        return;
    }

    // Updates the stored launch time if more than 500 ms have passed
    private void updateLastLaunchTime() {
        long currentTime = System.currentTimeMillis();
        long lastUpdate = AppServices.getInstance().getLastUpdate();
        // Throttles writes. For example, with a stored time of 1000 a launch at 1400 gives 400,
        // which is not above 500, so nothing is written; a launch at 1600 gives 600, so the time
        // is rewritten.
        if (currentTime - lastUpdate > 500L) {
            long newUpdate = System.currentTimeMillis();
            AppServices.getInstance().setLastUpdate(newUpdate);
        }
        return;
    }

    // Copies helper files into the private "Helpers" directory if missing
    private void copyHelperFiles() {
        new AsyncTask<Void, Void, Void>() {
            protected Void copyFilesInBackground(Void... params) {
                // getDir with MODE_PRIVATE returns the app-private directory and creates it if
                // needed, so the mkdirs call below only runs if it is still missing.
                File helperDir = LaunchActivityBase.this.getDir("Helpers", Context.MODE_PRIVATE);
                if (!helperDir.exists()) {
                    helperDir.mkdirs();
                }
                
                // Copy queries.json from raw resources
                String jsonPath = helperDir.getPath() + File.separator + "queries.json";
                File jsonFile = new File(jsonPath);
                // Copies only when the target is absent, so an existing file is never overwritten.
                // A failed copy is printed and the method goes on to the next file.
                if (!jsonFile.exists()) {
                    InputStream jsonStream = LaunchActivityBase.this.getResources().openRawResource(R.raw.queries);
                    try {
                        StringUtils.copyStreamToFile(jsonStream, jsonFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                
                // Copy scrap_script.js from assets
                String jsPath = helperDir.getPath() + File.separator + "scrap_script.js";
                File jsFile = new File(jsPath);
                // Two nested try blocks keep a failure to open the asset apart from a failure
                // while copying it; both are only printed.
                if (!jsFile.exists()) {
                    try {
                        InputStream jsStream = LaunchActivityBase.this.getAssets().open("js/scrap_script.js");
                        try {
                            StringUtils.copyStreamToFile(jsStream, jsFile);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }
            
            protected Void doInBackground(Void... params) {
                return copyFilesInBackground(params);
            }
        }.execute();
    }

    // Closes the launcher if the started screen did not return RESULT_OK
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Fires for the intro and default-request screens started with request code 1000. If they
        // return RESULT_OK, this activity stays open.
        if (resultCode != Activity.RESULT_OK) {
            this.finish();
        }
        return;
    }

    // Initializes the activity and routes to intro, default request or messenger screen
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.updateLastLaunchTime();
        Logger.markTimer("LaunchActivity onCreate");
        super.onCreate(savedInstanceState);
        // Notification launches stop here, after the launch-time update and super.onCreate, so
        // they get no layout, no ready check and no routing task.
        if (this instanceof NotificationLaunchActivity) {
            return;
        }
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Passes readyCheck before the layout is set. The check stays false until handleResult
        // marks routing done.
        StringUtils.waitForPreDraw(this, this.readyCheck);
        this.setContentView(R.layout.activity_launch);
        ColorUtils.logEvent("LaunchActivityBase", "onCreate");
        try {
            if (this.getApplicationContext() instanceof AndroidApplication) {
                ((AndroidApplication) this.getApplicationContext()).initAdsOnce(true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Intent intent = this.getIntent();
        boolean shortcutExtra = intent.hasExtra("chat_shortcut");
        // Ends up false whenever the extra is absent, so only an explicit true routes code 2 to
        // the chat shortcut.
        final boolean chatShortcut = shortcutExtra ? intent.getBooleanExtra("chat_shortcut", false) : false;
        
        new AsyncTask<Void, Void, Integer>() {
            private boolean isApplicationReady() {
                // Ready means the application context exists and its ad config has been loaded.
                // This test and the worker enqueue below are handed to pollCallable.
                return LaunchActivityBase.this.getApplicationContext() != null
                    && ((AndroidApplication) LaunchActivityBase.this.getApplicationContext()).getAdConfig() != null;
            }
            
            private static void enqueueWorker(Context ctx) {
                try {
                    OneTimeWorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(LaunchActivityWorker.class);
                    WorkManager.getInstance(ctx).enqueue(requestBuilder.build());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            
            protected Integer runInBackground(Void... params) {
                Context context = LaunchActivityBase.this.getApplicationContext();
                BadgeManager.refreshBadges(context);
                LaunchActivityBase.callPreInit(LaunchActivityBase.this);
                LaunchActivityBase.callCopyHelpers(LaunchActivityBase.this);
                SharedPreferenceManager cache = SharedPreferenceManager.getInstance(context);
                // Moves a value stored under the null key to a key based on the SIM serial. The
                // old entry is removed first, so when no serial can be read the value is not
                // stored again.
                if (cache.getPreference(null) != null) {
                    String phoneValue = cache.getPreference(null);
                    cache.removePhone();
                    String simSerial = StringUtils.getSimSerial(LaunchActivityBase.this);
                    if (simSerial != null) {
                        cache.setPhoneOrValue(simSerial, phoneValue);
                    }
                }
                String ourPackage = LaunchActivityBase.this.getPackageName();
                boolean isDefaultPackage = false;
                String defaultSmsPackage;
                try {
                    // A throw or a missing method on the device leaves isDefaultPackage false. An
                    // onboarded user then gets code 1 and the default-request screen.
                    defaultSmsPackage = StringUtils.getDefaultSmsPackage(context);
                    isDefaultPackage = ourPackage.equals(defaultSmsPackage);
                } catch (Exception | NoSuchMethodError ex) {
                    ex.printStackTrace();
                }
                StringUtils.pollCallable(
                    () -> isApplicationReady(),
                    () -> enqueueWorker(context),
                    false,
                    1000
                );
                // Sets the routing code. A user who is not onboarded gets 0 (intro) whatever the
                // default package is. An onboarded user gets 1 if this app is not the default SMS
                // app, else 2. For example, onboarded with our package as the default gives 2,
                // then the messenger opens.
                if (!cache.isOnBoarded()) {
                    try {
                        // Applies the theme only if it has not been resolved yet; any exception is
                        // swallowed so that intro routing still goes ahead.
                        if (!AndroidApplicationBase.themeResolved && LaunchActivityBase.this.getApplicationContext() instanceof AndroidApplication) {
                            ((AndroidApplication) LaunchActivityBase.this.getApplicationContext()).applyThemeNow();
                        }
                    } catch (Exception ignored) {
                    }
                    // A missing install marker counts as a first run, so "Downloads" is sent once
                    // before the "App opened" event. isInstalled also asks StringUtils to write
                    // the marker.
                    if (!LaunchActivityBase.callIsInstalled(LaunchActivityBase.this)) {
                        StringUtils.sendAnalyticsAsync(context, "Downloads", new JSONObject());
                    }
                    BgrAnalytics.flushPendingEvents(context);
                    StringUtils.sendAnalyticsAsync(context, "App opened", new JSONObject());
                    return 0;
                } else if (!isDefaultPackage) {
                    BgrAnalytics.flushPendingEvents(context);
                    StringUtils.sendAnalyticsAsync(context, "App opened", new JSONObject());
                    return 1;
                } else {
                    Logger.markTimer("LaunchActivity sendPendingAnalyticsEvents");
                    BgrAnalytics.flushPendingEvents(context);
                    StringUtils.sendAnalyticsAsync(context, "App opened", new JSONObject());
                    // The return value is ignored here; the call is made for its side effect of
                    // asking for the install marker to be written when it is missing.
                    LaunchActivityBase.callIsInstalled(LaunchActivityBase.this);
                    Logger.markTimer("LaunchActivity before startMessengerActivity");
                    return 2;
                }
            }
            
            protected void handleResult(Integer result) {
                super.onPostExecute(result);
                // Runs on the UI thread through onPostExecute. Codes 0, 1 and 2 each start one
                // screen, and runInBackground returns no other code.
                int resultValue = result;
                if (resultValue != 0) {
                    if (resultValue != 1) {
                        if (resultValue == 2) {
                            if (chatShortcut) {
                                LaunchActivityBase.callChatShortcut(LaunchActivityBase.this);
                            } else {
                                LaunchActivityBase.callMessenger(LaunchActivityBase.this);
                            }
                        }
                    } else {
                        LaunchActivityBase.callDefaultRequest(LaunchActivityBase.this);
                    }
                } else {
                    LaunchActivityBase.callIntro(LaunchActivityBase.this);
                }
                // Passing zero for both animations suppresses the transition into the screen just
                // started.
                LaunchActivityBase.this.overridePendingTransition(0, 0);
                // Set last, so readyCheck reports true only after the screen has been started.
                LaunchActivityBase.this.initialized = true;
            }
            
            @Override
            protected Integer doInBackground(Void... voids) {
                return runInBackground(voids);
            }
            
            @Override
            protected void onPostExecute(Integer result) {
                handleResult(result);
            }
        }.execute();
        return;
    }

    // Reacts to activity lifecycle events
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ColorUtils.logEvent("LaunchActivityBase", "onDestroy");
        return;
    }

    // Reacts to activity lifecycle events
    @Override
    protected void onPause() {
        super.onPause();
        ColorUtils.logEvent("LaunchActivityBase", "onPause");
        Logger.logInfo("ActivityLife", "LaunchActivity: onPause");
        return;
    }

    // Reacts to activity lifecycle events
    @Override
    protected void onResume() {
        super.onResume();
        if (this instanceof NotificationLaunchActivity) {
            return;
        }
        if (this.getApplication() instanceof AndroidApplication) {
            AndroidApplicationBase.setInBackground(false);
        }
        // Skips the first resume, so these flags are only added on the second and later resumes; a
        // navigation bar colour of 0 is fully transparent.
        if (this.resumedOnce) {
            int flags = WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS | WindowManager.LayoutParams.FLAG_FULLSCREEN;
            this.getWindow().addFlags(flags);
            this.getWindow().setNavigationBarColor(0);
        }
        this.resumedOnce = true;
        ColorUtils.logEvent("LaunchActivityBase", "onResume");
        Logger.logInfo("ActivityLife", "LaunchActivity: onResume");
        return;
    }

    // Returns whether the install marker file exists; handles the missing case via writeInstallFile
    private boolean isInstalled() {
        String installPath = this.getFilesDir().getPath() + File.separator + "install";
        File installFile = new File(installPath);
        // Returns false when the marker file is missing and asks StringUtils to write it. Returns
        // true only when the file already existed before the call.
        if (!installFile.exists()) {
            StringUtils.writeInstallFile(this);
            return false;
        }
        return true;
    }
}
