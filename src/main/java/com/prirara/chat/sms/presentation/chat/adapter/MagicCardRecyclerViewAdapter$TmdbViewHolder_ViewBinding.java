/*
 * Binds the TMDB tile holder. The base binding fills the shared card views, then four required
 * lookups set the title, description, image and rating bar, using the same IDs as the review
 * binding field for field.
 */
package com.prirara.chat.sms.presentation.chat.adapter;

import com.prirara.chat.sms.R;
import butterknife.internal.Utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

public class MagicCardRecyclerViewAdapter$TmdbViewHolder_ViewBinding extends MagicCardRecyclerViewAdapter$TileViewHolder_ViewBinding {
  private MagicCardRecyclerViewAdapter.TmdbViewHolder target;

  public MagicCardRecyclerViewAdapter$TmdbViewHolder_ViewBinding(
      MagicCardRecyclerViewAdapter.TmdbViewHolder target, View source) {
    super(target, source);
    this.target = target;

    target.tmdbTileTitle = Utils.findRequiredViewAsType(source, R.id.tile_title, "field 'tmdbTileTitle'", TextView.class);
    target.tmdbTileDescription = Utils.findRequiredViewAsType(source, R.id.tile_description, "field 'tmdbTileDescription'", TextView.class);
    target.tmdbTileImageView = Utils.findRequiredViewAsType(source, R.id.property_top_container_image_view, "field 'tmdbTileImageView'", ImageView.class);
    // tile_rating must be a RatingBar; any other widget under that ID makes the typed lookup
    // throw.
    target.tmdbTileRating = Utils.findRequiredViewAsType(source, R.id.tile_rating, "field 'tmdbTileRating'", RatingBar.class);
  }
}
