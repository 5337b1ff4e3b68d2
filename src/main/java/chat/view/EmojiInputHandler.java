/*
 * Presenter-side contract for the chat input's emoji suggestions and sending; EmojiPresenter
 * implements part of it and answers suggestion taps, text edits and keypad swipe progress.
 */
package chat.view;

import app.swipe.ElasticDismisser;

import app.ads.ExtendedPresenter;

import messaging.model.MessageContent;

public interface EmojiInputHandler extends ExtendedPresenter {
    String[] getSuggestions();

    boolean isEmojiPanelOpen();

    boolean isEmojiEnabled();

    ElasticDismisser getItemAt(int i);

    boolean isAttached();

    /**
     * Undoes the last emoji insertion when the final charsDeleted characters of text are exactly
     * that emoji; otherwise nothing changes.
     */
    void replaceTrailingEmoji(String text, int charsDeleted);

    boolean isSelectionActive();

    void onEmojiTextChanged(String str);

    String getInputText();

    String getCurrentTag();

    void onInputSubmitted(String str);

    void sendText(String str);

    void sendWithAttachments(boolean z, String str, MessageContent... messageContentArr);

    boolean isAttachmentShown();

    /**
     * slot is the index of the tapped suggestion, and the two selection values place the cursor
     * within text.
     */
    void onTextEditedAt(int slot, String text, int selectionStart, int selectionEnd);

    void onSwipeProgress(int keypadHeight, int frameBottom);

    boolean canSendText(String str);
}
