/*
 * Binds the Sephora tile holder by running the base binding for the shared card views, then four
 * typed lookups for title, description, price and image. The shared tile_ IDs are read under
 * Sephora-specific field names.
 */
package com.prirara.chat.sms.presentation.chat.adapter;

import com.prirara.chat.sms.R;
import butterknife.internal.Utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class MagicCardRecyclerViewAdapter$SephoraViewHolder_ViewBinding extends MagicCardRecyclerViewAdapter$TileViewHolder_ViewBinding {
  private MagicCardRecyclerViewAdapter.SephoraViewHolder target;

  public MagicCardRecyclerViewAdapter$SephoraViewHolder_ViewBinding(
      MagicCardRecyclerViewAdapter.SephoraViewHolder target, View source) {
    super(target, source);
    this.target = target;

    target.sephoraTileTitle = Utils.findRequiredViewAsType(source, R.id.tile_title, "field 'sephoraTileTitle'", TextView.class);
    target.sephoraTileDescription = Utils.findRequiredViewAsType(source, R.id.tile_description, "field 'sephoraTileDescription'", TextView.class);
    // A missing tile_price view, or one that is not a TextView, throws here with the quoted field
    // name in the message.
    target.sephoraTilePrice = Utils.findRequiredViewAsType(source, R.id.tile_price, "field 'sephoraTilePrice'", TextView.class);
    target.sephoraTileImageView = Utils.findRequiredViewAsType(source, R.id.tile_image_view, "field 'sephoraTileImageView'", ImageView.class);
  }
}
