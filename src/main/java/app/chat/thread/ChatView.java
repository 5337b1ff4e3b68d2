/*
 * Base contract for a refreshable chat view: it shows a title, a raw message list, loading and
 * empty states and message counts, sets a message's magic card status, and resolves a colour
 * resource id from a string.
 */
package app.chat.thread;

import java.util.ArrayList;

import app.ads.Refreshable;

import messaging.model.Message2;

public interface ChatView extends Refreshable {
    void showTitle(final String name);

    int getColorResId(final String adapterPosition);

    void setMagicCardStatus(Message2 adapterPosition);

    void setLoading(boolean isLoading, boolean scrollToBottom);

    void showMessages(ArrayList displayName);

    void setMessageId(int rowid);

    void setMessageCount(int messageCount);

    void setEmptyState(boolean emptyState);
}
