package com.prirara.chat.sms.presentation.chat.adapter;

import butterknife.internal.Utils;

import android.view.View;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;

/**
 * Base of every tile binding; it sets the card, image, corner image and overlay fields, and unbind
 * clears only those.
 */
public class MagicCardRecyclerViewAdapter$TileViewHolder_ViewBinding implements Unbinder {
  private MagicCardRecyclerViewAdapter.TileViewHolder target;

  public MagicCardRecyclerViewAdapter$TileViewHolder_ViewBinding(MagicCardRecyclerViewAdapter.TileViewHolder target,
      View source) {
    this.target = target;

    target.cv = Utils.findRequiredViewAsType(source, 2131362210, "field 'cv'", CardView.class);
    target.tileImageView = Utils.findRequiredViewAsType(source, 2131363330, "field 'tileImageView'", ImageView.class);
    target.tileCornerImageView = Utils.findRequiredViewAsType(source, 2131362191, "field 'tileCornerImageView'", ImageView.class);
    target.overlayView = Utils.findRequiredView(source, 2131362947, "field 'overlayView'");
  }

  @Override
  public void unbind() {
    MagicCardRecyclerViewAdapter.TileViewHolder target = this.target;
    // A second unbind throws, since target is null after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is dropped before the fields are cleared, so any later call fails the check above.
    this.target = null;

    target.cv = null;
    target.tileImageView = null;
    target.tileCornerImageView = null;
    target.overlayView = null;
  }
}
