/*
 * Wraps one stored MMS part as a MessageContent by forwarding its content id, MIME type and
 * content URI. getContent returns the part's URI string, not its data.
 */
package com.prirara.chat.sms.domain.services;

import com.prirara.chat.sms.domain.entities.models.MmsModel;

import messaging.model.MessageContent;

class MmsPartSource implements MessageContent {

    @Override public String getContentId() {
        return part.getContentId();
    }

    @Override
    public String getContent() {
        return part.getContentUri();
    }

    @Override
    public String getMimeType() {
        return part.getMimeType();
    }

    final MmsModel part;
    final ScheduledService service;

    MmsPartSource(ScheduledService service, MmsModel mmsModel) {
        this.service = service;
        this.part = mmsModel;
    }
}
