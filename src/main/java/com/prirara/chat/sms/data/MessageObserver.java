package com.prirara.chat.sms.data;

import Ch.p_2;

import Yh.d_2;

import com.prirara.chat.sms.domain.entities.models.MessageModel;

/**
 * Forwards each item to context after casting it to MessageModel; any other item type throws
 * ClassCastException.
 */
class MessageObserver extends d_2 {

    final ChatRepository attachment;
    final p_2 context;

    MessageObserver(ChatRepository tracker, p_2 emitterEmitter) {
        this.attachment = tracker;
        this.context = emitterEmitter;
    }

    public void emitMessage(MessageModel messages) {
        context.onNext(messages);
    }

    @Override
    public void onComplete() {
        // Forwards completion first and then disposes this observer. Errors are forwarded without
        // disposing.
        context.onComplete();
        dispose();
    }

    @Override
    public void onError(Throwable e) {
        context.onError(e);
    }

    @Override
    public void onNext(Object messageModel) {
        emitMessage((MessageModel) messageModel);
    }

}
