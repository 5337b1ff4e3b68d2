/*
 * Stand-in for the Google Mobile Ads SDK's AdMob mediation adapter (play-services-ads, an ad service
 * that is not rebuilt; see MobileAds). The app names it only as the key of its request extras.
 */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
