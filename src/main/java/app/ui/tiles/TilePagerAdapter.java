/*
 * Serves a pager from a list of TileFragment objects held by reference, so getCount and getItem
 * follow later changes to that list; each item is cast to TileFragment when fetched.
 */
package app.ui.tiles;

import app.ui.fragment.TileFragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class TilePagerAdapter extends FragmentStatePagerAdapter
{
	private List	items;


	public TilePagerAdapter(FragmentManager fm, List items)
	{
		super(fm);

		this.items = items;
	}


	@Override
	public int getCount()
	{
		return items.size();
	}


	@Override
	public TileFragment getItem(int Position)
	{
		return (TileFragment) items.get(Position);
	}
}
