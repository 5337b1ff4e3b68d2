/*
 * Binds the view fields of a FastContactsAdapter.ViewHolder to children of an inflated item view,
 * and clears them again. The constructor looks each field up by resource id. Name, phone and both
 * avatar views are required lookups, while the card holder, group avatar and action button use
 * optional lookups. unbind nulls the stored target before clearing the fields, so it can run only
 * once per binding.
 */
package com.prirara.chat.sms.presentation.chat.mainactivity;

import com.prirara.chat.sms.R;
import binding.ViewFinder;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;

import com.belmelin.bulent.smartimageview.SmartImageViewLayout;

public class FastContactsAdapter$ViewHolder_ViewBinding implements Unbinder {
    private FastContactsAdapter.ViewHolder target;

    public FastContactsAdapter$ViewHolder_ViewBinding(FastContactsAdapter.ViewHolder target, View source) {
        this.target = target;
        target.mNameTextView = ViewFinder.findRequiredView(source, R.id.name, "field 'mNameTextView'", TextView.class);
        target.mPhoneTextView = ViewFinder.findRequiredView(source, R.id.phone, "field 'mPhoneTextView'", TextView.class);
        target.mAvatarTextView = ViewFinder.findRequiredView(source, R.id.text_contact_avatar, "field 'mAvatarTextView'", TextView.class);
        target.mAvatarImageView = ViewFinder.findRequiredView(source, R.id.image_contact_avatar, "field 'mAvatarImageView'", ImageView.class);
        // Unlike the four lookups above, these three are optional; ViewHolder.hideContacts
        // null-checks mActionButton before using it.
        target.mSmartImageViewLayoutHolder = ViewFinder.findOptionalView(source, R.id.smart_image_view_layout_holder, "field 'mSmartImageViewLayoutHolder'", CardView.class);
        target.mGroupAvatarSmartImageView = ViewFinder.findOptionalView(source, R.id.group_avatar, "field 'mGroupAvatarSmartImageView'", SmartImageViewLayout.class);
        target.mActionButton = ViewFinder.findOptionalView(source, R.id.avatar_action, "field 'mActionButton'", ImageButton.class);
    }

    public void unbind() {
        FastContactsAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the reference first makes any later unbind stop at the null check above with
        // IllegalStateException.
        this.target = null;
        target.mNameTextView = null;
        target.mPhoneTextView = null;
        target.mAvatarTextView = null;
        target.mAvatarImageView = null;
        target.mSmartImageViewLayoutHolder = null;
        target.mGroupAvatarSmartImageView = null;
        target.mActionButton = null;
    }
}
