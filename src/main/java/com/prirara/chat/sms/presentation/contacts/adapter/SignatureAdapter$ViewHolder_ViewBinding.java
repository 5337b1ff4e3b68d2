/*
 * Binds the overflow button and radio button of a signature row into a
 * SignatureAdapter.ViewHolder, and clears both fields on unbind.
 */
package com.prirara.chat.sms.presentation.contacts.adapter;

import com.prirara.chat.sms.R;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class SignatureAdapter$ViewHolder_ViewBinding implements Unbinder {
   private SignatureAdapter.ViewHolder holder;

   public SignatureAdapter$ViewHolder_ViewBinding(SignatureAdapter.ViewHolder holder, View view) {
      this.holder = holder;
      holder.mMenuMore = Utils.findRequiredViewAsType(view, R.id.menu_more, "field 'mMenuMore'", ImageButton.class);
      holder.mRadioButton = Utils.findRequiredViewAsType(view, R.id.radio_button, "field 'mRadioButton'", RadioButton.class);
   }

   @Override
   public void unbind() {
      SignatureAdapter.ViewHolder target = this.holder;
      // Once holder has been nulled by an earlier unbind, a repeat call throws here instead of
      // silently clearing fields twice.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      this.holder = null;
      target.mMenuMore = null;
      target.mRadioButton = null;
   }
}
