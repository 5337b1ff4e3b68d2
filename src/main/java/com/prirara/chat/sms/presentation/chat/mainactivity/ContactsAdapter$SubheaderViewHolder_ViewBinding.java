/*
 * Binding for the section subheader holder. The constructor writes the single required TextView
 * found by id into the holder, so a layout without it fails at bind time, and unbind keeps the
 * reference.
 */
package com.prirara.chat.sms.presentation.chat.mainactivity;

import com.prirara.chat.sms.R;
import butterknife.internal.Utils;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

public class ContactsAdapter$SubheaderViewHolder_ViewBinding implements Unbinder {
   private ContactsAdapter.SubheaderViewHolder target;

   public ContactsAdapter$SubheaderViewHolder_ViewBinding(ContactsAdapter.SubheaderViewHolder target,
                                                          View view) {
      this.target = target;
      target.mSubHeaderView = (TextView) Utils.findRequiredViewAsType(view, R.id.sub_header, "field 'mSubHeaderView'", TextView.class);
   }

   // Bound views are left in place.
   public void unbind() {
   }
}
