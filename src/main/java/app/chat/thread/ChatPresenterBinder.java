/*
 * Assigns a SpamFilterDao straight into the given presenter's spamFilterDao field; nothing else is
 * set or checked.
 */
package app.chat.thread;

import app.dao.mixeddb.SpamFilterDao;

public abstract class ChatPresenterBinder {

    public static void setDelegate(ChatPresenterBase presenter, SpamFilterDao spamFilterDao) {

        presenter.spamFilterDao = spamFilterDao;
    }
}
