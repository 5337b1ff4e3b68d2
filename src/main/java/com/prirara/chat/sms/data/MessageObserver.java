/*
 * Forwards values, errors and completion from an upstream source to an ObservableEmitter. Each
 * value is cast to MessageModel before it is passed on.
 */
package com.prirara.chat.sms.data;

import io.reactivex.ObservableEmitter;
import io.reactivex.observers.DisposableObserver;

import com.prirara.chat.sms.domain.entities.models.MessageModel;

class MessageObserver extends DisposableObserver {

    final ChatRepository attachment;
    final ObservableEmitter context;

    MessageObserver(ChatRepository tracker, ObservableEmitter emitterEmitter) {
        this.attachment = tracker;
        this.context = emitterEmitter;
    }

    /**
     * Passes the message straight to the emitter, with no filtering or buffering.
     */
    public void emitMessage(MessageModel messages) {
        context.onNext(messages);
    }

    @Override
    public void onComplete() {
        // The emitter is completed before this observer disposes itself.
        context.onComplete();
        dispose();
    }

    @Override
    public void onError(Throwable e) {
        // Errors go to the emitter, but this observer is not disposed here.
        context.onError(e);
    }

    @Override
    public void onNext(Object messageModel) {
        // A value that is not a MessageModel throws ClassCastException here.
        emitMessage((MessageModel) messageModel);
    }

}
