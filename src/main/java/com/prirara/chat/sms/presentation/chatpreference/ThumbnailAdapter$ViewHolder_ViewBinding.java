package com.prirara.chat.sms.presentation.chatpreference;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import com.prirara.chat.sms.R;

import R0.a_2;

public class ThumbnailAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ThumbnailAdapter.ViewHolder target;

  public ThumbnailAdapter$ViewHolder_ViewBinding(ThumbnailAdapter.ViewHolder target, View source) {
    this.target = target;

    // Binds the thumbnail from R.id.img_thumbnail in item_simple_image, the layout W inflates for
    // non-picker positions.
    target.mThumbnailImage = a_2.d(source, R.id.img_thumbnail, "field 'mThumbnailImage'", ImageView.class);
  }
}
