/*
 * Wires the native-ad row holder to its layout. The constructor stores the holder and fills its ad
 * container, looked up as a required NativeAdView, and its overlay, looked up as optional. unbind
 * clears the stored holder first and then nulls both view fields, so calling it a second time
 * throws IllegalStateException.
 */
package com.prirara.chat.sms.presentation.messenger;

import com.prirara.chat.sms.R;
import android.view.View;

import binding.ViewFinder;

import butterknife.Unbinder;

import com.google.android.gms.ads.nativead.NativeAdView;

public class MessengerAdapter$AdmobViewHolder_ViewBinding implements Unbinder {
    private MessengerAdapter.AdmobViewHolder target;

    public MessengerAdapter$AdmobViewHolder_ViewBinding(MessengerAdapter.AdmobViewHolder target, View source) {
        this.target = target;

        target.adView = ViewFinder.findRequired(source, R.id.ad_container, "field 'adView'", NativeAdView.class);
        target.overlayView = ViewFinder.findOptional(source, R.id.property_overlay_view, "field 'overlayView'");
    }

    public void unbind() {
        MessengerAdapter.AdmobViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.adView = null;
            target.overlayView = null;
        }
    }
}
