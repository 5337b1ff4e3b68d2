/*
 * A fragment that hosts a MessagesList. newInstance can inflate and bind the view eagerly with the
 * given context, so getChatView works before the fragment is attached. onCreateView inflates again
 * only when no view exists yet. Either way, the root FrameLayout has outline, child and padding
 * clipping turned off.
 */
package com.prirara.chat.sms.presentation.chat.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.prirara.chat.sms.R;
import com.stfalcon.chatkit.messages.MessagesList;

public class ChatFragment extends Fragment {

  View rootView;
  @BindView(R.id.chat_view) MessagesList mChatView;


  public static ChatFragment newInstance(Context context) {
    Bundle args = new Bundle();
    ChatFragment fragment = new ChatFragment();
    // Inflating with a null parent means the root's layout parameters from XML are not applied.
    fragment.rootView = LayoutInflater.from(context).inflate(R.layout.fragment_messages_wrapper, null);

    ButterKnife.bind(fragment, fragment.rootView);
    if (fragment.mChatView != null){
      fragment.mChatView.setItemViewCacheSize(20);
    }
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // On this path the view is created lazily inside the real container, and the list keeps up to
    // 20 off-screen item views cached, as in newInstance.
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.fragment_messages_wrapper, container, false);
      ButterKnife.bind(this, rootView);
      if (mChatView != null){
        mChatView.setItemViewCacheSize(20);
      }
    }

    if (rootView instanceof FrameLayout) {
      rootView.setClipToOutline(false);
      ((FrameLayout) rootView).setClipChildren(false);
      ((FrameLayout) rootView).setClipToPadding(false);
    }
    return rootView;
  }

  public MessagesList getChatView() {
    return mChatView;
  }
}
