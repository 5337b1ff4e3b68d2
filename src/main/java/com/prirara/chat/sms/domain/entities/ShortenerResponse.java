package com.prirara.chat.sms.domain.entities;

import serialization.JsonField;

/**
 * Holds only the "url" key from the shortener response.
 */
public class ShortenerResponse {

    /**
     * The shortened url
     */
    @JsonField("url") String url;

    public String getUrl() {
        return url;
    }

}
