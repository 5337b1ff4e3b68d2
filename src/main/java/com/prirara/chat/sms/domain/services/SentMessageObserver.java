/*
 * Receives the outcome of a message send started by DeclineCallBySendingMessageService. Each
 * emitted MessageModel becomes a ThreadModel stamped with the stored phone number. That model is
 * posted as an UPDATE_OR_ADD_THREAD event on the main thread through the service's handler. Errors
 * are logged, and subscription and completion do nothing.
 */
package com.prirara.chat.sms.domain.services;

import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

import androidx.annotation.NonNull;

import event.AppEvent;

import app.core.StringUtils;
import app.utils.Logger;

import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;

class SentMessageObserver implements Observer {

    /**
     * Held only to reach the service's main-thread handler.
     */
    final DeclineCallBySendingMessageService service;
    final String phoneNumber;

    SentMessageObserver(@NonNull DeclineCallBySendingMessageService service, @NonNull String phoneNumber) {
        this.service = service;
        this.phoneNumber = phoneNumber;
    }

    private static void updateThread(@NonNull ThreadModel threadModel) {
        AppEvent event = new AppEvent(threadModel, AppEvent.AppEventType.UPDATE_OR_ADD_THREAD);
        StringUtils.postStatusEvent(event);
    }

    @Override
    public void onSubscribe(@NonNull Disposable d) {

    }

    @Override
    public void onNext(@NonNull Object t) {
        // Assumes every emission is a MessageModel, otherwise the cast throws.
        MessageModel message = (MessageModel) t;
        onMessageSent(message);
    }

    @Override
    public void onError(@NonNull Throwable e) {
        Logger.logError("DeclineCallBySendingMessageService", "Message was not sent");
        e.printStackTrace();
    }

    @Override
    public void onComplete() {

    }

    public void onMessageSent(MessageModel inserted) {

        ThreadModel updatedThreadModel = new ThreadModel(inserted);
        updatedThreadModel.setPhoneNumber(phoneNumber);
        updatedThreadModel.setInAppEvent(false);

        // onNext may arrive on any thread, so the event is posted through the main-looper handler
        // before being published.
        DeclineCallBySendingMessageService.getHandler(service).post(() -> updateThread(updatedThreadModel));
    }
}
