/*
 * Stand-in for the Google Mobile Ads SDK's ResponseInfo (play-services-ads, an ad service that is
 * not rebuilt; see MobileAds): which mediation adapters answered a load. The stand-in loads no ad,
 * so none is ever made.
 */
package com.google.android.gms.ads;

import java.util.List;

public class ResponseInfo {
    private final String adapterClassName;
    private final AdapterResponseInfo loadedAdapterResponse;
    private final List<AdapterResponseInfo> adapterResponses;

    public ResponseInfo(String adapterClassName, AdapterResponseInfo loadedAdapterResponse,
                        List<AdapterResponseInfo> adapterResponses) {
        this.adapterClassName = adapterClassName;
        this.loadedAdapterResponse = loadedAdapterResponse;
        this.adapterResponses = adapterResponses;
    }

    public String getAdapterClassName() {
        return adapterClassName;
    }

    public AdapterResponseInfo getLoadedAdapterResponse() {
        return loadedAdapterResponse;
    }

    public List<AdapterResponseInfo> getAdapterResponses() {
        return adapterResponses;
    }
}
