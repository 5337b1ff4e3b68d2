/*
 * Gson request body that nests a reference string and a tutorial flag under a top-level "data"
 * key, as {"data":{"ref":...,"tutorial":...}}.
 */
package com.prirara.chat.sms.domain.entities;

import com.google.gson.annotations.SerializedName;

public class ReferencedRequest {

    @SerializedName("data")
    private BodyData data;

    public ReferencedRequest(String ref, boolean tutorial) {
        data = new BodyData();
        data.reference = ref;
        data.tutorial = tutorial;
    }

    public class BodyData {
        @SerializedName("ref")
        private String reference;

        @SerializedName("tutorial")
        private boolean tutorial;
    }
}
