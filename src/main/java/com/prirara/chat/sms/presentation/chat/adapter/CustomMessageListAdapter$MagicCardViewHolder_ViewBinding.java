/*
 * Looks up the carousel RecyclerView and the loader and wand ImageViews of a magic card view
 * holder inside the source view and assigns them to the holder when constructed. unbind releases
 * all three, and a second call to unbind throws because the first clears the stored target.
 */
package com.prirara.chat.sms.presentation.chat.adapter;

import butterknife.internal.Utils;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.prirara.chat.sms.R;

public class CustomMessageListAdapter$MagicCardViewHolder_ViewBinding implements Unbinder {
  private CustomMessageListAdapter.MagicCardViewHolder target;

  public CustomMessageListAdapter$MagicCardViewHolder_ViewBinding(CustomMessageListAdapter.MagicCardViewHolder target,
      View source) {
    this.target = target;

    target.mTilesRecyclerView = Utils.findRequiredViewAsType(source,
        R.id.carousel, "field 'mTilesRecyclerView'", RecyclerView.class);
    target.loader = Utils.findRequiredViewAsType(source, R.id.loader, "field 'loader'", ImageView.class);
    target.wand = Utils.findRequiredViewAsType(source, R.id.wand, "field 'wand'", ImageView.class);
  }

   @Override
   public void unbind() {
      CustomMessageListAdapter.MagicCardViewHolder target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      // The target is cleared before its fields, so any later unbind call fails at the check
      // above.
      this.target = null;
      target.mTilesRecyclerView = null;
      target.loader = null;
      target.wand = null;
   }
}
