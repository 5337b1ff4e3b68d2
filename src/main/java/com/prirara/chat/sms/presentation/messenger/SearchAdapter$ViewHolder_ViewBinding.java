/*
 * Looks up the seven child views of a search result row and stores them, cast to their types, in
 * the fields of a SearchAdapter.ViewHolder, through ViewFinder.findViewAsType. All binding happens
 * in the constructor, and unbind only drops the reference to the holder. The class name is the
 * holder's binary name plus _ViewBinding, which is the form ButterKnife.bind loads for that
 * holder.
 */
package com.prirara.chat.sms.presentation.messenger;

import com.prirara.chat.sms.R;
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
        // The assignment picks the target field. The quoted name is only text passed to
        // ViewFinder, so renaming a field means changing this string by hand.
        viewHolder.mTitleTextView = (TextView) ViewFinder.findViewAsType(view, R.id.title_text_view, "field 'mTitleTextView'", TextView.class);
        viewHolder.mTimeTextView = (TextView) ViewFinder.findViewAsType(view, R.id.time_text_view, "field 'mTimeTextView'", TextView.class);
        viewHolder.mMessageTextView = (TextView) ViewFinder.findViewAsType(view, R.id.message_text_view, "field 'mMessageTextView'", TextView.class);
        viewHolder.mAvatarImageView = (SmartImageViewLayout) ViewFinder.findViewAsType(view, R.id.image_contact_avatar, "field 'mAvatarImageView'", SmartImageViewLayout.class);
        viewHolder.mNotifierLayout = (RelativeLayout) ViewFinder.findViewAsType(view, R.id.notifier_layout, "field 'mNotifierLayout'", RelativeLayout.class);
        viewHolder.mUnreadBubble = (TextView) ViewFinder.findViewAsType(view, R.id.unread_bubble, "field 'mUnreadBubble'", TextView.class);
        viewHolder.mMessageFailed = (LinearLayout) ViewFinder.findViewAsType(view, R.id.message_failed_layout, "field 'mMessageFailed'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        // Only the holder reference is cleared; the views already stored in the holder's fields
        // stay assigned.
        this.target = null;
    }
}
