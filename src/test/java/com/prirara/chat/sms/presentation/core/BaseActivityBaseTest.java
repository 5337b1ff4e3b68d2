/*
 * Exercises the shared screen base class through ManageStorageActivity under Robolectric: choosing
 * theme and night mode from stored preferences, replacing dialogs, holding and delaying UI work,
 * sharing, handing back a relaunch on restart, gating actions on the SMS role, and opening the
 * photo picker after the storage permission. Each test seeds preferences through
 * SharedPreferenceManager before calling start(). start() builds a fully set-up screen and records
 * its controller, so tearDown can destroy whatever is still alive and reset the process-wide night
 * mode. Results are read from the Robolectric shadows, and the main looper is idled wherever the
 * code under test posts work.
 */
package com.prirara.chat.sms.presentation.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.role.RoleManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.picker.gallery.view.PickerActivity;
import com.prirara.chat.sms.AndroidApplicationBase;
import com.prirara.chat.sms.R;
import com.prirara.chat.sms.domain.entities.ChatPreference;
import com.prirara.chat.sms.presentation.manage_storage.ManageStorageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowRoleManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.messaging.SharedPreferenceManager;
import app.messaging.SharedPreferenceManagerBase;
import host.AppHost;
import theme.ThemeHelper;

/**
 * The screen base as the app's screens run on it, shown here through the storage screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityBaseTest {
    /**
     * Every controller made by start(), kept so tearDown can close screens that a test left open.
     */
    private final List<ActivityController<ManageStorageActivity>> started = new ArrayList<>();
    private Context context;
    private SharedPreferenceManager prefs;

    @Before
    public void setUp() {
        // The host is started before app() is read, so the preferences singleton is obtained from
        // the host application's context.
        AppHost.startProviders();
        context = AppHost.app();
        prefs = SharedPreferenceManagerBase.getInstance(context);
    }

    // The night mode is process-wide: screens left open would be recreated by the next test's mode.
    @After
    public void tearDown() {
        for (ActivityController<ManageStorageActivity> controller : started) {
            // Screens a test already destroyed itself, as the dialog test does, are skipped so
            // their lifecycle is not driven a second time.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        // Puts the default back to follow-system, so every test starts from the same night mode
        // whatever the previous one stored.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    private ActivityController<ManageStorageActivity> start() {
        // setup() drives create, start, post-create, resume and visible, so the returned screen is
        // resumed and drawn.
        ActivityController<ManageStorageActivity> controller = Robolectric.buildActivity(ManageStorageActivity.class).setup();
        started.add(controller);
        return controller;
    }

    private boolean started(ManageStorageActivity screen, Class<?> target) {
        // Drains the queue of started activities and returns true on the first whose component
        // class is target. Intents without a component are passed over, and every intent read here
        // is consumed, so a later getNextStartedActivity does not see it.
        for (Intent intent; (intent = shadowOf(screen).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(target.getName())) {
                return true;
            }
        }
        return false;
    }

    private void idle() {
        // Runs what is already queued on the paused main looper without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aScreenStartsInTheStoredNightModeWithTheChatAccentColour() {
        // Stored mode 2 is expected to give theme mode 2 and night enabled; the accent comes from
        // the preference saved with Gson under the "common" key.
        prefs.setNotificationMode(2);
        ChatPreference common = new ChatPreference();
        common.setPrimaryColor("#FF8800");
        prefs.saveChatPreference(new Gson(), "common", common);

        ManageStorageActivity screen = start().get();

        assertEquals(2, ThemeHelper.getThemeMode());
        assertTrue(screen.isEnabled());
        // The saved preference sets no theme colour, so the theme colour falls back to the app's
        // primary_color resource while the accent takes the preference's primary colour.
        assertEquals(ContextCompat.getColor(screen, R.color.primary_color), screen.getThemeColor());
        assertEquals(Color.parseColor("#FF8800"), screen.getAccentColor());
    }

    @Test
    public void theScheduledModeTurnsNightOnBetweenSunsetAndSunrise() {
        long now = System.currentTimeMillis();
        prefs.setNotificationMode(3);
        // Sunset one hour (3,600,000 ms) before now and sunrise one hour after put the current
        // time inside the window, so scheduled mode 3 must resolve to night.
        prefs.setSunset(now - 3_600_000L);
        prefs.setSunrise(now + 3_600_000L);

        ManageStorageActivity screen = start().get();

        assertTrue(screen.isEnabled());
        assertEquals(2, ThemeHelper.getThemeMode());
    }

    @Test
    public void anUnsetModeIsStoredAsDayAndAChatThemeColourTintsTheStatusBar() {
        ChatPreference common = new ChatPreference();
        common.setThemeColor("#224466");
        prefs.saveChatPreference(new Gson(), "common", common);

        // No notification mode is set before this start, so the screen is expected to store mode 1
        // and leave night off.
        ManageStorageActivity screen = start().get();

        assertEquals(1, prefs.getNotificationMode());
        assertFalse(screen.isEnabled());
        assertEquals(Color.parseColor("#224466"), screen.getThemeColor());
        // The chat theme colour must also reach the window's status bar, not only getThemeColor().
        assertEquals(Color.parseColor("#224466"), screen.getWindow().getStatusBarColor());
    }

    @Test
    public void aNewDialogDismissesTheOneShowingAndLeavingClosesIt() {
        ActivityController<ManageStorageActivity> controller = start();
        ManageStorageActivity screen = controller.get();

        screen.showPermissionDialog();
        AlertDialog first = screen.dialog;
        assertTrue(first.isShowing());

        // setProgressVisible(false) builds a new dialog in screen.dialog; the one showing from
        // showPermissionDialog must be dismissed first, so only one dialog is ever on screen.
        screen.setProgressVisible(false);
        assertFalse(first.isShowing());
        assertNotSame(first, screen.dialog);
        assertTrue(screen.dialog.isShowing());

        // Destroying the screen must dismiss the dialog it still holds.
        controller.pause().stop().destroy();
        assertFalse(screen.dialog.isShowing());
    }

    @Test
    public void sharingTheAppOffersItsStoreLinkAsPlainText() {
        ManageStorageActivity screen = start().get();

        screen.shareApp();

        // shareApp starts a chooser; the inner ACTION_SEND intent is read back from the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // Only containment is checked, so the shared text may hold more than the store domain.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(context.getString(R.string.play_store_domain)));
    }

    @Test
    public void workHandedToTheUiThreadWhileStoppedWaitsForTheNextStart() {
        ActivityController<ManageStorageActivity> controller = start();
        ManageStorageActivity screen = controller.get();
        // With the ready flag cleared and the screen stopped, runOnUiThread2 must hold the
        // runnable rather than post it. The one-element array lets the lambda count its runs.
        AndroidApplicationBase.setReadyFlag(false);
        int[] runs = new int[1];

        controller.pause().stop();
        screen.runOnUiThread2(() -> runs[0]++);
        idle();
        assertEquals(0, runs[0]);

        // Starting the screen again releases the held runnable, and after idling it has run
        // exactly once.
        controller.start();
        idle();
        assertEquals(1, runs[0]);
    }

    @Test
    public void cancelledDelayedWorkDoesNotRun() {
        ManageStorageActivity screen = start().get();
        int[] runs = new int[1];
        Runnable kept = () -> runs[0] += 1;
        Runnable cancelled = () -> runs[0] += 10;

        // Both runnables are due at 1000 ms and cancelScheduled removes only the one passed.
        // Idling 999 ms runs nothing; the last millisecond reaches the due time, giving 1 from the
        // kept runnable rather than 11.
        screen.runDelayed(kept, 1000);
        screen.runDelayed(cancelled, 1000);
        screen.cancelScheduled(cancelled);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertEquals(0, runs[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(1, runs[0]);
    }

    @Test
    public void aRestartHandsTheCallerARelaunchIntentWhichTheCallerStartsAgain() {
        ManageStorageActivity screen = start().get();

        // restartActivity(true) is expected to finish with result code 1000 and a relaunch intent
        // for this screen. Reading "showMenu" with a default of true proves the extra is present
        // and set to false.
        screen.restartActivity(true);

        ShadowActivity shadow = shadowOf(screen);
        assertEquals(1000, shadow.getResultCode());
        Intent relaunch = shadow.getResultIntent();
        assertEquals(ManageStorageActivity.class.getName(), relaunch.getComponent().getClassName());
        assertFalse(relaunch.getBooleanExtra("showMenu", true));
        assertTrue(screen.isFinishing());

        // A second screen plays the caller: fed result code 1000 and the relaunch intent, it must
        // start that intent for result under its own request code 7.
        ManageStorageActivity caller = start().get();
        ((BaseActivityBase) caller).onActivityResult(7, 1000, relaunch);
        ShadowActivity.IntentForResult again = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(7, again.requestCode);
        assertEquals(ManageStorageActivity.class.getName(), again.intent.getComponent().getClassName());
    }

    @Test
    public void anActionNeedsTheSmsRoleAndWithoutItExplainsHowToGetIt() {
        ManageStorageActivity screen = start().get();
        // The shadowed RoleManager lists the SMS role as available but not held, so confirmAction
        // must refuse, clear the static defaultSmsHandler flag and show an explaining dialog.
        ShadowRoleManager roles = shadowOf(screen.getSystemService(RoleManager.class));
        roles.addAvailableRole(RoleManager.ROLE_SMS);

        assertFalse(screen.confirmAction(BaseActivityView.ConversationAction.DELETE));
        assertFalse(BaseActivityBase.defaultSmsHandler);
        assertTrue(screen.dialog.isShowing());
        screen.dialog.dismiss();

        // Once the role is held, the same action is allowed, the flag is set and no dialog shows;
        // the earlier dialog was dismissed just above.
        roles.addHeldRole(RoleManager.ROLE_SMS);
        assertTrue(screen.confirmAction(BaseActivityView.ConversationAction.DELETE));
        assertTrue(BaseActivityBase.defaultSmsHandler);
        assertFalse(screen.dialog.isShowing());
    }

    @Test
    public void thePhotoPickerOpensOnlyOnceStorageAccessIsGranted() {
        ManageStorageActivity screen = start().get();

        screen.requestStoragePermissionFor(5);
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // The first request is answered as denied, so after idling no PickerActivity start may
        // have been queued.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        idle();
        assertFalse(started(screen, PickerActivity.class));

        // With READ_MEDIA_IMAGES granted to the application, the request goes straight through.
        // The picker must be started for result with request code 1005 and the limit 5 passed as
        // IMAGES_LIMIT.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        screen.requestStoragePermissionFor(5);
        idle();
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(1005, picker.requestCode);
        assertEquals(PickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(5, picker.intent.getIntExtra("IMAGES_LIMIT", 0));
    }
}
