/*
 * Declares the callbacks a conversation screen implements on top of ItemView. They cover the title
 * and recipient header, the composer and its send state, pickers, menus and dialogs, per-message
 * rendering and delivery status, and list, toolbar, unread and blocked state. No behaviour is
 * defined here.
 */
package app.location;

import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;

import app.ads.ItemView;

import messaging.model.Message2.MessageStatus;

/**
 * View interface for the Conversation screen.
 */
public interface ConversationView extends ItemView {
    void showTitle(String title);
    void showRecipients(String[] names, String[] details);
    void showEmptyState();
    void setSendEnabled(boolean enabled);
    void setTypingIndicator(boolean isTyping);
    void setDraftText(String text);
    void clearComposer();
    void scrollToBottom();
    void showLoadingIndicator();
    void showContactPicker();
    void showMediaPicker();
    void showAttachmentMenu();
    /**
     * isMms is a boxed Boolean, so a caller may pass null as well as true or false.
     */
    void showMessageStatus(MessageStatus status, Boolean isMms);
    void showNoNetwork();
    void showDeleteDialog();
    void hideKeyboard();
    void setArchiveVisible(boolean visible);

    /**
     * Alongside the MessageModel, the caller passes the ids, the box, the direction and the
     * grouping flags (nextSameSender, isFirst, isLast) as separate arguments.
     */
    void appendMessage(long messageId, int messageType, int messageBoxId,
                       boolean hasAttachment, boolean isIncoming, boolean nextSameSender,
                       MessageModel messageRecord, boolean isFirst, boolean isLast);
    void refreshMessages();
    void showSendError();
    void onError();
    void bindThread(ThreadModel threadModel);
    void dismissMenu();
    void dismissAttachmentMenu();
    void setHeaderName(String displayName, boolean isGroupLabel);
    void showSmsFallback();

    void showEmptyMessages();
    void showSpamWarning();
    void setLoadingMore(boolean loadingMore);
    void showRetryButton();
    void hideRetryButton();
    /**
     * Toolbar state is set in one call from three flags: whether to show a call action, whether an
     * avatar is shown, and whether the thread is archived.
     */
    void setToolbarState(boolean withCall, boolean hasAvatar, boolean isArchived);
    void showNotificationSettings();
    void setUnreadCount(int count);
    void setMessageListState(int threadId, boolean shouldScroll, boolean clearEventId, boolean highlightMessage);
    void setBlocked(boolean blocked);
}
