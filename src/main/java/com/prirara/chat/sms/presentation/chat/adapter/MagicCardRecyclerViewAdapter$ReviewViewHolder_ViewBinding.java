/*
 * Binds the review tile holder. After the base card views are set, four required lookups fill the
 * title, description, image and rating bar fields from the item view.
 */
package com.prirara.chat.sms.presentation.chat.adapter;

import com.prirara.chat.sms.R;
import butterknife.internal.Utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

public class MagicCardRecyclerViewAdapter$ReviewViewHolder_ViewBinding extends MagicCardRecyclerViewAdapter$TileViewHolder_ViewBinding {
  private MagicCardRecyclerViewAdapter.ReviewViewHolder target;

  public MagicCardRecyclerViewAdapter$ReviewViewHolder_ViewBinding(
      MagicCardRecyclerViewAdapter.ReviewViewHolder target, View source) {
    super(target, source);
    this.target = target;

    target.reviewTileTitle = Utils.findRequiredViewAsType(source, R.id.tile_title, "field 'reviewTileTitle'", TextView.class);
    target.reviewTileDescription = Utils.findRequiredViewAsType(source, R.id.tile_description, "field 'reviewTileDescription'", TextView.class);
    // The image comes from property_top_container_image_view, the ID the default and TMDB bindings
    // also use, rather than tile_image_view, so a layout that only defines tile_image_view fails
    // here.
    target.reviewTileImageView = Utils.findRequiredViewAsType(source, R.id.property_top_container_image_view, "field 'reviewTileImageView'", ImageView.class);
    target.reviewTileRating = Utils.findRequiredViewAsType(source, R.id.tile_rating, "field 'reviewTileRating'", RatingBar.class);
  }
}
