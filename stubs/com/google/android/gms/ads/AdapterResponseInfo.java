/*
 * Stand-in for the Google Mobile Ads SDK's AdapterResponseInfo (play-services-ads, an ad service
 * that is not rebuilt; see MobileAds): one mediation adapter's answer to a load.
 */
package com.google.android.gms.ads;

public class AdapterResponseInfo {
    private final String adSourceName;
    private final String responseDetail;

    public AdapterResponseInfo(String adSourceName, String responseDetail) {
        this.adSourceName = adSourceName;
        this.responseDetail = responseDetail;
    }

    public String getAdSourceName() {
        return adSourceName;
    }

    public String getResponseDetail() {
        return responseDetail;
    }
}
