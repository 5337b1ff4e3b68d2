package com.prirara.chat.sms.presentation.messenger;

import android.view.View;

import binding.ViewFinder;

import butterknife.Unbinder;

import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * Binds the ad container as required and the overlay as optional. overlayView can therefore be
 * null, and bindAd checks for that.
 */
public class MessengerAdapter$AdmobViewHolder_ViewBinding implements Unbinder {
    private MessengerAdapter.AdmobViewHolder target;

    public MessengerAdapter$AdmobViewHolder_ViewBinding(MessengerAdapter.AdmobViewHolder target, View source) {
        this.target = target;

        target.adView = ViewFinder.findRequired(source, 2131361923, "field 'adView'", NativeAdView.class);
        target.overlayView = ViewFinder.findOptional(source, 2131362947, "field 'overlayView'");
    }

    /**
     * May be called only once; a second call throws. Afterwards the holder's fields are null.
     */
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
