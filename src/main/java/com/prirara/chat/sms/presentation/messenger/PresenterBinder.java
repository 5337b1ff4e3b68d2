package com.prirara.chat.sms.presentation.messenger;

import app.dao.mixeddb.SpamFilterDao;

/**
 * Member injection of MessengerPresenter; it holds no state.
 */
public abstract class PresenterBinder {

    /**
     * Writes the field directly; it runs right after the presenter is built.
     */
    public static void bindModel(MessengerPresenter presenter, SpamFilterDao spamFilterDao) {
        presenter.spamFilterDao = spamFilterDao;
    }
}
