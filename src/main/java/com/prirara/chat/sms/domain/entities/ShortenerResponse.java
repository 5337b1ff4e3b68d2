/*
 * Gson-mapped response whose single "url" key carries the shortened link.
 */
package com.prirara.chat.sms.domain.entities;

import com.google.gson.annotations.SerializedName;

public class ShortenerResponse {

    /**
     * The shortened url
     */
    @SerializedName("url") String url;

    public String getUrl() {
        return url;
    }

}
