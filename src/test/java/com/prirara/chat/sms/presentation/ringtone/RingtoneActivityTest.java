/*
 * Checks the sound picker opened through Navigator.openRingtone. Picking the first sound and
 * applying it saves the sound in the ringtones JSON of the MC_Pref preferences and returns it to
 * the caller. The sound is stored under the chat's thread id, or under common when it applies to
 * all chats. Each test opens the picker from a bare activity and follows the activity that was
 * started, and saved reads the JSON back so its keys can be checked.
 */
package com.prirara.chat.sms.presentation.ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import app.analytics.Navigator;

import com.prirara.chat.sms.R;
import com.prirara.chat.sms.domain.entities.Ringtone;

import host.AppHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RingtoneActivityTest {
    private Activity from;

    @Before
    public void setUp() {
        AppHost.startProviders();
        // A bare activity is built to start the picker and receive its result.
        from = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private RingtoneActivity open(long threadId, boolean isGroup) throws Exception {
        new Navigator().openRingtone(from, threadId, isGroup);
        RingtoneActivity screen = (RingtoneActivity) AppHost.follow(from);
        // Idles for 500 so work the screen posts while opening has run before the test reads the
        // list.
        AppHost.idle(500);
        return screen;
    }

    /** Picks the first sound and applies it, as the user taps them. */
    private static void pickAndApply(RingtoneActivity screen) throws Exception {
        shadowOf(screen.mListView).performItemClick(0);
        screen.mApplyButton.performClick();
        AppHost.idle(500);
    }

    private static JSONObject saved() throws Exception {
        // A missing preference reads as an empty JSON object, so has and length work before
        // anything is saved.
        return new JSONObject(AppHost.app().getSharedPreferences("MC_Pref", Context.MODE_PRIVATE).getString("ringtones", "{}"));
    }

    @Test
    public void aSoundPickedInAChatIsSavedForThatChatAndHandedBack() throws Exception {
        RingtoneActivity screen = open(7, false);
        assertEquals(View.VISIBLE, screen.mApplyAllLyt.getVisibility());
        // The first item is the default sound, and this name is what the result intent must carry
        // back.
        String name = ((Ringtone) screen.mListView.getItemAtPosition(0)).getName();
        assertEquals(screen.getString(R.string.default_sound), name);

        pickAndApply(screen);

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(name, shadowOf(screen).getResultIntent().getStringExtra("ringtone"));
        assertTrue(saved().has("7"));
        assertFalse(saved().has("common"));
        // Reopening the picker for the same thread shows the saved sound checked at position 0.
        assertEquals(0, open(7, false).mListView.getCheckedItemPosition());
    }

    @Test
    public void applyingToAllChatsMakesItTheCommonSoundInPlaceOfTheChatsOwn() throws Exception {
        pickAndApply(open(7, false));
        RingtoneActivity screen = open(7, false);

        // Turns on apply-to-all, so the next apply writes common and drops the thread's own entry.
        screen.mApplyAllSwitch.performClick();
        pickAndApply(screen);

        assertTrue(saved().has("common"));
        assertFalse(saved().has("7"));
    }

    @Test
    public void outsideAChatThereIsNoChoiceAndCancellingSavesNothing() throws Exception {
        // A thread id of -1 with the group flag opens the picker for no particular chat, and the
        // apply-all choice is hidden.
        RingtoneActivity screen = open(-1, true);
        assertEquals(View.GONE, screen.mApplyAllLyt.getVisibility());
        screen.cancelButton.performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        // Cancelling returns RESULT_CANCELED and leaves the JSON with no keys.
        assertEquals(0, saved().length());

        pickAndApply(open(-1, true));
        // Applying without a chat saves the sound under common.
        assertTrue(saved().has("common"));
    }
}
