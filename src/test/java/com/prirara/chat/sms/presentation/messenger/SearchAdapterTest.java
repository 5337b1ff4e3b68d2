/*
 * Checks the search results of the conversation list. A contact found by part of its name opens
 * its conversation, and the matching part of a title or message is highlighted whatever case the
 * query uses. shown turns the highlight into brackets so a row can be compared as one string.
 * search types a query and returns the single result row.
 */
package com.prirara.chat.sms.presentation.messenger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Telephony;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.prirara.chat.sms.R;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchAdapterTest {

    /** The text of a row's view, with the part that is highlighted in brackets. */
    private static String shown(View row, int id) {
        CharSequence text = ((TextView) row.findViewById(id)).getText();
        // Only Spanned text can carry a highlight span; plain text is returned as it is.
        if (text instanceof Spanned) {
            Spanned spanned = (Spanned) text;
            // Returns on the first background-colour span, so at most one range is bracketed. For
            // example, a 12-character title with a span from 6 to 12 comes out as its first six
            // characters followed by the last six in brackets.
            for (BackgroundColorSpan span : spanned.getSpans(0, text.length(), BackgroundColorSpan.class)) {
                int start = spanned.getSpanStart(span);
                int end = spanned.getSpanEnd(span);
                return text.subSequence(0, start) + "[" + text.subSequence(start, end) + "]" + text.subSequence(end, text.length());
            }
        }
        return text.toString();
    }

    private static View search(MessengerActivity messenger, String query) throws Exception {
        messenger.mSearchView.setQuery(query, false);
        AppHost.idle(2000);
        // Fails unless the query matches exactly one result, then builds that row's view with no
        // view to recycle.
        assertEquals(1, messenger.searchAdapter.getCount());
        return messenger.searchAdapter.getView(0, null, messenger.mRecyclerView);
    }

    @Test
    public void aContactFoundByNameOpensItsConversationAndTheQueryIsHighlightedWhateverItsCase() throws Exception {
        AppHost.smsStore(true);
        AppHost.contacts("Alice Moreau", "+15550100001");
        AppHost.onboarded();
        AppHost.defaultSmsApp();
        AppHost.grantPermissions();
        MessengerActivity messenger = AppHost.start(MessengerActivity.class, new Intent());
        AppHost.idle(2000);

        View row = search(messenger, "moreau");
        assertEquals("Alice [Moreau]", shown(row, R.id.title_text_view));
        row.performClick();
        Intent chat = shadowOf(messenger).getNextStartedActivity();
        assertEquals(Telephony.Threads.getOrCreateThreadId(messenger, "+15550100001"), chat.getLongExtra("th_id", -1L));

        // The upper-case query still highlights the word in the message in its original case.
        assertEquals("221 Baker [Street], second floor", shown(search(messenger, "STREET"), R.id.message_text_view));
    }
}
