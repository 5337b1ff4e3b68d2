package com.prirara.chat.sms.presentation.chat.adapter;

import binding.ViewFinder;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

public class PopupContactAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PopupContactAdapter.ViewHolder target;

  public PopupContactAdapter$ViewHolder_ViewBinding(PopupContactAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.mNameTextView = ViewFinder.findViewAsType(source, 2131362276, "field 'mNameTextView'", TextView.class);
    target.mPhoneTextView = ViewFinder.findViewAsType(source, 2131362972, "field 'mPhoneTextView'", TextView.class);
    target.mAvatarTextView = ViewFinder.findViewAsType(source, 2131362017, "field 'mAvatarTextView'", TextView.class);
    target.mAvatarImageView = ViewFinder.findViewAsType(source, 2131362015, "field 'mAvatarImageView'", ImageView.class);
    target.mActionButton = ViewFinder.findViewAsType(source, 2131361869, "field 'mActionButton'", ImageButton.class);
  }

   @Override
   public void unbind() {
      PopupContactAdapter.ViewHolder target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      this.target = null;
      target.mNameTextView = null;
      target.mPhoneTextView = null;
      target.mAvatarTextView = null;
      target.mAvatarImageView = null;
      target.mActionButton = null;
   }
}
