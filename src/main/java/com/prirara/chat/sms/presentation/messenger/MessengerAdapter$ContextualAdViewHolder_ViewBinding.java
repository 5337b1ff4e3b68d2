/*
 * Wires the contextual-ad row holder to its layout. The constructor fills nine view fields: seven
 * through ViewFinder.findRequired with the expected widget class, and the extra privacy view and
 * the overlay through findOptional, so those two may stay null. unbind hands back the holder,
 * clears the binding's own reference first and then nulls every field; a second call finds the
 * reference null and throws IllegalStateException.
 */
package com.prirara.chat.sms.presentation.messenger;

import com.prirara.chat.sms.R;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import binding.ViewFinder;

import butterknife.Unbinder;

import com.stfalcon.chatkit.utils.ShapeImageView;

public class MessengerAdapter$ContextualAdViewHolder_ViewBinding implements Unbinder {
    private MessengerAdapter.ContextualAdViewHolder target;

    public MessengerAdapter$ContextualAdViewHolder_ViewBinding(MessengerAdapter.ContextualAdViewHolder target, View source) {
        this.target = target;

        target.adView = ViewFinder.findRequired(source, R.id.ad_container, "field 'adView'", RelativeLayout.class);
        target.appIcon = ViewFinder.findRequired(source, R.id.ad_avatar, "field 'appIcon'", ShapeImageView.class);
        target.adHeadline = ViewFinder.findRequired(source, R.id.ad_headline, "field 'adHeadline'", TextView.class);
        target.adBody = ViewFinder.findRequired(source, R.id.ad_body, "field 'adBody'", TextView.class);
        // Optional lookups pass no class, so this field and overlayView are untyped views that the
        // holder checks for null before it sets listeners on them.
        target.adPrivacyExtraView = ViewFinder.findOptional(source, R.id.ad_interstitial, "field 'adPrivacyExtraView'");
        target.adText = ViewFinder.findRequired(source, R.id.ad_sponsor_title, "field 'adText'", RelativeLayout.class);
        target.adPrivacyInfo = ViewFinder.findRequired(source, R.id.ad_icon_info, "field 'adPrivacyInfo'", ImageView.class);
        target.adPrivacyIcon = ViewFinder.findRequired(source, R.id.ad_icon, "field 'adPrivacyIcon'", ImageView.class);
        target.overlayView = ViewFinder.findOptional(source, R.id.property_overlay_view, "field 'overlayView'");
    }

    public void unbind() {
        MessengerAdapter.ContextualAdViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // Clearing this reference before the fields is what makes a repeated unbind fail fast
            // instead of nulling the holder's views again.
            this.target = null;
            target.adView = null;
            target.appIcon = null;
            target.adHeadline = null;
            target.adBody = null;
            target.adPrivacyExtraView = null;
            target.adText = null;
            target.adPrivacyInfo = null;
            target.adPrivacyIcon = null;
            target.overlayView = null;
        }
    }
}
