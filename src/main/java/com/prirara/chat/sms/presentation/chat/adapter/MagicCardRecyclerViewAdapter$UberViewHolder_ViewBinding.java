/*
 * Binds the Uber tile holder. After the base binding sets the shared card views, four required
 * lookups fill the title, subtitle, description and image from the shared tile_ IDs.
 */
package com.prirara.chat.sms.presentation.chat.adapter;

import com.prirara.chat.sms.R;
import butterknife.internal.Utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class MagicCardRecyclerViewAdapter$UberViewHolder_ViewBinding extends MagicCardRecyclerViewAdapter$TileViewHolder_ViewBinding {
  private MagicCardRecyclerViewAdapter.UberViewHolder target;

  public MagicCardRecyclerViewAdapter$UberViewHolder_ViewBinding(
      MagicCardRecyclerViewAdapter.UberViewHolder target, View source) {
    super(target, source);
    this.target = target;

    target.uberTileTitle = Utils.findRequiredViewAsType(source, R.id.tile_title, "field 'uberTileTitle'", TextView.class);
    // Uses the same four IDs and widget types as the Fandango binding, so a layout that satisfies
    // one binding satisfies the other.
    target.uberTileSubtitle = Utils.findRequiredViewAsType(source, R.id.tile_subtitle, "field 'uberTileSubtitle'", TextView.class);
    target.uberTileDescription = Utils.findRequiredViewAsType(source, R.id.tile_description, "field 'uberTileDescription'", TextView.class);
    target.uberTileImageView = Utils.findRequiredViewAsType(source, R.id.tile_image_view, "field 'uberTileImageView'", ImageView.class);
  }
}
