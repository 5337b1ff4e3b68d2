package com.prirara.chat.sms.presentation.chat.adapter;

import butterknife.internal.Utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class MagicCardRecyclerViewAdapter$GoogleMapsViewHolder_ViewBinding extends MagicCardRecyclerViewAdapter$TileViewHolder_ViewBinding {
  private MagicCardRecyclerViewAdapter.GoogleMapsViewHolder target;

  public MagicCardRecyclerViewAdapter$GoogleMapsViewHolder_ViewBinding(
      MagicCardRecyclerViewAdapter.GoogleMapsViewHolder target, View source) {
    super(target, source);
    this.target = target;

    // Title 2131363334 and subtitle 2131363332 are the same keys as in the Fandango, Twitter and
    // Uber bindings.
    target.googlemapsTileTitle = Utils.findRequiredViewAsType(source, 2131363334, "field 'googlemapsTileTitle'", TextView.class);
    target.googlemapsTileSubtitle = Utils.findRequiredViewAsType(source, 2131363332, "field 'googlemapsTileSubtitle'", TextView.class);
    target.googlemapsTileImageView = Utils.findRequiredViewAsType(source, 2131362539, "field 'googlemapsTileImageView'", ImageView.class);
    // A second image, under key 2131362758, sits beside the usual 2131362539 tile image; no other
    // binding uses this key.
    target.googlemapsLocationImageView = Utils.findRequiredViewAsType(source, 2131362758, "field 'googlemapsLocationImageView'", ImageView.class);
    target.googlemapsTileDescription = Utils.findRequiredViewAsType(source, 2131363328, "field 'googlemapsTileDescription'", TextView.class);
  }
}
