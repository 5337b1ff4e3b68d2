/*
 * Binds the maps tile holder. The base binding fills the common card views, then five required
 * lookups fill the title, subtitle, tile image, location image and description from the item view.
 */
package com.prirara.chat.sms.presentation.chat.adapter;

import com.prirara.chat.sms.R;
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

    target.googlemapsTileTitle = Utils.findRequiredViewAsType(source, R.id.tile_title, "field 'googlemapsTileTitle'", TextView.class);
    target.googlemapsTileSubtitle = Utils.findRequiredViewAsType(source, R.id.tile_subtitle, "field 'googlemapsTileSubtitle'", TextView.class);
    target.googlemapsTileImageView = Utils.findRequiredViewAsType(source, R.id.tile_image_view, "field 'googlemapsTileImageView'", ImageView.class);
    // Only the location image has a maps-specific ID; the other four reuse the shared tile_ IDs,
    // so this layout must define both kinds.
    target.googlemapsLocationImageView = Utils.findRequiredViewAsType(source, R.id.googlemaps_location_image_view, "field 'googlemapsLocationImageView'", ImageView.class);
    target.googlemapsTileDescription = Utils.findRequiredViewAsType(source, R.id.tile_description, "field 'googlemapsTileDescription'", TextView.class);
  }
}
