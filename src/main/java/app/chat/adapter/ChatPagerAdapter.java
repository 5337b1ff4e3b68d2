/*
 * Supplies a pager with two pages, each a ChatFragment created in the constructor and held for the
 * adapter's lifetime. getItem hands them out by position, every page title is empty, and
 * clearFragments drops both references so later getItem calls return null.
 */
package app.chat.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.prirara.chat.sms.presentation.chat.view.ChatFragment;

public class ChatPagerAdapter extends FragmentPagerAdapter {

    private ChatFragment emojiChat;
    private ChatFragment stickerChat;

    public ChatPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        if (emojiChat == null) {
            emojiChat = ChatFragment.newInstance(context);
        }
        if (stickerChat == null) {
            stickerChat = ChatFragment.newInstance(context);
        }
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return emojiChat;
            case 1:
                return stickerChat;
            // Only positions 0 and 1 map to a fragment; getCount reports 2, so any other position
            // yields null.
            default:
                return null;
        }
    }

    public void clearFragments() {
        emojiChat = null;
        stickerChat = null;
    }
}
