/*
 * Binds the Venmo tile holder by running the base binding first, then filling the title,
 * description, price and image from the shared tile_ IDs, the same set the Sephora binding reads.
 */
package com.prirara.chat.sms.presentation.chat.adapter;

import com.prirara.chat.sms.R;
import butterknife.internal.Utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class MagicCardRecyclerViewAdapter$VenmoViewHolder_ViewBinding extends MagicCardRecyclerViewAdapter$TileViewHolder_ViewBinding {
  private MagicCardRecyclerViewAdapter.VenmoViewHolder target;

  public MagicCardRecyclerViewAdapter$VenmoViewHolder_ViewBinding(
      MagicCardRecyclerViewAdapter.VenmoViewHolder target, View source) {
    super(target, source);
    this.target = target;

    target.venmoTileTitle = Utils.findRequiredViewAsType(source, R.id.tile_title, "field 'venmoTileTitle'", TextView.class);
    target.venmoTileDescription = Utils.findRequiredViewAsType(source, R.id.tile_description, "field 'venmoTileDescription'", TextView.class);
    // The price is a TextView found by tile_price; the lookup throws if the layout lacks that ID.
    target.venmoTilePrice = Utils.findRequiredViewAsType(source, R.id.tile_price, "field 'venmoTilePrice'", TextView.class);
    target.venmoTileImageView = Utils.findRequiredViewAsType(source, R.id.tile_image_view, "field 'venmoTileImageView'", ImageView.class);
  }
}
