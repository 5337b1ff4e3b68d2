/*
 * Binds a colour cell's ImageView by finding content_view under source; unbind later releases the
 * holder's view and the binding's own target reference.
 */
package com.prirara.chat.sms.presentation.chatpreference;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import com.prirara.chat.sms.R;

import butterknife.internal.Utils;

public class ColorAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ColorAdapter.ViewHolder target;

  public ColorAdapter$ViewHolder_ViewBinding(ColorAdapter.ViewHolder target, View source) {
    this.target = target;

    target.contentView = Utils.findRequiredViewAsType(source, R.id.content_view, "field 'contentView'", ImageView.class);
  }

  @Override
  public void unbind() {
    ColorAdapter.ViewHolder target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.contentView = null;
  }
}
