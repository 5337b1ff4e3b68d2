/*
 * Binds the six views of a contact row into a ContactsAdapter.ViewHolder and clears them again on
 * unbind. The constructor does all lookups at once; unbind nulls the holder reference and every
 * bound field.
 */
package com.prirara.chat.sms.presentation.contacts;

import com.prirara.chat.sms.R;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class ContactsAdapter$ViewHolder_ViewBinding implements Unbinder {
   private ContactsAdapter.ViewHolder holder;

   public ContactsAdapter$ViewHolder_ViewBinding(ContactsAdapter.ViewHolder holder, View view) {
      this.holder = holder;
      holder.mDisplayNameText = Utils.findRequiredViewAsType(view, R.id.name, "field 'mDisplayNameText'", TextView.class);
      holder.mPhoneText = Utils.findRequiredViewAsType(view, R.id.phone, "field 'mPhoneText'", TextView.class);
      holder.mLabelText = Utils.findRequiredViewAsType(view, R.id.label, "field 'mLabelText'", TextView.class);
      holder.mAvatarTextView = Utils.findRequiredViewAsType(view, R.id.text_contact_avatar, "field 'mAvatarTextView'", TextView.class);
      holder.mAvatarImageView = Utils.findRequiredViewAsType(view, R.id.image_contact_avatar, "field 'mAvatarImageView'", ImageView.class);
      // Unlike the five required lookups above, this one leaves mActionButton null when the row
      // layout lacks avatar_action instead of throwing.
      holder.mActionButton = Utils.findOptionalViewAsType(view, R.id.avatar_action, "field 'mActionButton'", ImageButton.class);
   }

   @Override
   public void unbind() {
      ContactsAdapter.ViewHolder target = this.holder;
      // A second unbind finds the reference already null and throws, so each binding can be
      // released only once.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      // Nulled before the fields are cleared so that a repeat call is caught by the check above.
      this.holder = null;
      target.mDisplayNameText = null;
      target.mPhoneText = null;
      target.mLabelText = null;
      target.mAvatarTextView = null;
      target.mAvatarImageView = null;
      target.mActionButton = null;
   }
}
