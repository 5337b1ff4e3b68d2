/*
 * Stand-in for the Google Mobile Ads SDK's LoadAdError (play-services-ads, an ad service that is
 * not rebuilt; see MobileAds): why a load failed.
 */
package com.google.android.gms.ads;

public class LoadAdError {
    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
