package com.prirara.chat.sms.presentation.chat.adapter;

import R0.a_2;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Binds the default tile, which has the most fields here: title, description, bottom container,
 * two top images, a gradient, price and rating.
 */
public class MagicCardRecyclerViewAdapter$DefaultTileViewHolder_ViewBinding extends MagicCardRecyclerViewAdapter$TileViewHolder_ViewBinding {
  private MagicCardRecyclerViewAdapter.DefaultTileViewHolder target;

  public MagicCardRecyclerViewAdapter$DefaultTileViewHolder_ViewBinding(
      MagicCardRecyclerViewAdapter.DefaultTileViewHolder target, View source) {
    super(target, source);
    this.target = target;

    target.tileTitle = a_2.d(source, 2131363334, "field 'tileTitle'", TextView.class);
    target.tileDescription = a_2.d(source, 2131363328, "field 'tileDescription'", TextView.class);
    target.tileBottomContainer = a_2.d(source, 2131363327, "field 'tileBottomContainer'", RelativeLayout.class);
    // Key 2131363372 is the image key that the review and TMDB bindings also use, not the
    // 2131362539 key of most tiles.
    target.tileTopContainerImageView = a_2.d(source, 2131363372, "field 'tileTopContainerImageView'", ImageView.class);
    target.tileTopContainerImageView2 = a_2.d(source, 2131363373, "field 'tileTopContainerImageView2'", ImageView.class);
    // Bound through c with no class argument, as overlayView is in the base; every other field
    // here names its widget class.
    target.tileTopContainerGradient = a_2.c(source, 2131363371, "field 'tileTopContainerGradient'");
    target.tilePrice = a_2.d(source, 2131363003, "field 'tilePrice'", TextView.class);
    target.tileRating = a_2.d(source, 2131363024, "field 'tileRating'", RatingBar.class);
  }
}
