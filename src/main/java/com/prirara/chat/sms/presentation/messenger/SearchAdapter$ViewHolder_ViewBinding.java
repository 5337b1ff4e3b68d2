package com.prirara.chat.sms.presentation.messenger;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.belmelin.bulent.smartimageview.SmartImageViewLayout;

import binding.ViewFinder;

public class SearchAdapter$ViewHolder_ViewBinding implements Unbinder {
    private SearchAdapter.ViewHolder target;

    public SearchAdapter$ViewHolder_ViewBinding(SearchAdapter.ViewHolder viewHolder, View view) {
        this.target = viewHolder;
        viewHolder.mTitleTextView = (TextView) ViewFinder.findViewAsType(view, 2131363359, "field 'mTitleTextView'", TextView.class);
        viewHolder.mTimeTextView = (TextView) ViewFinder.findViewAsType(view, 2131363352, "field 'mTimeTextView'", TextView.class);
        viewHolder.mMessageTextView = (TextView) ViewFinder.findViewAsType(view, 2131362827, "field 'mMessageTextView'", TextView.class);
        viewHolder.mAvatarImageView = (SmartImageViewLayout) ViewFinder.findViewAsType(view, 2131362015, "field 'mAvatarImageView'", SmartImageViewLayout.class);
        viewHolder.mNotifierLayout = (RelativeLayout) ViewFinder.findViewAsType(view, 2131362925, "field 'mNotifierLayout'", RelativeLayout.class);
        viewHolder.mUnreadBubble = (TextView) ViewFinder.findViewAsType(view, 2131363425, "field 'mUnreadBubble'", TextView.class);
        viewHolder.mMessageFailed = (LinearLayout) ViewFinder.findViewAsType(view, 2131362825, "field 'mMessageFailed'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        this.target = null;
    }
}
