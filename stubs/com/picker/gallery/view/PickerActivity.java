// Stand-in for com.picker.gallery.view.PickerActivity of the gallery-picker library the code was
// built with (not served by any registry): the screen that hosts the app's photo page
// (app.gallery.GalleryFragment) and video page (app.gallery.AlbumPickerFragment) in two tabs and
// returns the picked media to its caller under "MEDIA" (the fragments set the result).
// Extras: IMAGES_LIMIT (how many items may be picked, 0 = no limit), VIDEO_FIRST (open on the
// video tab), REQUEST_RESULT_CODE (kept as given).
package com.picker.gallery.view;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.gallery.AlbumPickerFragment;
import app.gallery.GalleryFragment;
import app.gallery.R;
import app.gallery.databinding.GalleryFragmentBinding;

public class PickerActivity extends AppCompatActivity {

    private int imagesLimit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imagesLimit = getIntent().getIntExtra("IMAGES_LIMIT", 0);
        GalleryFragmentBinding binding = GalleryFragmentBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.addButton.setVisibility(View.GONE);
        binding.viewPager.setAdapter(new PagesAdapter(getSupportFragmentManager()));
        binding.tabs.setupWithViewPager(binding.viewPager);
        if (getIntent().getBooleanExtra("VIDEO_FIRST", false)) {
            binding.viewPager.setCurrentItem(1);
        }
    }

    /** The pick type: 1 means a single pick, which ends the picker at once. */
    public int getType() {
        return imagesLimit;
    }

    /** How many items may be picked; 0 means no limit. */
    public int getMaxSelection() {
        return imagesLimit;
    }

    private final class PagesAdapter extends FragmentPagerAdapter {

        PagesAdapter(FragmentManager fm) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return position == 0 ? new GalleryFragment() : new AlbumPickerFragment();
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(position == 0 ? R.string.all_photos_text : R.string.all_videos_text);
        }
    }
}
