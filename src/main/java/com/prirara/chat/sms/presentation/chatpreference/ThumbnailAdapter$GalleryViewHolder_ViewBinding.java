/*
 * Wires the gallery holder's two picker views. The constructor finds layout_image_picker and
 * layout_color_picker as plain Views and throws if either is missing. unbind nulls both along with
 * target, so a second call throws IllegalStateException.
 */
package com.prirara.chat.sms.presentation.chatpreference;

import android.view.View;

import butterknife.Unbinder;

import com.prirara.chat.sms.R;

import butterknife.internal.Utils;

public class ThumbnailAdapter$GalleryViewHolder_ViewBinding implements Unbinder {
  private ThumbnailAdapter.GalleryViewHolder target;

  public ThumbnailAdapter$GalleryViewHolder_ViewBinding(ThumbnailAdapter.GalleryViewHolder target,
      View source) {
    this.target = target;

    target.mImagePicker = Utils.findRequiredView(source, R.id.layout_image_picker, "field 'mImagePicker'");
    target.mColorPicker = Utils.findRequiredView(source, R.id.layout_color_picker, "field 'mColorPicker'");
  }

  @Override
  public void unbind() {
    ThumbnailAdapter.GalleryViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.mImagePicker = null;
    target.mColorPicker = null;
  }
}
