/*
 * Binding for a contact row holder. The constructor finds the name, phone, label and avatar views
 * by id and writes them into the holder's fields before the holder builds its avatar helper from
 * them.
 */
package com.prirara.chat.sms.presentation.chat.mainactivity;

import com.prirara.chat.sms.R;
import butterknife.internal.Utils;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

public class ContactsAdapter$PopupContactViewHolder_ViewBinding implements Unbinder {
   private ContactsAdapter.PopupContactViewHolder target;

   public ContactsAdapter$PopupContactViewHolder_ViewBinding(ContactsAdapter.PopupContactViewHolder target, View view) {
      this.target = target;
      target.mNameTextView = (TextView) Utils.findRequiredViewAsType(view, R.id.name, "field 'mNameTextView'", TextView.class);
      target.mPhoneTextView = (TextView) Utils.findRequiredViewAsType(view, R.id.phone, "field 'mPhoneTextView'", TextView.class);
      target.mLabelTextView = (TextView) Utils.findRequiredViewAsType(view, R.id.label, "field 'mLabelTextView'", TextView.class);
      target.mAvatarTextView = (TextView) Utils.findRequiredViewAsType(view, R.id.text_contact_avatar, "field 'mAvatarTextView'", TextView.class);
      target.mAvatarImageView = (ImageView) Utils.findRequiredViewAsType(view, R.id.image_contact_avatar, "field 'mAvatarImageView'", ImageView.class);
      // The action button is optional: when the row layout lacks this id, the field stays null
      // instead of throwing, which is why the holder checks it for null before hiding it.
      target.mActionButton = (ImageButton) Utils.findOptionalViewAsType(view, R.id.avatar_action, "field 'mActionButton'", ImageButton.class);
   }

   // Bound views are left in place.
   public void unbind() {
   }
}
