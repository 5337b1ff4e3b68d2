/*
 * Supplies the intro pager's pages: each position builds an IntroFragment from the title,
 * description and image resource at the same index of three parallel arrays, which the constructor
 * fills once. When Utils.isFlagEnabled() returns true, the first intro step is left out, giving
 * three pages instead of four.
 */
package app.intro;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.prirara.chat.sms.R;
import com.prirara.chat.sms.presentation.intro.IntroFragment;

import app.core.Utils;

public class IntroPagerAdapter extends FragmentPagerAdapter {

    private final int[] titleResIds;
    private final int[] descResIds;
    private final int[] imageResIds;

    public IntroPagerAdapter(FragmentManager fm) {
        super(fm);

        // All three arrays must keep equal length, since getCount reads only the titles while
        // getItem indexes all three at one position.
        if (Utils.isFlagEnabled()) {
            titleResIds = new int[]{R.string.intro_title_2, R.string.intro_title_3, R.string.intro_title_4};
            descResIds = new int[]{R.string.intro_desc_2, R.string.intro_desc_3, R.string.intro_desc_4};
            imageResIds = new int[]{R.drawable.ic_intro_step1, R.drawable.ic_intro_step2, R.drawable.ic_intro_step3};
        } else {
            titleResIds = new int[]{R.string.intro_title_1, R.string.intro_title_2, R.string.intro_title_3, R.string.intro_title_4};
            descResIds = new int[]{R.string.intro_desc_1, R.string.intro_desc_2, R.string.intro_desc_3, R.string.intro_desc_4};
            imageResIds = new int[]{R.drawable.ic_intro_start, R.drawable.ic_intro_step1, R.drawable.ic_intro_step2, R.drawable.ic_intro_step3};
        }
    }

    @Override
    public int getCount() {
        return titleResIds.length;
    }

    @Override
    public Fragment getItem(int position) {
        return IntroFragment.newInstance(titleResIds[position], descResIds[position], imageResIds[position]);
    }
}
