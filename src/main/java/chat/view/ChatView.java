/*
 * Declares the operations a chat presenter calls on the conversation screen, extending ItemView.
 * EmojiPresenter casts the view it is attached to into this type. Of its methods, that presenter
 * uses only setInputText, setEmojiSuggestions, hideEmojiSuggestions, showEmojiWarning and
 * setEmojiPanelVisible, which drive the six-slot emoji suggestion row and rewrite the input text.
 */
package chat.view;

import app.chat.thread.AvatarCallback;
import app.chat.thread.ConversationType;
import app.chat.thread.VoidCallback;

import app.ads.ItemView;

import android.view.animation.Animation;

import com.google.gson.JsonObject;
import com.prirara.chat.sms.domain.entities.models.ContactModel;
import com.prirara.chat.sms.domain.entities.models.LocationModel;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.entities.models.TopContact;
import com.stfalcon.chatkit.messages.MessagesList;

import java.util.ArrayList;
import java.util.Date;

import messaging.model.MessageContent;

import media.MediaActionHandler;

public interface ChatView extends ItemView {
    void showProgress();

    void addMessage(MessageModel messageModel);

    int getMessageCount();

    void showContactDetails(ContactModel contactModel);

    void showError(String str);

    void hideKeyboard2();

    void scrollToBottom();

    void showEmptyState();

    void clearInput();

    void updateMessage(MessageModel messageModel);

    void hideEmojiPanel();

    void showAttachments();

    void hideProgress();

    int getSelectedPosition();

    boolean isKeyboardVisible();

    /**
     * EmojiPresenter calls this with the current input text and the tapped suggestion's emoji
     * whenever the tap does not swap a trigger text at the end of the input. For example, this
     * happens when a range is selected or the cursor is not at the end.
     */
    void showEmojiWarning(String str, String str2);

    void updateCounter(int i, int i2);

    void setTitle2(String str);

    void setTyping(boolean z);

    void dismissDialog2();

    void showDate(Date date);

    void showNoNetwork();

    boolean hasUnreadMessages();

    void showTitleText(String str);

    void onRefresh();

    void showMedia(JsonObject json, String str);

    /**
     * Receives the whole new input text, not a fragment. EmojiPresenter passes either the text
     * with a trigger swapped for its emoji plus a trailing space, or the text with the last
     * inserted emoji turned back into its trigger text.
     */
    void setInputText(String str);

    void showContact(ContactModel contactModel);

    void showSnack(String str);

    void showShareDialog(String str, String str2, String str3);

    void hideAttachments();

    void showErrorDetail(Throwable th, boolean z);

    void showEmptyList();

    void setSuggestions(ArrayList arrayList);

    void showToast(String str);

    void restoreScroll();

    boolean isContactBlocked(ContactModel contactModel);

    void enableSend();

    void setUnreadCount(int i);

    void setListener(MediaActionHandler.ActionCallback actionCallback);

    void showHint(String str);

    void setScrollRange(int i, int i2);

    void openContact(ContactModel contactModel);

    void setMessageLimit(int i);

    void setEmojiEnabled(boolean z);

    void setSubtitle(String str);

    String getDraftText();

    void setLastSeen(long j);

    LocationModel getLocation();

    void showLocation(String str);

    void showLink(String str);

    boolean isContactSaved(ContactModel contactModel);

    MessagesList getMessageList(int i);

    void setLoading(boolean z);

    void setAttachmentHandler(MessageContent messageContent);

    /**
     * EmojiPresenter passes false in the same step that opens the suggestion row and in the same
     * step that closes it.
     */
    void setEmojiPanelVisible(boolean z);

    void setAlpha(float f);

    void showTyping();

    void hideTyping();

    void setAttachments(MessageContent[] messageContentArr);

    void clearSuggestions();

    void showTopContact(TopContact topContact);

    void refreshList();

    void appendDivider(String str, Date date);

    void showWarning(String str);

    void setDuration(long j);

    int indexOfMessage(String str);

    void showConfirm(String str, String str2);

    void setSelection3(int i, int i2);

    void addContact(ContactModel contactModel);

    void showPhoto(String str);

    void removeMessage(MessageModel messageModel);

    void loadMore();

    ArrayList getSelectedItems();

    void setRefreshing2(boolean z);

    void resetView();

    void setAvatar(int i, String str);

    void removeAt(int i);

    void setEnabled2(boolean z);

    void onBackPressed2();

    void setHint(String str);

    MessagesList getMessagesView();

    int getScrollPosition();

    void notifyDataSetChanged();

    void showDefaultLayout();

    void clearSelection();

    void setMessages(ArrayList arrayList);

    String getStatusText();

    void onScrollEnd();

    void showBanner(String str);

    void showTitle(String str, boolean z);

    void hideTitle();

    void setScrollEnabled(boolean z);

    void setNameAt(int i, String str);

    /**
     * Takes the six suggestion emojis in slot order 0 to 5. EmojiPresenter reads them from indexes
     * 0 to 5 of its prediction list at every call, and onTextEditedAt maps a tapped slot back to
     * that same index.
     */
    void setEmojiSuggestions(String str, String str2, String str3, String str4, String str5, String str6);

    void showLoadingMore();

    void setContacts(ArrayList arrayList);

    void hideDialog();

    void showMessage(MessageModel messageModel);

    void startAnimation(Animation animation);

    void clearAnimation();

    void showPreview(VoidCallback voidCallback);

    void updateContact(ContactModel contactModel);

    void setVisible2(boolean z);

    void dismissPanel();

    /**
     * Called when the suggestion row closes, and by showEmptyState when it loads the defaults
     * while the row is closed.
     */
    void hideEmojiSuggestions();

    void hideSendButton();

    void setItems(AvatarCallback avatarCallback, ArrayList arrayList);

    void showSend();

    void setFooter(ConversationType conversationType);

    void setRecipients(ArrayList arrayList);

    void showNotice(String str);

    void showSummary(String str, String str2, String str3, String str4, String str5, int i);
}
