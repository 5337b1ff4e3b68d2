package app.ui.fragment;

import androidx.fragment.app.Fragment;

/**
 * One page of a TilePagerAdapter.
 */
public class TileFragment extends Fragment {
}
