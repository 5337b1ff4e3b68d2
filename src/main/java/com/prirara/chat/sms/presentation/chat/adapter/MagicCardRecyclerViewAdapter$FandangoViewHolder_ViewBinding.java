/*
 * Binds the Fandango tile holder. After the base binding sets the common card views, four required
 * lookups fill the title, subtitle, description and image fields from the same source view.
 */
package com.prirara.chat.sms.presentation.chat.adapter;

import com.prirara.chat.sms.R;
import butterknife.internal.Utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class MagicCardRecyclerViewAdapter$FandangoViewHolder_ViewBinding extends MagicCardRecyclerViewAdapter$TileViewHolder_ViewBinding {
  private MagicCardRecyclerViewAdapter.FandangoViewHolder target;

  public MagicCardRecyclerViewAdapter$FandangoViewHolder_ViewBinding(
      MagicCardRecyclerViewAdapter.FandangoViewHolder target, View source) {
    super(target, source);
    this.target = target;

    target.fandangoTileTitle = Utils.findRequiredViewAsType(source, R.id.tile_title, "field 'fandangoTileTitle'", TextView.class);
    // Requires tile_subtitle on top of the title and description IDs; if it is absent, the quoted
    // field name appears in the exception.
    target.fandangoTileSubtitle = Utils.findRequiredViewAsType(source, R.id.tile_subtitle, "field 'fandangoTileSubtitle'", TextView.class);
    target.fandangoTileDescription = Utils.findRequiredViewAsType(source, R.id.tile_description, "field 'fandangoTileDescription'", TextView.class);
    target.fandangoTileImageView = Utils.findRequiredViewAsType(source, R.id.tile_image_view, "field 'fandangoTileImageView'", ImageView.class);
  }
}
