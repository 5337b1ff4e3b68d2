package com.prirara.chat.sms.presentation.messenger;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import binding.ViewFinder;

import butterknife.Unbinder;

import com.stfalcon.chatkit.utils.ShapeImageView;

/**
 * Looks up every view of the contextual ad holder. Only adPrivacyExtraView and overlayView are
 * optional, which is why bindContextualAd null-checks those two and uses the rest directly.
 */
public class MessengerAdapter$ContextualAdViewHolder_ViewBinding implements Unbinder {
    private MessengerAdapter.ContextualAdViewHolder target;

    public MessengerAdapter$ContextualAdViewHolder_ViewBinding(MessengerAdapter.ContextualAdViewHolder target, View source) {
        this.target = target;

        target.adView = ViewFinder.findRequired(source, 2131361923, "field 'adView'", RelativeLayout.class);
        target.appIcon = ViewFinder.findRequired(source, 2131361924, "field 'appIcon'", ShapeImageView.class);
        target.adHeadline = ViewFinder.findRequired(source, 2131361928, "field 'adHeadline'", TextView.class);
        target.adBody = ViewFinder.findRequired(source, 2131361925, "field 'adBody'", TextView.class);
        target.adPrivacyExtraView = ViewFinder.findOptional(source, 2131361929, "field 'adPrivacyExtraView'");
        target.adText = ViewFinder.findRequired(source, 2131361932, "field 'adText'", RelativeLayout.class);
        target.adPrivacyInfo = ViewFinder.findRequired(source, 2131361931, "field 'adPrivacyInfo'", ImageView.class);
        target.adPrivacyIcon = ViewFinder.findRequired(source, 2131361930, "field 'adPrivacyIcon'", ImageView.class);
        target.overlayView = ViewFinder.findOptional(source, 2131362947, "field 'overlayView'");
    }

    /**
     * Clears the target first, so a second call throws instead of clearing twice. Afterwards every
     * bound field of the holder is null, and a later bind would need new bindings.
     */
    public void unbind() {
        MessengerAdapter.ContextualAdViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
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
