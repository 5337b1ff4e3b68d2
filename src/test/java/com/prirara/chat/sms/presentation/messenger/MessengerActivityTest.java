/*
 * Drives the conversation list against a seeded SMS store and contacts. The tests cover row order
 * and row content, opening a chat by tapping a row, search by message text and by number, the
 * drawer's settings entry, removing a thread, and an ad row added on top. Most tests start from
 * AppHost.openList, while the first one builds that state step by step and follows the launcher
 * screen. Rows are read after an exact 1080 by 4000 measure and layout, so the RecyclerView has
 * child views. Each opened chat is identified by comparing its th_id extra with the thread id the
 * system gives for the expected number.
 */
package com.prirara.chat.sms.presentation.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Telephony;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prirara.chat.sms.AndroidApplication;
import com.prirara.chat.sms.R;
import com.prirara.chat.sms.domain.entities.MessagesDataSource;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;
import com.prirara.chat.sms.domain.entities.persistance.AdEntry;
import com.prirara.chat.sms.presentation.chat.mainactivity.ChatActivity;
import com.prirara.chat.sms.presentation.launch.LaunchActivity;
import com.prirara.chat.sms.presentation.settings.SettingsActivity;

import host.AppHost;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MessengerActivityTest {

    /**
     * Reads the displayed text of the TextView with this id inside a row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Idles for 500 so pending list work finishes, then measures and lays the list out at exactly
     * 1080 by 4000 so the seeded rows become child views; returns the list so callers can read
     * those rows.
     */
    private static RecyclerView laidOut(MessengerActivity messenger) throws Exception {
        AppHost.idle(500);
        RecyclerView list = messenger.mRecyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /**
     * Returns the data source's live thread list for the chats box; the removal tests change this
     * list directly before they notify the adapter.
     */
    private static List<ThreadModel> chats() {
        return ((AndroidApplication) AppHost.app()).getAppComponent().messagesDataSource()
                .getThreads(MessagesDataSource.CHATS_BOX);
    }

    @Test
    public void launchListsTheStoreThreadsNewestFirstAndATapOpensTheChat() throws Exception {
        AppHost.startProviders();
        AppHost.smsStore(true);
        AppHost.contacts("Alice Moreau", "+15550100001");
        AppHost.onboarded();
        AppHost.defaultSmsApp();
        AppHost.grantPermissions();
        LaunchActivity launch = AppHost.start(LaunchActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        AppHost.idle(3000);
        // Takes the activity the launch screen started; the assertion message names that activity
        // if it is not the list.
        Activity next = AppHost.follow(launch);
        assertTrue(String.valueOf(next), next instanceof MessengerActivity);
        MessengerActivity messenger = (MessengerActivity) next;
        AppHost.idle(3000);

        RecyclerView list = messenger.mRecyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // The three seeded threads give three items; the checks below expect newest first, with
        // the thread whose number has a contact shown by that contact's name.
        assertEquals(3, list.getAdapter().getItemCount());
        View newest = list.getChildAt(0);
        View second = list.getChildAt(1);
        assertEquals("15550100003", text(newest, R.id.title_text_view));
        assertEquals("15550100002", text(second, R.id.title_text_view));
        assertEquals("Alice Moreau", text(list.getChildAt(2), R.id.title_text_view));
        assertTrue(text(second, R.id.message_text_view).endsWith("Thanks!"));
        assertFalse(text(second, R.id.time_text_view).isEmpty());
        // The newest row shows the unread indicator and the second row hides it, so each row's
        // indicator follows its own thread.
        assertEquals(View.VISIBLE, newest.findViewById(R.id.unread_indicator).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.unread_indicator).getVisibility());
        assertFalse(messenger.adapter.hasAnyAd());

        newest.performClick();
        Intent chat = shadowOf(messenger).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // getOrCreateThreadId returns the id the store uses for that number, and the chat intent's
        // th_id extra must match it (-1 if the extra is missing).
        assertEquals(Telephony.Threads.getOrCreateThreadId(messenger, "+15550100003"), chat.getLongExtra("th_id", -1L));
        // Starting the chat from the captured intent shows that its extras are enough to open the
        // chat.
        assertTrue(AppHost.start(ChatActivity.class, chat) instanceof ChatActivity);
    }

    @Test
    public void searchFindsMessagesByTextAndThreadsByNumberAndARowOpensThatThread() throws Exception {
        MessengerActivity messenger = AppHost.openList();

        // setQuery with submit false searches the typed text without submitting it; idling for
        // 2000 gives the search time to fill searchAdapter.
        messenger.mSearchView.setQuery("baker street", false);
        AppHost.idle(2000);
        assertEquals(1, messenger.searchAdapter.getCount());
        View row = messenger.searchAdapter.getView(0, null, messenger.mRecyclerView);
        assertEquals("221 Baker Street, second floor", text(row, R.id.message_text_view));
        row.performClick();
        Intent chat = shadowOf(messenger).getNextStartedActivity();
        assertEquals(Telephony.Threads.getOrCreateThreadId(messenger, "+15550100002"), chat.getLongExtra("th_id", -1L));

        // The digits are split by a space and still match exactly the one thread with that number.
        messenger.mSearchView.setQuery("555 0100003", false);
        AppHost.idle(2000);
        assertEquals(1, messenger.searchAdapter.getCount());
        messenger.searchAdapter.getView(0, null, messenger.mRecyclerView).performClick();
        chat = shadowOf(messenger).getNextStartedActivity();
        assertEquals(Telephony.Threads.getOrCreateThreadId(messenger, "+15550100003"), chat.getLongExtra("th_id", -1L));

        // A query that matches nothing leaves the search adapter empty.
        messenger.mSearchView.setQuery("zzzz-nothing", false);
        AppHost.idle(2000);
        assertEquals(0, messenger.searchAdapter.getCount());
    }

    @Test
    public void theMenuButtonOpensTheDrawerWhoseSettingsRowOpensTheSettings() throws Exception {
        MessengerActivity messenger = AppHost.openList();

        // Finds the view whose content description is Settings in the window and clicks it to open
        // the drawer.
        AppHost.withDescription(messenger.getWindow().getDecorView(), "Settings").performClick();
        ListAdapter menu = messenger.mMenuListView.getAdapter();
        View row = null;
        // Walks the drawer rows until AppHost.label finds one labelled Settings; the loop has no
        // upper bound, so that row must exist.
        for (int i = 0; row == null; i++) {
            row = AppHost.label(menu.getView(i, null, messenger.mMenuListView), "Settings");
        }
        AppHost.tap(row, "Settings");
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(messenger).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRemovedThreadLeavesItsRowAndTheRowsBelowMoveUp() throws Exception {
        MessengerActivity messenger = AppHost.openList();
        laidOut(messenger);

        // The thread is removed from the data source first and then from the adapter, so the rows
        // bound afterwards match the data.
        chats().remove(0);
        messenger.adapter.removeItemAt(0);
        RecyclerView list = laidOut(messenger);
        // Two rows remain, and the two older threads have each moved up one place.
        assertEquals(2, list.getChildCount());
        assertEquals("15550100002", text(list.getChildAt(0), R.id.title_text_view));
        assertEquals("15550100001", text(list.getChildAt(1), R.id.title_text_view));
    }

    @Test
    public void anAdAtTheTopKeepsTheLastThreadInTheList() throws Exception {
        MessengerActivity messenger = AppHost.openList();
        // once an ad may be shown, the screen's resume clears the ad slot after AdConfig.pollDelay:
        // that clearing passes first, so it cannot take the contextual ad shown here
        ShadowLooper.idleMainLooper(AdConfig.pollDelay, TimeUnit.MILLISECONDS);
        // Builds a minimal ad entry with only an id, a source and a title set.
        AdEntry ad = new AdEntry("1");
        ad.mSource = "fandango";
        ad.mTitle = "Tickets";
        messenger.showContextualAd(ad);

        RecyclerView list = laidOut(messenger);
        // Four items mean the ad is added as an extra row above the three threads rather than
        // replacing one of them, so the oldest thread is the fourth child.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("15550100001", text(list.getChildAt(3), R.id.title_text_view));
    }

    @Test
    public void aTapAfterARemovalOpensTheThreadTheRowShows() throws Exception {
        MessengerActivity messenger = AppHost.openList();
        laidOut(messenger);

        chats().remove(0);
        messenger.adapter.removeItemAt(0);
        // After the removal, the second child shows the oldest thread; the tap must open that
        // thread and not the one that sat at this position before the removal.
        laidOut(messenger).getChildAt(1).performClick();
        Intent chat = shadowOf(messenger).getNextStartedActivity();
        assertEquals(Telephony.Threads.getOrCreateThreadId(messenger, "+15550100001"), chat.getLongExtra("th_id", -1L));
    }
}
