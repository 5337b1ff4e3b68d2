package com.prirara.chat.sms.presentation.chatpreference;

import android.view.View;

import butterknife.Unbinder;

import com.prirara.chat.sms.R;

import R0.a_2;

public class ThumbnailAdapter$GalleryViewHolder_ViewBinding implements Unbinder {
  private ThumbnailAdapter.GalleryViewHolder target;

  public ThumbnailAdapter$GalleryViewHolder_ViewBinding(ThumbnailAdapter.GalleryViewHolder target,
      View source) {
    this.target = target;

    // Both picker fields are bound as plain View without a class argument, matching their
    // declarations.
    target.mImagePicker = a_2.c(source, R.id.layout_image_picker, "field 'mImagePicker'");
    target.mColorPicker = a_2.c(source, R.id.layout_color_picker, "field 'mColorPicker'");
  }
}
