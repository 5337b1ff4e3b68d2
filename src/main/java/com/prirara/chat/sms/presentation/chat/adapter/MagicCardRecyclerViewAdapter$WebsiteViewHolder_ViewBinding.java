/*
 * Binds the website tile holder. The base binding sets the shared card views, then the title,
 * description and image are looked up through the shared tile_ IDs, the same three the Eat24
 * binding uses.
 */
package com.prirara.chat.sms.presentation.chat.adapter;

import com.prirara.chat.sms.R;
import butterknife.internal.Utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class MagicCardRecyclerViewAdapter$WebsiteViewHolder_ViewBinding extends MagicCardRecyclerViewAdapter$TileViewHolder_ViewBinding {
  private MagicCardRecyclerViewAdapter.WebsiteViewHolder target;

  public MagicCardRecyclerViewAdapter$WebsiteViewHolder_ViewBinding(
      MagicCardRecyclerViewAdapter.WebsiteViewHolder target, View source) {
    super(target, source);
    this.target = target;

    target.websiteTileTitle = Utils.findRequiredViewAsType(source, R.id.tile_title, "field 'websiteTileTitle'", TextView.class);
    target.websiteTileDescription = Utils.findRequiredViewAsType(source, R.id.tile_description, "field 'websiteTileDescription'", TextView.class);
    // A missing tile_image_view throws rather than leaving the field null.
    target.websiteTileImageView = Utils.findRequiredViewAsType(source, R.id.tile_image_view, "field 'websiteTileImageView'", ImageView.class);
  }
}
