package app.ui.tiles;

import app.ui.fragment.TileFragment;

import androidx.fragment.app.m_2;
import androidx.fragment.app.r_2;

import java.util.List;

public class TilePagerAdapter extends r_2
{
	/**
	 * Holds the pages in order; their count and positions come straight from this list.
	 */
	private List	items;


	public TilePagerAdapter(m_2 fm, List items)
	{
		super(fm);

		this.items = items;
	}


	@Override
	public int e()
	{
		return items.size();
	}


	@Override
	public TileFragment u(int Position)
	{
		// Every element must be a TileFragment, or this cast throws.
		return (TileFragment) items.get(Position);
	}
}
