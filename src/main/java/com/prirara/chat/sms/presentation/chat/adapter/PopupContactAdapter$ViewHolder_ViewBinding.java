/*
 * Fills the five view fields of a contact row holder from its row view, and later releases them.
 * The constructor looks each view up by id and casts it to the field's type. unbind then sets
 * those fields back to null, and it works only once per binding.
 */
package com.prirara.chat.sms.presentation.chat.adapter;

import com.prirara.chat.sms.R;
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

    target.mNameTextView = ViewFinder.findViewAsType(source, R.id.name, "field 'mNameTextView'", TextView.class);
    target.mPhoneTextView = ViewFinder.findViewAsType(source, R.id.phone, "field 'mPhoneTextView'", TextView.class);
    target.mAvatarTextView = ViewFinder.findViewAsType(source, R.id.text_contact_avatar, "field 'mAvatarTextView'", TextView.class);
    target.mAvatarImageView = ViewFinder.findViewAsType(source, R.id.image_contact_avatar, "field 'mAvatarImageView'", ImageView.class);
    target.mActionButton = ViewFinder.findViewAsType(source, R.id.avatar_action, "field 'mActionButton'", ImageButton.class);
  }

   @Override
   public void unbind() {
      PopupContactAdapter.ViewHolder target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      // The target reference is cleared before the fields, so a second unbind call finds null and
      // throws instead of running on an already released holder.
      this.target = null;
      target.mNameTextView = null;
      target.mPhoneTextView = null;
      target.mAvatarTextView = null;
      target.mAvatarImageView = null;
      target.mActionButton = null;
   }
}
