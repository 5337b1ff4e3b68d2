/*
 * Binds a thumbnail holder's image by finding img_thumbnail as an ImageView, and unbind releases
 * it together with the target reference.
 */
package com.prirara.chat.sms.presentation.chatpreference;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import com.prirara.chat.sms.R;

import butterknife.internal.Utils;

public class ThumbnailAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ThumbnailAdapter.ViewHolder target;

  public ThumbnailAdapter$ViewHolder_ViewBinding(ThumbnailAdapter.ViewHolder target, View source) {
    this.target = target;

    target.mThumbnailImage = Utils.findRequiredViewAsType(source, R.id.img_thumbnail, "field 'mThumbnailImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    ThumbnailAdapter.ViewHolder target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.mThumbnailImage = null;
  }
}
