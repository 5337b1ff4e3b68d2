/*
 * Assigns a spinner row holder's main text and right icon from its row view by id, and unbind
 * clears them. target is nulled first, so a second unbind throws IllegalStateException.
 */
package com.prirara.chat.sms.presentation.chat.adapter;

import com.prirara.chat.sms.R;
import binding.ViewFinder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

public class PopupSpinnerAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PopupSpinnerAdapter.ViewHolder target;

  public PopupSpinnerAdapter$ViewHolder_ViewBinding(PopupSpinnerAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.mMainText = ViewFinder.findViewAsType(source, R.id.main_text, "field 'mMainText'", TextView.class);
    target.mRightIcon = ViewFinder.findViewAsType(source, R.id.right_icon_view, "field 'mRightIcon'", ImageView.class);
  }

   @Override
   public void unbind() {
      PopupSpinnerAdapter.ViewHolder target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      this.target = null;
      target.mMainText = null;
      target.mRightIcon = null;
   }
}
