/*
 * Wires the views of one messenger list row into a MessengerAdapterBase.ViewHolder and later
 * releases them. The constructor looks up each view by id inside the row's root view and stores it
 * in the matching holder field. unbind nulls those same thirteen fields and drops the holder
 * reference. A holder's fields are therefore usable only between construction and unbind.
 */
package com.prirara.chat.sms.presentation.messenger;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prirara.chat.sms.R;
import com.belmelin.bulent.smartimageview.SmartImageViewLayout;

public class MessengerAdapterBase$ViewHolder_ViewBinding implements Unbinder {
    /**
     * The holder whose fields this binding fills; set in the constructor and cleared in unbind,
     * where a null value is how a repeated unbind is detected.
     */
    private MessengerAdapterBase.ViewHolder target;

    /**
     * Utils.findRequiredViewAsType throws if an id is missing from source or the view has another
     * type, naming the quoted field in its message, so a layout lacking any of these ids fails
     * here instead of leaving a null field.
     */
    public MessengerAdapterBase$ViewHolder_ViewBinding(MessengerAdapterBase.ViewHolder holder, View source) {
        this.target = holder;
        holder.mTitleTextView = (TextView) Utils.findRequiredViewAsType(source, R.id.title_text_view, "field 'mTitleTextView'", TextView.class);
        holder.mTimeTextView = (TextView) Utils.findRequiredViewAsType(source, R.id.time_text_view, "field 'mTimeTextView'", TextView.class);
        holder.mMessageTextView = (TextView) Utils.findRequiredViewAsType(source, R.id.message_text_view, "field 'mMessageTextView'", TextView.class);
        holder.mLeftDraftIcon = (ImageView) Utils.findRequiredViewAsType(source, R.id.left_draft_icon, "field 'mLeftDraftIcon'", ImageView.class);
        holder.mAvatarImageView = (SmartImageViewLayout) Utils.findRequiredViewAsType(source, R.id.avatar_image_view, "field 'mAvatarImageView'", SmartImageViewLayout.class);
        holder.mNotifierLayout = (RelativeLayout) Utils.findRequiredViewAsType(source, R.id.notifier_layout, "field 'mNotifierLayout'", RelativeLayout.class);
        holder.mUnreadBubble = (TextView) Utils.findRequiredViewAsType(source, R.id.unread_messages_bubble, "field 'mUnreadBubble'", TextView.class);
        holder.mMessageFailed = (LinearLayout) Utils.findRequiredViewAsType(source, R.id.message_failed_layout, "field 'mMessageFailed'", LinearLayout.class);
        holder.mMessageErrorText = (TextView) Utils.findRequiredViewAsType(source, R.id.message_error_text_view, "field 'mMessageErrorText'", TextView.class);
        holder.mPinImage = (ImageView) Utils.findRequiredViewAsType(source, R.id.pin_image_view, "field 'mPinImage'", ImageView.class);
        holder.mStatusImage = (ImageView) Utils.findRequiredViewAsType(source, R.id.status_icon, "field 'mStatusImage'", ImageView.class);
        holder.mUnreadIndicator = (ImageView) Utils.findRequiredViewAsType(source, R.id.unread_indicator, "field 'mUnreadIndicator'", ImageView.class);
        // The divider is kept as a plain View, so only its presence is checked, not its type.
        holder.mDividerView = Utils.findRequiredView(source, R.id.bottom_divider, "field 'mDividerView'");
    }

    /**
     * May be called only once; a second call throws. Afterwards the holder's fields are null.
     */
    @Override
    public void unbind() {
        // The holder is read into a local and the field is nulled before the views are cleared, so
        // the state check and the reset happen before any field changes.
        MessengerAdapterBase.ViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        // Clearing the view fields leaves the holder with no references to the row's views.
        target.mTitleTextView = null;
        target.mTimeTextView = null;
        target.mMessageTextView = null;
        target.mLeftDraftIcon = null;
        target.mAvatarImageView = null;
        target.mNotifierLayout = null;
        target.mUnreadBubble = null;
        target.mMessageFailed = null;
        target.mMessageErrorText = null;
        target.mPinImage = null;
        target.mStatusImage = null;
        target.mUnreadIndicator = null;
        target.mDividerView = null;
    }
}
