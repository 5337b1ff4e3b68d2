package com.prirara.chat.sms.presentation.chatpreference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.provider.Telephony;

import androidx.recyclerview.widget.RecyclerView;

import app.analytics.Navigator;
import app.messaging.SharedPreferenceManager;
import app.messaging.SharedPreferenceManagerBase;

import com.google.gson.Gson;
import com.prirara.chat.sms.domain.entities.ChatPreference;
import com.prirara.chat.sms.presentation.messenger.MessengerActivity;

import host.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatPreferencesActivityTest {
    private SharedPreferenceManager prefs;

    @Before
    public void setUp() throws Exception {
        AppHost.startProviders();
        prefs = SharedPreferenceManagerBase.getInstance(AppHost.app());
    }

    /** Opens the screen as the chat's menu (a thread id) or the settings (-1) do. */
    private static ChatPreferencesActivity open(Activity from, long threadId) throws Exception {
        new Navigator().openChatPreferences(from, threadId, 0, threadId != -1);
        ChatPreferencesActivity screen = (ChatPreferencesActivity) AppHost.follow(from);
        AppHost.idle(500);
        return screen;
    }

    /** Taps the colour at this place of a colour list, past its reset and current entries; returns it. */
    private static int pick(RecyclerView picker, int index) {
        ColorAdapter adapter = (ColorAdapter) picker.getAdapter();
        int position = adapter.getLeadingCount() + index;
        ColorAdapter.ViewHolder holder = (ColorAdapter.ViewHolder) adapter.createViewHolder(picker, 0);
        adapter.bindViewHolder(holder, position);
        holder.contentView.performClick();
        return adapter.resolveColor(picker.getContext(), index);
    }

    @Test
    public void aColourAppliedForAllChatsIsStoredAndColoursTheNextScreen() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ChatPreferencesActivity screen = open(from, -1);
        int color = pick(screen.mPrimaryColorPicker, 20);

        screen.mApplyButton.performClick();
        AppHost.idle(500);

        assertTrue(screen.isFinishing());
        ChatPreference common = prefs.getChatPreference(new Gson(), "common");
        assertEquals(color, Color.parseColor(common.getThemeColor()));
        assertEquals(color, open(from, -1).getThemeColor());
    }

    @Test
    public void aBubbleColourAppliedInOneChatStaysWithThatChat() throws Exception {
        AppHost.smsStore(true);
        AppHost.onboarded();
        AppHost.defaultSmsApp();
        AppHost.grantPermissions();
        MessengerActivity messenger = AppHost.start(MessengerActivity.class, new Intent());
        AppHost.idle(2000);
        long thread = Telephony.Threads.getOrCreateThreadId(messenger, "+15550100002");
        long other = Telephony.Threads.getOrCreateThreadId(messenger, "+15550100001");
        ChatPreferencesActivity screen = open(messenger, thread);
        int color = pick(screen.mSentBubbleColorPicker, 30);

        screen.mApplyButton.performClick();
        AppHost.idle(500);

        assertEquals(color, Color.parseColor(prefs.getChatPreference(new Gson(), String.valueOf(thread)).getSentBubbleColor()));
        assertNull(prefs.getChatPreference(new Gson(), "common"));
        assertEquals(color, open(messenger, thread).presenter.getSentBubbleColor());
        assertNotEquals(color, open(messenger, other).presenter.getSentBubbleColor());
    }
}
