package com.prirara.chat.sms.presentation.contacts;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

/**
 * Assigns the contact row's fields by view id.
 */
public class ContactsAdapter$ViewHolder_ViewBinding implements Unbinder {
   private ContactsAdapter.ViewHolder holder;

   public ContactsAdapter$ViewHolder_ViewBinding(ContactsAdapter.ViewHolder holder, View view) {
      this.holder = holder;
      holder.mDisplayNameText = Utils.findRequiredViewAsType(view, 2131362276, "field 'mDisplayNameText'", TextView.class);
      holder.mPhoneText = Utils.findRequiredViewAsType(view, 2131362972, "field 'mPhoneText'", TextView.class);
      holder.mLabelText = Utils.findRequiredViewAsType(view, 2131362725, "field 'mLabelText'", TextView.class);
      holder.mAvatarTextView = Utils.findRequiredViewAsType(view, 2131362017, "field 'mAvatarTextView'", TextView.class);
      holder.mAvatarImageView = Utils.findRequiredViewAsType(view, 2131362015, "field 'mAvatarImageView'", ImageView.class);
      // Only the action button is optional, so a layout without it leaves mActionButton null. The
      // other five views are required.
      holder.mActionButton = Utils.findOptionalViewAsType(view, 2131361869, "field 'mActionButton'", ImageButton.class);
   }

   @Override
   public void unbind() {
      ContactsAdapter.ViewHolder target = this.holder;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      this.holder = null;
      target.mDisplayNameText = null;
      target.mPhoneText = null;
      target.mLabelText = null;
      target.mAvatarTextView = null;
      target.mAvatarImageView = null;
      target.mActionButton = null;
   }
}
