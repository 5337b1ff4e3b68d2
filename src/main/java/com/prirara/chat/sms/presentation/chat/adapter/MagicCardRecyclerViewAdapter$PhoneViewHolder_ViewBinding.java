/*
 * Binds the phone tile holder. The base binding supplies the shared card views, then three
 * TextView lookups fill the title, description and subtitle.
 */
package com.prirara.chat.sms.presentation.chat.adapter;

import com.prirara.chat.sms.R;
import butterknife.internal.Utils;

import android.view.View;
import android.widget.TextView;

public class MagicCardRecyclerViewAdapter$PhoneViewHolder_ViewBinding extends MagicCardRecyclerViewAdapter$TileViewHolder_ViewBinding {
  private MagicCardRecyclerViewAdapter.PhoneViewHolder target;

  public MagicCardRecyclerViewAdapter$PhoneViewHolder_ViewBinding(
      MagicCardRecyclerViewAdapter.PhoneViewHolder target, View source) {
    super(target, source);
    this.target = target;

    target.phoneTileTitle = Utils.findRequiredViewAsType(source, R.id.tile_title, "field 'phoneTileTitle'", TextView.class);
    target.phoneTileDescription = Utils.findRequiredViewAsType(source, R.id.tile_description, "field 'phoneTileDescription'", TextView.class);
    // As in the LinkedIn binding, the subtitle comes from the tile_detail ID; this holder binds no
    // image beyond the ones the base binds.
    target.phoneSubtitle = Utils.findRequiredViewAsType(source, R.id.tile_detail, "field 'phoneSubtitle'", TextView.class);
  }
}
