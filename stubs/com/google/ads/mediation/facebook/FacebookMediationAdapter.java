/*
 * Stand-in for the Audience Network mediation adapter of the Google Mobile Ads SDK (an ad service
 * that is not rebuilt; see MobileAds). The app names it only as the key of its request extras.
 */
package com.google.ads.mediation.facebook;

public final class FacebookMediationAdapter {
    private FacebookMediationAdapter() {
    }
}
