package com.prirara.chat.sms.domain.entities;

import serialization.JsonField;

/**
 * Sends ref and tutorial nested under a top-level "data" object.
 */
public class ReferencedRequest {

    @JsonField("data")
    private BodyData data;

    public ReferencedRequest(String ref, boolean tutorial) {
        data = new BodyData();
        data.reference = ref;
        data.tutorial = tutorial;
    }

    public class BodyData {
        @JsonField("ref")
        private String reference;

        @JsonField("tutorial")
        private boolean tutorial;
    }
}
