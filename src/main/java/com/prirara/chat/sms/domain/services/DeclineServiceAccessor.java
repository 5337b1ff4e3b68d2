package com.prirara.chat.sms.domain.services;

import app.block.BlockPresenter;

/**
 * Static setter that fills DeclineCallBySendingMessageService's injected send use case.
 */
public abstract class DeclineServiceAccessor {

    public static void setDeclineSettings(DeclineCallBySendingMessageService target, BlockPresenter blockPresenter) {
        target.blockPresenter = blockPresenter;
    }
}
