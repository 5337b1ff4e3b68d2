/*
 * Adapts an MmsModel to MessageContent by forwarding its content URI, content ID and MIME type, so
 * ScheduledWorker can hand MMS media parts to ChatRepository.
 */
package com.prirara.chat.sms.domain.workers;

import com.prirara.chat.sms.domain.entities.models.MmsModel;

import messaging.model.MessageContent;

class MmsPartContent implements MessageContent {
    final MmsModel mmsModel;

    MmsPartContent(MmsModel mmsModel) {
        this.mmsModel = mmsModel;
    }

    @Override
    public String getContent() {
        return this.mmsModel.getContentUri();
    }

    @Override
    public String getContentId() {
        return this.mmsModel.getContentId();
    }

    @Override
    public String getMimeType() {
        return this.mmsModel.getMimeType();
    }
}
