/*
 * Binding for the fast contacts footer holder. The constructor writes the nested RecyclerView
 * found by id into the holder and fails with an exception if it is missing or of another type, and
 * unbind leaves the field set.
 */
package com.prirara.chat.sms.presentation.chat.mainactivity;

import com.prirara.chat.sms.R;
import butterknife.internal.Utils;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

public class ContactsAdapter$FastContactsViewHolder_ViewBinding implements Unbinder {
   private ContactsAdapter.FastContactsViewHolder target;

   public ContactsAdapter$FastContactsViewHolder_ViewBinding(ContactsAdapter.FastContactsViewHolder target, View view) {
      this.target = target;
      target.mRecyclerView = (RecyclerView) Utils.findRequiredViewAsType(view, R.id.fast_contacts_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
   }

   // Bound views are left in place.
   public void unbind() {
   }
}
