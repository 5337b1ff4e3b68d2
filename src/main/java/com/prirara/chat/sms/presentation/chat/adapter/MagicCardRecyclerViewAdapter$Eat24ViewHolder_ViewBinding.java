/*
 * Binds the Eat24 tile holder by running the base card binding first, then filling its title,
 * description and image fields from IDs the layout must contain. A missing or mistyped view throws
 * an exception whose message carries the quoted field name.
 */
package com.prirara.chat.sms.presentation.chat.adapter;

import com.prirara.chat.sms.R;
import butterknife.internal.Utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class MagicCardRecyclerViewAdapter$Eat24ViewHolder_ViewBinding extends MagicCardRecyclerViewAdapter$TileViewHolder_ViewBinding {
  private MagicCardRecyclerViewAdapter.Eat24ViewHolder target;

  public MagicCardRecyclerViewAdapter$Eat24ViewHolder_ViewBinding(
      MagicCardRecyclerViewAdapter.Eat24ViewHolder target, View source) {
    super(target, source);
    this.target = target;

    target.eat24TileTitle = Utils.findRequiredViewAsType(source, R.id.tile_title, "field 'eat24TileTitle'", TextView.class);
    target.eat24TileDescription = Utils.findRequiredViewAsType(source, R.id.tile_description, "field 'eat24TileDescription'", TextView.class);
    // Uses the shared tile_image_view ID, separate from the base binding's property_image_view.
    target.eat24TileImageView = Utils.findRequiredViewAsType(source, R.id.tile_image_view, "field 'eat24TileImageView'", ImageView.class);
  }
}
