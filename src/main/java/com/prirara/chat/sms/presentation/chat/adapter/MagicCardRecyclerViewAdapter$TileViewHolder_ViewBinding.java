/*
 * Base binding that the other tile bindings extend. Its constructor fills the card, image, corner
 * image and overlay fields common to tile holders, and unbind clears them. Subclass constructors
 * call it first and then bind their own views.
 */
package com.prirara.chat.sms.presentation.chat.adapter;

import com.prirara.chat.sms.R;
import butterknife.internal.Utils;

import android.view.View;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;

public class MagicCardRecyclerViewAdapter$TileViewHolder_ViewBinding implements Unbinder {
  private MagicCardRecyclerViewAdapter.TileViewHolder target;

  public MagicCardRecyclerViewAdapter$TileViewHolder_ViewBinding(MagicCardRecyclerViewAdapter.TileViewHolder target,
      View source) {
    this.target = target;

    // Lookups run in the order written, so the first missing ID throws and the fields after it
    // stay unset.
    target.cv = Utils.findRequiredViewAsType(source, R.id.property_cv, "field 'cv'", CardView.class);
    target.tileImageView = Utils.findRequiredViewAsType(source, R.id.property_image_view, "field 'tileImageView'", ImageView.class);
    target.tileCornerImageView = Utils.findRequiredViewAsType(source, R.id.property_tile_corner_image_view, "field 'tileCornerImageView'", ImageView.class);
    target.overlayView = Utils.findRequiredView(source, R.id.property_overlay_view, "field 'overlayView'");
  }

  @Override
  public void unbind() {
    MagicCardRecyclerViewAdapter.TileViewHolder target = this.target;
    // A second unbind finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The holder is kept in a local, so its fields can still be nulled after the binding drops its
    // reference.
    this.target = null;

    target.cv = null;
    target.tileImageView = null;
    target.tileCornerImageView = null;
    target.overlayView = null;
  }
}
