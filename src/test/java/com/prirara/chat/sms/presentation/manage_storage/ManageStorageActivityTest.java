/*
 * Checks the screen that the system's manage-space entry opens. setUp seeds onboarding, a flag in
 * the default preferences, a file in the files directory and an empty database. Each test then
 * taps the clear-data button and answers the confirmation dialog. Confirming must remove all of
 * that seeded data while the install file keeps the same content. Cancelling must leave everything
 * in place and keep the screen open.
 */
package com.prirara.chat.sms.presentation.manage_storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;

import app.core.StringUtils;
import app.messaging.SharedPreferenceManagerBase;

import host.AppHost;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ManageStorageActivityTest {
    private Context app;
    private File note;
    private File database;

    @Before
    public void setUp() throws Exception {
        AppHost.startProviders();
        AppHost.onboarded();
        app = AppHost.app();
        // Writes the install file first, so the wipe test can read its content before the screen
        // opens and compare it afterwards.
        StringUtils.writeInstallFile(app);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("seen", true).commit();
        note = new File(app.getFilesDir(), "note.txt");
        // createNewFile returns false when the file already exists, so this assertion also catches
        // a note left over from earlier.
        assertTrue(note.createNewFile());
        // Opening and then closing the database creates its file on disk; the path is kept so the
        // tests can check that the file itself is gone or present.
        SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("wiped.db"), null).close();
        database = app.getDatabasePath("wiped.db");
    }

    /** Opens the screen the system's app info opens for "Manage space", as the manifest names it. */
    @SuppressWarnings("unchecked")
    private ManageStorageActivity open() throws Exception {
        // Reads the class name from the package's manageSpaceActivityName instead of naming the
        // activity directly, so the test fails if the manifest stops pointing at this screen.
        String name = app.getPackageManager().getApplicationInfo(app.getPackageName(), 0).manageSpaceActivityName;
        Intent intent = new Intent(Intent.ACTION_DEFAULT).setClassName(app, name);
        return (ManageStorageActivity) AppHost.start((Class<ManageStorageActivity>) Class.forName(name), intent);
    }

    /**
     * Clicks a button of the most recent dialog, then runs the main looper until it is idle, so
     * work the click posts has run before the caller asserts.
     */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void confirmingWipesPreferencesFilesAndDatabasesButKeepsTheInstallMarker() throws Exception {
        String install = StringUtils.readInstallFile(app);
        ManageStorageActivity screen = open();

        screen.mClearDataButton.performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        // The wipe runs in the background and finishes the screen when it is done.
        for (int i = 0; i < 100 && !screen.isFinishing(); i++) {
            AppHost.idle(100);
        }

        // The loop above calls AppHost.idle(100) at most 100 times and stops early once the screen
        // is finishing; if the wipe never finishes, this assertion is what fails.
        assertTrue(screen.isFinishing());
        assertFalse(SharedPreferenceManagerBase.getInstance(app).isOnBoarded());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("seen"));
        assertFalse(note.exists());
        assertFalse(database.exists());
        // The install file is compared with the value read before the screen opened, so the wipe
        // must leave its content unchanged.
        assertEquals(install, StringUtils.readInstallFile(app));
    }

    @Test
    public void cancellingKeepsEverything() throws Exception {
        ManageStorageActivity screen = open();

        screen.mClearDataButton.performClick();
        answer(AlertDialog.BUTTON_NEGATIVE);
        // Idles for 500 so that any wipe wrongly started after the negative answer would show up
        // in the checks below.
        AppHost.idle(500);

        assertTrue(SharedPreferenceManagerBase.getInstance(app).isOnBoarded());
        assertTrue(note.exists());
        assertTrue(database.exists());
        assertFalse(screen.isFinishing());
    }
}
