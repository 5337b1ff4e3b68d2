/*
 * Connects a Yelp tile holder to its row view. The shared tile binding runs first, then the title,
 * subtitle, description and image views are looked up by id and assigned to the holder.
 */
package com.prirara.chat.sms.presentation.chat.adapter;

import com.prirara.chat.sms.R;
import binding.ViewFinder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class MagicCardRecyclerViewAdapter$YelpViewHolder_ViewBinding extends MagicCardRecyclerViewAdapter$TileViewHolder_ViewBinding {
  private MagicCardRecyclerViewAdapter.YelpViewHolder target;

  public MagicCardRecyclerViewAdapter$YelpViewHolder_ViewBinding(MagicCardRecyclerViewAdapter.YelpViewHolder target, View source
      ) {
    super(target, source);

    this.target = target;

    // tile_title and tile_description are the same ids the Wikipedia binding reads, so both tile
    // kinds share those layout ids while filling differently named holder fields.
    target.yelpTileTitle = ViewFinder.findViewAsType(source, R.id.tile_title, "field 'yelpTileTitle'", TextView.class);
    target.yelpTileSubtitle = ViewFinder.findViewAsType(source, R.id.tile_subtitle, "field 'yelpTileSubtitle'", TextView.class);
    target.yelpTileDescription = ViewFinder.findViewAsType(source, R.id.tile_description, "field 'yelpTileDescription'", TextView.class);
    target.yelpTileImageView = ViewFinder.findViewAsType(source, R.id.tile_image_view, "field 'yelpTileImageView'", ImageView.class);
  }
}
