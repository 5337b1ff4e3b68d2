/*
 * Stand-in for the Google Mobile Ads SDK's NativeAdOptions (play-services-ads, an ad service that
 * is not rebuilt; see MobileAds): options of a native ad load, none of which the callers set.
 */
package com.google.android.gms.ads.nativead;

public class NativeAdOptions {

    private NativeAdOptions() {
    }

    public static class Builder {
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
