/*
 * Binds the default tile holder. The base binding supplies the card, image, corner and overlay
 * views, then eight more lookups fill title, description, bottom container, two top images,
 * gradient, price and rating from the same inflated view.
 */
package com.prirara.chat.sms.presentation.chat.adapter;

import com.prirara.chat.sms.R;
import butterknife.internal.Utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MagicCardRecyclerViewAdapter$DefaultTileViewHolder_ViewBinding extends MagicCardRecyclerViewAdapter$TileViewHolder_ViewBinding {
  private MagicCardRecyclerViewAdapter.DefaultTileViewHolder target;

  public MagicCardRecyclerViewAdapter$DefaultTileViewHolder_ViewBinding(
      MagicCardRecyclerViewAdapter.DefaultTileViewHolder target, View source) {
    super(target, source);
    this.target = target;

    target.tileTitle = Utils.findRequiredViewAsType(source, R.id.tile_title, "field 'tileTitle'", TextView.class);
    target.tileDescription = Utils.findRequiredViewAsType(source, R.id.tile_description, "field 'tileDescription'", TextView.class);
    // The layout must hold the property_ prefixed IDs as well as the tile_ ones; any absent ID
    // throws during construction.
    target.tileBottomContainer = Utils.findRequiredViewAsType(source, R.id.property_bottom_container_rv, "field 'tileBottomContainer'", RelativeLayout.class);
    target.tileTopContainerImageView = Utils.findRequiredViewAsType(source, R.id.property_top_container_image_view, "field 'tileTopContainerImageView'", ImageView.class);
    target.tileTopContainerImageView2 = Utils.findRequiredViewAsType(source, R.id.property_top_container_image_view2, "field 'tileTopContainerImageView2'", ImageView.class);
    // The gradient is fetched untyped as a plain View, so any widget class under that ID is
    // accepted without a type check.
    target.tileTopContainerGradient = Utils.findRequiredView(source, R.id.property_top_container_gradient, "field 'tileTopContainerGradient'");
    target.tilePrice = Utils.findRequiredViewAsType(source, R.id.tile_price, "field 'tilePrice'", TextView.class);
    target.tileRating = Utils.findRequiredViewAsType(source, R.id.tile_rating, "field 'tileRating'", RatingBar.class);
  }
}
