/*
 * Binds the LinkedIn tile holder by calling the base binding for the shared card views, then
 * looking up the title, subtitle and image by ID. It throws if any of them is missing or of
 * another type.
 */
package com.prirara.chat.sms.presentation.chat.adapter;

import com.prirara.chat.sms.R;
import butterknife.internal.Utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class MagicCardRecyclerViewAdapter$LinkedinViewHolder_ViewBinding extends MagicCardRecyclerViewAdapter$TileViewHolder_ViewBinding {
  private MagicCardRecyclerViewAdapter.LinkedinViewHolder target;

  public MagicCardRecyclerViewAdapter$LinkedinViewHolder_ViewBinding(
      MagicCardRecyclerViewAdapter.LinkedinViewHolder target, View source) {
    super(target, source);
    this.target = target;

    target.linkedinTileTitle = Utils.findRequiredViewAsType(source, R.id.tile_title, "field 'linkedinTileTitle'", TextView.class);
    // The subtitle field is read from tile_detail, not tile_subtitle.
    target.linkedinTileSubtitle = Utils.findRequiredViewAsType(source, R.id.tile_detail, "field 'linkedinTileSubtitle'", TextView.class);
    target.linkedinImageView = Utils.findRequiredViewAsType(source, R.id.tile_image_view, "field 'linkedinImageView'", ImageView.class);
  }
}
