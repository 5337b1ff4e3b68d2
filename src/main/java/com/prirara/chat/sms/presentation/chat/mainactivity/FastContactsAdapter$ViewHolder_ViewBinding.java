package com.prirara.chat.sms.presentation.chat.mainactivity;

import binding.ViewFinder;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;

import com.belmelin.bulent.smartimageview.SmartImageViewLayout;

/**
 * Fills the holder's fields from the inflated row. The first four lookups are required. The last
 * three are optional and may leave their fields null, which is why hideContacts checks
 * mActionButton.
 */
public class FastContactsAdapter$ViewHolder_ViewBinding implements Unbinder {
    private FastContactsAdapter.ViewHolder target;

    public FastContactsAdapter$ViewHolder_ViewBinding(FastContactsAdapter.ViewHolder target, View source) {
        this.target = target;
        target.mNameTextView = ViewFinder.findRequiredView(source, 2131362276, "field 'mNameTextView'", TextView.class);
        target.mPhoneTextView = ViewFinder.findRequiredView(source, 2131362972, "field 'mPhoneTextView'", TextView.class);
        target.mAvatarTextView = ViewFinder.findRequiredView(source, 2131362017, "field 'mAvatarTextView'", TextView.class);
        target.mAvatarImageView = ViewFinder.findRequiredView(source, 2131362015, "field 'mAvatarImageView'", ImageView.class);
        target.mSmartImageViewLayoutHolder = ViewFinder.findOptionalView(source, 2131363167, "field 'mSmartImageViewLayoutHolder'", CardView.class);
        target.mGroupAvatarSmartImageView = ViewFinder.findOptionalView(source, 2131362433, "field 'mGroupAvatarSmartImageView'", SmartImageViewLayout.class);
        target.mActionButton = ViewFinder.findOptionalView(source, 2131361869, "field 'mActionButton'", ImageButton.class);
    }

    /**
     * Clears every bound field so the holder no longer refers to the row's views. The target is
     * nulled first, so a second call throws IllegalStateException.
     */
    public void unbind() {
        FastContactsAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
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
