/*
 * Checks the settings screen opened through Navigator.openSettings. It covers switches and choice
 * dialogs that are stored and shown again on reopening, receipt switches that appear only after
 * analytics is declined, and the emoji model row that deletes its file. It also covers night mode,
 * a language change whose code is returned to the caller, and the sound row on an older SDK. row
 * binds each adapter position into a fresh holder and matches the title, tap clicks that row, and
 * choose clicks a radio button in the latest dialog. tearDown resets the static
 * AdConfig.featureFlag because one test sets it.
 */
package com.prirara.chat.sms.presentation.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.Navigator;
import app.messaging.SharedPreferenceManager;
import app.messaging.SharedPreferenceManagerBase;

import com.prirara.chat.sms.R;
import com.prirara.chat.sms.presentation.messenger.AdConfig;
import com.prirara.chat.sms.presentation.ringtone.RingtoneActivity;

import host.AppHost;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private Activity from;
    private SharedPreferenceManager prefs;

    @Before
    public void setUp() {
        AppHost.startProviders();
        // A bare activity starts the settings screen, so AppHost.follow can pick up the screen
        // that was started.
        from = Robolectric.buildActivity(Activity.class).setup().get();
        prefs = SharedPreferenceManagerBase.getInstance(AppHost.app());
    }

    @After
    public void tearDown() {
        AdConfig.featureFlag = false;
    }

    /** Opens the settings the way the conversation list's menu does. */
    private SettingsActivity open() throws Exception {
        new Navigator().openSettings(from);
        return (SettingsActivity) AppHost.follow(from);
    }

    /** The row with this title, bound as the list binds it; null when the list does not show it. */
    private static SettingsAdapter.ViewHolder row(SettingsActivity screen, int title) {
        RecyclerView list = screen.mSettingsRecyclerView;
        SettingsAdapter adapter = (SettingsAdapter) list.getAdapter();
        // Each position is bound into a newly created holder, as the list would bind it, so rows
        // are found even when they are not laid out; if no row has the title, the method returns
        // null.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            SettingsAdapter.ViewHolder holder = (SettingsAdapter.ViewHolder) adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            if (screen.getString(title).contentEquals(holder.mTitleText.getText())) {
                return holder;
            }
        }
        return null;
    }

    private static void tap(SettingsActivity screen, int title) {
        // Throws NullPointerException when the row is absent, because row returns null in that
        // case.
        row(screen, title).itemView.performClick();
    }

    /** Picks an entry of the choice dialog that a row opened. */
    private static void choose(int index) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = ((AlertDialog) dialog).getListView();
        // Builds the entry's view from the dialog list's adapter and clicks its radio button,
        // which is how a choice is made in these dialogs.
        list.getAdapter().getView(index, null, list).findViewById(R.id.dialog_listitem_radio_button).performClick();
    }

    @Test
    public void switchesAndChoicesAreStoredAndShownWhenTheSettingsOpenAgain() throws Exception {
        SettingsActivity screen = open();
        int[] switches = {R.string.settings_keep_alive, R.string.settings_dark_mode, R.string.settings_message_preview,
                R.string.settings_blur, R.string.settings_usage_data};
        // Records each switch before it is tapped, so the reopened screen can be checked against
        // the flipped value.
        boolean[] before = new boolean[switches.length];
        for (int i = 0; i < switches.length; i++) {
            before[i] = row(screen, switches[i]).mSwitch.isOn();
            tap(screen, switches[i]);
        }
        tap(screen, R.string.settings_text_size);
        // Index 2 of the text size dialog is stored as font size 2 and shown as large, as the
        // checks after reopening confirm.
        choose(2);
        tap(screen, R.string.settings_notification_repeat);
        choose(1);
        tap(screen, R.string.settings_signature);
        choose(1);
        tap(screen, R.string.settings_emoji_style);
        ((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.google)).performClick();

        // A second screen is opened, so the values it shows must come from storage and not from
        // the first screen's views.
        SettingsActivity again = open();
        for (int i = 0; i < switches.length; i++) {
            // The switch's title is the assertion message, so a failure names the setting.
            assertEquals(screen.getString(switches[i]), !before[i], row(again, switches[i]).mSwitch.isOn());
        }
        assertEquals(again.getString(R.string.text_size_large), row(again, R.string.settings_text_size).mSubtitleText.getText().toString());
        assertEquals(2, prefs.getFontSize());
        assertEquals(again.getString(R.string.repeat_once), row(again, R.string.settings_notification_repeat).mSubtitleText.getText().toString());
        assertEquals(again.getString(R.string.signature_sent_from_phone), row(again, R.string.settings_signature).mSubtitleText.getText().toString());
        assertEquals(again.getString(R.string.emoji_style_google), row(again, R.string.settings_emoji_style).mSubtitleText.getText().toString());
        assertEquals("google_emoji", prefs.getEmojiType());
    }

    @Test
    public void receiptSwitchesShowOnceAnalyticsIsDeclinedAndDriveTheSending() throws Exception {
        // While analytics is still on, the read receipts row is absent.
        assertNull(row(open(), R.string.settings_read_receipts));
        // Declining analytics makes the read receipt and delivery report rows appear on the next
        // open.
        prefs.disableAnalytics(AppHost.app());

        SettingsActivity screen = open();
        boolean receipts = prefs.isRrEnabled();
        boolean reports = prefs.isCbdrEnabled();
        tap(screen, R.string.settings_read_receipts);
        tap(screen, R.string.settings_delivery_reports);

        // Each tap flips its stored flag, and the reopened screen shows the flipped value.
        assertEquals(!receipts, prefs.isRrEnabled());
        assertEquals(!reports, prefs.isCbdrEnabled());
        SettingsActivity again = open();
        assertEquals(!receipts, row(again, R.string.settings_read_receipts).mSwitch.isOn());
        assertEquals(!reports, row(again, R.string.settings_delivery_reports).mSwitch.isOn());
    }

    @Test
    public void emojiSuggestionsWithTheModelOnDiskShowTheRowThatDeletesIt() throws Exception {
        // Creates the model file in the app's model directory, which is what makes the delete row
        // available.
        File model = new File(AppHost.app().getDir("model", 0), "royeqjwdjzudgxpno.pb");
        assertTrue(model.createNewFile());
        SettingsActivity screen = open();
        tap(screen, R.string.settings_emoji_suggestions);
        // The first tap turns suggestions off, which removes the delete row; the second tap turns
        // them back on.
        assertFalse(prefs.isPEmojiEnabled());
        assertNull(row(screen, R.string.settings_delete_emoji_model));
        tap(screen, R.string.settings_emoji_suggestions);
        assertTrue(prefs.isPEmojiEnabled());

        tap(screen, R.string.settings_delete_emoji_model);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // In this confirmation the negative button carries out the delete, as the assertions below
        // require.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the main looper so the work the click posts has finished before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(model.exists());
        assertFalse(prefs.isPEmojiEnabled());
        assertNull(row(screen, R.string.settings_delete_emoji_model));
        assertFalse(row(screen, R.string.settings_emoji_suggestions).mSwitch.isOn());
    }

    @Test
    public void turningNightModeOnStoresItAndReopensTheSettingsDark() throws Exception {
        SettingsActivity screen = open();
        // isEnabled reports the screen's night state here, and it starts false.
        assertFalse(screen.isEnabled());

        row(screen, R.string.settings_night_mode).mSwitch.performClick();
        // Advances the main looper by 300 so the change posted by the switch takes effect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        // Night mode is stored as notification mode 2 and sets the app-wide default night mode to
        // yes.
        assertEquals(2, prefs.getNotificationMode());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        SettingsActivity again = open();
        assertTrue(again.isEnabled());
        assertTrue(row(again, R.string.settings_night_mode).mSwitch.isOn());
    }

    @Test
    public void aNewLanguageIsStoredAndTheSettingsReturnItToTheirCaller() throws Exception {
        // The language row is tested with the feature flag set, and tearDown puts the flag back to
        // false.
        AdConfig.featureFlag = true;
        SettingsActivity screen = open();

        tap(screen, R.string.settings_language);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int deutsch = -1;
        // Finds the entry that ends with the German language name; if none matches, deutsch stays
        // -1.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (String.valueOf(list.getAdapter().getItem(i)).endsWith(screen.getString(R.string.lang_name_de))) {
                deutsch = i;
            }
        }
        choose(deutsch);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals("de", prefs.getLanguageOrDefault());
        // Choosing a language finishes the screen with RESULT_OK and returns the code in the
        // languageCode extra.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("de", shadowOf(screen).getResultIntent().getStringExtra("languageCode"));
        // A freshly opened settings screen uses the stored language as its first locale.
        assertEquals("de", open().getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void belowAndroid8TheSoundRowPicksTheSoundOfAllChats() throws Exception {
        SettingsActivity screen = open();
        int sdk = Build.VERSION.SDK_INT;
        try {
            // SDK_INT is set to 25 only around the tap and the final row check, so the older-SDK
            // branch runs; the finally block restores the real value even when an assertion fails.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
            tap(screen, R.string.settings_notification_sound);
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
            Intent next = shadowOf(screen).peekNextStartedActivityForResult().intent;
            // The missing th_id extra means the picker opens for all chats rather than for one
            // chat.
            assertFalse(next.hasExtra("th_id"));
            RingtoneActivity picker = (RingtoneActivity) AppHost.follow(screen);
            AppHost.idle(500);
            shadowOf((ListView) picker.findViewById(R.id.ringtone_list_view)).performItemClick(0);
            picker.findViewById(R.id.conversation_actiivty_ringtones_apply_button).performClick();
            AppHost.idle(500);
            // Hands the picker's result code and intent back to the settings screen by hand, as
            // the system would when the picker finishes.
            shadowOf(screen).receiveResult(next, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

            String picked = shadowOf(picker).getResultIntent().getStringExtra("ringtone");
            assertEquals(screen.getString(R.string.default_sound), picked);
            // SDK_INT is lowered again so row binds the older-SDK sound row, whose subtitle must
            // now show the picked sound.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
            assertEquals(picked, row(screen, R.string.settings_notification_sound).mSubtitleText.getText().toString());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
