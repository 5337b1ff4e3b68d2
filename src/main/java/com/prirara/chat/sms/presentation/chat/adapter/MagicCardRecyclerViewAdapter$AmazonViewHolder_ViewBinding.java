/*
 * Wires the Amazon tile holder's views from its inflated item layout. The base tile binding runs
 * first for the shared card views, then five lookups fill the holder's title, description, price,
 * product image and prime image fields.
 */
package com.prirara.chat.sms.presentation.chat.adapter;

import com.prirara.chat.sms.R;
import butterknife.internal.Utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class MagicCardRecyclerViewAdapter$AmazonViewHolder_ViewBinding extends MagicCardRecyclerViewAdapter$TileViewHolder_ViewBinding {
  private MagicCardRecyclerViewAdapter.AmazonViewHolder target;

  public MagicCardRecyclerViewAdapter$AmazonViewHolder_ViewBinding(
      MagicCardRecyclerViewAdapter.AmazonViewHolder target, View source) {
    // Super runs first so the common card, image, corner and overlay fields are set before the
    // specific ones; a missing ID in either step throws during construction.
    super(target, source);
    this.target = target;

    target.amazonTileTitle = Utils.findRequiredViewAsType(source, R.id.tile_title, "field 'amazonTileTitle'", TextView.class);
    target.amazonTileDescription = Utils.findRequiredViewAsType(source, R.id.tile_description, "field 'amazonTileDescription'", TextView.class);
    target.amazonTilePrice = Utils.findRequiredViewAsType(source, R.id.tile_price, "field 'amazonTilePrice'", TextView.class);
    target.amazonTileImageView = Utils.findRequiredViewAsType(source, R.id.tile_image_view, "field 'amazonTileImageView'", ImageView.class);
    target.amazonTilePrimeImageView = Utils.findRequiredViewAsType(source, R.id.amazon_tile_prime_image_view, "field 'amazonTilePrimeImageView'", ImageView.class);
  }
}
