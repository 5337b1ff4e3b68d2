/*
 * Points ChatFragment.mChatView at the required chat_view child of the given view and nulls it on
 * unbind; a second unbind throws IllegalStateException.
 */
package com.prirara.chat.sms.presentation.chat.view;

import com.prirara.chat.sms.R;
import binding.ViewFinder;

import android.view.View;

import butterknife.Unbinder;

import com.stfalcon.chatkit.messages.MessagesList;

public class ChatFragment_ViewBinding implements Unbinder {
  private ChatFragment target;

  public ChatFragment_ViewBinding(ChatFragment target, View source) {
    this.target = target;
    target.mChatView = ViewFinder.findRequiredView(source, R.id.chat_view, "field 'mChatView'", MessagesList.class);
  }

  public void unbind() {
    ChatFragment target = this.target;
    if(target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    } else {
      this.target = null;
      target.mChatView = null;
    }
  }
}
