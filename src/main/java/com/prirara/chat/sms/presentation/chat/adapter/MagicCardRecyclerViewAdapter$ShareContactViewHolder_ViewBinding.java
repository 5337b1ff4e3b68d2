/*
 * Binds the share-contact tile holder. The base binding sets the shared card views, and one more
 * required lookup fills the title TextView.
 */
package com.prirara.chat.sms.presentation.chat.adapter;

import com.prirara.chat.sms.R;
import butterknife.internal.Utils;

import android.view.View;
import android.widget.TextView;

public class MagicCardRecyclerViewAdapter$ShareContactViewHolder_ViewBinding extends MagicCardRecyclerViewAdapter$TileViewHolder_ViewBinding {
  private MagicCardRecyclerViewAdapter.ShareContactViewHolder target;

  public MagicCardRecyclerViewAdapter$ShareContactViewHolder_ViewBinding(
      MagicCardRecyclerViewAdapter.ShareContactViewHolder target, View source) {
    super(target, source);
    this.target = target;

    // Only the title is looked up beyond the base views, so this binding needs no description,
    // price or image IDs in the layout.
    target.shareContactTileTitle = Utils.findRequiredViewAsType(source, R.id.tile_title, "field 'shareContactTileTitle'", TextView.class);
  }
}
