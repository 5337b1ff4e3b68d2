/*
 * Binds the Twitter tile holder by passing the common card views to the base binding, then looking
 * up the title, subtitle and image through the shared tile_ IDs. Each view must exist with the
 * requested widget type.
 */
package com.prirara.chat.sms.presentation.chat.adapter;

import com.prirara.chat.sms.R;
import butterknife.internal.Utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class MagicCardRecyclerViewAdapter$TwitterViewHolder_ViewBinding extends MagicCardRecyclerViewAdapter$TileViewHolder_ViewBinding {
  private MagicCardRecyclerViewAdapter.TwitterViewHolder target;

  public MagicCardRecyclerViewAdapter$TwitterViewHolder_ViewBinding(
      MagicCardRecyclerViewAdapter.TwitterViewHolder target, View source) {
    super(target, source);
    this.target = target;

    target.twitterTileTitle = Utils.findRequiredViewAsType(source, R.id.tile_title, "field 'twitterTileTitle'", TextView.class);
    // The subtitle comes from tile_subtitle, unlike the LinkedIn and phone bindings, which read
    // tile_detail.
    target.twitterTileSubTitle = Utils.findRequiredViewAsType(source, R.id.tile_subtitle, "field 'twitterTileSubTitle'", TextView.class);
    target.twitterImageView = Utils.findRequiredViewAsType(source, R.id.tile_image_view, "field 'twitterImageView'", ImageView.class);
  }
}
