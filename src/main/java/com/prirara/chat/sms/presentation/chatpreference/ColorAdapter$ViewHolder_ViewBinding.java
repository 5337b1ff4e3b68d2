package com.prirara.chat.sms.presentation.chatpreference;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import com.prirara.chat.sms.R;

import R0.a_2;

public class ColorAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ColorAdapter.ViewHolder target;

  public ColorAdapter$ViewHolder_ViewBinding(ColorAdapter.ViewHolder target, View source) {
    this.target = target;

    // Assigns the holder's contentView from R.id.content_view in the item layout.
    target.contentView = a_2.d(source, R.id.content_view, "field 'contentView'", ImageView.class);
  }
}
