/*
 * View contract for the chat screen, built on ChatView. It adds calls to show or hide loading,
 * empty, retry and typing states, move the list and composer, and add messages at either end of
 * the list. Two methods have empty default bodies, so a view without fast answers or a
 * scheduled-date display does not have to implement them.
 */
package app.chat.thread;

import chat.view.ChatView;

import com.prirara.chat.sms.domain.entities.models.MessageModel;

public interface ChatScreenView extends ChatView {
    void setUnreadCount2(final int unreadCount);

    void showLoadingIndicator();

    void hideLoadingIndicator();

    /**
     * scrollToMessage is overloaded: this form takes an adapter position, while the other form
     * takes an offset together with a message id.
     */
    void scrollToMessage(final int adapterPosition);

    void showEmptyView();

    void hideEmptyView();

    void showRetry();

    void hideRetry();

    void focusComposer();

    void setHighlighted(final int position, final boolean highlighted);

    void showScrollToBottom();

    /**
     * appendMessage adds at the end of the list and prependMessage at the start; callers choose by
     * where the message belongs.
     */
    void appendMessage(final MessageModel newMessage);

    void clearComposer();

    void showTyping2();

    void hideTyping2();

    void setListPosition(final int position3);

    void setHeaderPosition(final int headerPosition);

    void notifyDataChanged();

    void setItemChecked(final int position3, final boolean b);

    void setRefreshing3(final boolean isRefreshing);

    void prependMessage(MessageModel message);

    void showKeyboardHint();

    /** The list of the page shown now. */
    com.stfalcon.chatkit.messages.MessagesList getMessagesList();

    /**
     * Returns a resource id rather than a view, so implementations can point at their own typing
     * indicator layout.
     */
    int getTypingIndicatorResId();

    void clearMessages();

    void hideFastAnswers();

    /** Shows three suggested replies to the last message. Views without them ignore it. */
    default void showFastAnswers(String first, String second, String third) {
    }

    void moveCursorToEnd();

    void onComposerReady();

    void onContactSelected(com.prirara.chat.sms.domain.entities.models.ContactModel contact);

    void onSearchToggled(boolean collapsed);

    void openThread(String address, boolean launching);

    void resetComposer();

    void restoreScrollState();

    void scrollToMessage(int offset, String messageId);

    void setChatBackground(String path);

    void setThreadId(long threadId);

    void showAttachments(messaging.model.MessageContent[] attachments);

    /**
     * Takes a flag rather than toggling, so callers must pass the state they want each time.
     */
    void updateStackFromEnd(boolean stackFromEnd);

    /** Redraws the screen's menu. */
    void invalidateOptionsMenu();

    /** Shows when the composed message will be sent; null clears it. Views without one ignore it. */
    default void showScheduledDate(java.util.Date date) {
    }
}
