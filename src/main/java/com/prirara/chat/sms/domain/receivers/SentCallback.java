/*
 * Turns the outcome of a resend started by SmsCarrierSentReceiver.resendWithCallback into
 * AppEvents posted through StringUtils.postStatusEvent, using the retry type, message model,
 * carrier name and error code captured at construction. On failure it refreshes the message row
 * when the model belongs to a thread, then posts the failure text. A successful resend posts an
 * event only when the retry went through MMS.
 */
package com.prirara.chat.sms.domain.receivers;

import android.content.Context;

import com.prirara.chat.sms.domain.entities.models.MessageModel;

import core.broadcast.MessageSender;

import app.core.StringUtils;

import event.AppEvent;

import java.util.HashMap;
import java.util.Map;

class SentCallback implements MessageSender.SendCallback {

    final MessageSender.RetryType retryType;
    final MessageModel model;
    final Context context;
    final String carrierName;
    final int errorCode;

    SentCallback(MessageSender.RetryType retryType, MessageModel model, Context context,
                 String carrierName, int errorCode) {
        this.retryType = retryType;
        this.model = model;
        this.context = context;
        this.carrierName = carrierName;
        this.errorCode = errorCode;
    }

    @Override
    public void onSendFailed() {
        if (model != null && model.getThreadId() != -1) {
            StringUtils.postStatusEvent(
                    new AppEvent(model, AppEvent.AppEventType.UPDATE_MESSAGE));
        }

        // Nothing is posted when getContactLabel returns null, so a failure can end with only the
        // UPDATE_MESSAGE event.
        String errorMessage = StringUtils.getContactLabel(context, carrierName, errorCode,
                true, true);
        if (errorMessage != null) {
            StringUtils.postStatusEvent(
                    new AppEvent(errorMessage, AppEvent.AppEventType.SMS_OR_MMS_FAILED));
        }
    }

    @Override
    public void onResent(int mId) {
        // Plain SMS retries post nothing on success. For MMS, the event carries the original model
        // together with the new message id mId.
        if (retryType == MessageSender.RetryType.RETRY_THROUGH_MMS) {
            Map<String, Object> body = new HashMap<>();
            body.put("message", model);
            body.put("msg_id", mId);
            StringUtils.postStatusEvent(
                    new AppEvent(body, AppEvent.AppEventType.SMS_CONVERTED_TO_MMS));
        }
    }

}
