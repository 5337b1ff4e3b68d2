/*
 * Stand-in for the Google Mobile Ads SDK's AdListener (play-services-ads, an ad service that is not
 * rebuilt; see MobileAds): the callbacks of an ad load. With the stand-in every load ends in
 * onAdFailedToLoad.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdLoaded() {
    }

    public void onAdClicked() {
    }
}
