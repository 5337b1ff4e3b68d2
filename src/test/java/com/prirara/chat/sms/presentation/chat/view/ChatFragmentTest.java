/*
 * Checks that one conversation holding both a group message and a message to a single recipient
 * splits them over two ViewPager pages in ChatActivity. The test seeds the telephony provider from
 * the GROUP JSON, opens the list, navigates to a thread and follows the started chat. It then lays
 * out each page's MessagesList at a fixed size so its rows exist before it searches them by text.
 * Each page must show its own message and not the other's.
 */
package com.prirara.chat.sms.presentation.chat.view;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.analytics.NavigatorProvider;

import com.prirara.chat.sms.R;
import com.prirara.chat.sms.presentation.chat.mainactivity.ChatActivity;
import com.prirara.chat.sms.presentation.messenger.MessengerActivity;
import com.stfalcon.chatkit.messages.MessagesList;

import host.AppHost;
import host.telephony.TelephonyStoreProvider;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatFragmentTest {

    // a group conversation holding both a group MMS and a message sent to one of its people
    private static final String GROUP = "[{\"recipients\": [\"+15550100001\", \"+15550100002\"], \"messages\": ["
            + "{\"msg_box\": 2, \"text\": \"Dinner at eight, everyone\", \"date\": 1717500000, \"read\": 1, \"m_type\": 128},"
            + "{\"type\": 2, \"body\": \"Just you: bring the cake\", \"date\": 1717500300000, \"read\": 1}]}]";

    /**
     * Gives the list an exact 1080 by 1920 size and a layout pass; a RecyclerView binds no rows
     * until it is measured and laid out, so label lookups would otherwise find nothing.
     */
    private static MessagesList laidOut(MessagesList list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void eachPageShowsItsOwnMessages() throws Exception {
        AppHost.startProviders();
        AppHost.smsStore(true);
        TelephonyStoreProvider.seed(AppHost.app(), new ByteArrayInputStream(GROUP.getBytes(StandardCharsets.UTF_8)));
        AppHost.onboarded();
        AppHost.defaultSmsApp();
        AppHost.grantPermissions();
        MessengerActivity list = AppHost.start(MessengerActivity.class, new Intent(Intent.ACTION_MAIN));
        AppHost.idle(3000);
        // Navigates the way the list does, then AppHost.follow starts the intent the list
        // recorded.
        NavigatorProvider.create().showConversation(list, 4, false);
        ChatActivity chat = (ChatActivity) AppHost.follow(list);
        AppHost.idle(3000);

        ViewPager pager = chat.findViewById(R.id.viewpager);
        // The pager must be visible before its pages are read.
        assertTrue(pager.getVisibility() == View.VISIBLE);
        MessagesList group = laidOut(((ChatFragment) pagerItem(pager, 0)).getChatView());
        MessagesList single = laidOut(((ChatFragment) pagerItem(pager, 1)).getChatView());
        // Each page is checked both ways, for its own text and against the other page's text, so a
        // page that shows every message fails as well.
        assertNotNull(AppHost.label(group, "Dinner at eight, everyone"));
        assertNull(AppHost.label(group, "Just you: bring the cake"));
        assertNotNull(AppHost.label(single, "Just you: bring the cake"));
        assertNull(AppHost.label(single, "Dinner at eight, everyone"));
    }

    private static Fragment pagerItem(ViewPager pager, int position) {
        // Reads the fragment straight from the adapter; an adapter of any other type throws
        // ClassCastException.
        return ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(position);
    }
}
