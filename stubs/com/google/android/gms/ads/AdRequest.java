/*
 * Stand-in for the Google Mobile Ads SDK's AdRequest (play-services-ads, an ad service that is not
 * rebuilt; see MobileAds): the targeting of an ad load, which the stand-in AdLoader does not send
 * anywhere.
 */
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdRequest {
    private final List<String> keywords;
    private final String contentUrl;
    private final Map<Class<?>, Bundle> networkExtras;

    private AdRequest(Builder builder) {
        this.keywords = new ArrayList<>(builder.keywords);
        this.contentUrl = builder.contentUrl;
        this.networkExtras = new HashMap<>(builder.networkExtras);
    }

    public static class Builder {
        private final List<String> keywords = new ArrayList<>();
        private String contentUrl;
        private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();

        public Builder addKeyword(String keyword) {
            keywords.add(keyword);
            return this;
        }

        public Builder setContentUrl(String contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            networkExtras.put(adapterClass, extras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
