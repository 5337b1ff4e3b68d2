package app.chat.thread;

import io.reactivex.Observer;

import media.MediaActionHandler;

import chat.view.EmojiInputHandler;

import com.prirara.chat.sms.domain.entities.TileModel;

import messaging.model.Message2;

import java.util.List;

/**
 * The presenter operations a chat screen calls. Being an EmojiInputHandler, it must also provide
 * those methods.
 */
public interface ChatPresenterContract extends EmojiInputHandler {

    void setAttachmentsVisible(boolean show);

    @SuppressWarnings("rawtypes")
    void loadMessages(final String contactId, final boolean isGroup, final Observer messageObserver);

    boolean isEmpty2();

    /**
     * Results are delivered through the ContactListListener, not returned.
     */
    void loadContacts(final String s_3, final ContactListListener autoCompleteListener);

    void setSendEnabled(boolean enable);

    void showProgress();

    void setCallback(VoidCallback listener);

    void scrollToPosition(final int position3);

    String resolveName(final String name);

    void hideKeyboard();

    void showMenu();

    void removeTile(final int position);

    void showContactInfo(final String info, final String number);

    void setRecipient(final String name, final String number);

    void setAddress(final String address);

    void setSelectedItem(final int position, boolean isChecked);

    void showAttachments();

    void showSuggestions(String filter, List<String> suggestions);

    void setDraftText(final String text);

    void dismissDialog();

    void setSubscriptionId(final String subId);

    void loadSuggestions(String query, ListResultListener listener);

    int getSelectionCount();

    /**
     * Takes the subscription id as a string plus a GSM flag, the same flag FlagListener reports.
     */
    void bindTile(TileActionListener listener, Message2 model, String subId, boolean isGsm);

    TileModel getTile(int position);

    void addTile(TileModel selectedTile);

    boolean isTileSelected(int i);

    int getMessageCount();

    void updateTile(TileModel tile);

    void setTileVisible(int position, boolean isVisible);

    int getTileCount();

    void refreshTiles();

    void setTileListener(MediaActionHandler.ActionCallback callback);

    void showPicker(StringSelectionListener listener, int position);

    /**
     * isSendAsGroup selects group or individual binding for the row at position.
     */
    void bindContactTile(ContactSelectionListener holder2, int position, boolean isSendAsGroup);

    void showAlert();

    int getPosition3();

    int getSelectedTile();

    boolean isSending();

    void showKeyboard();

    boolean isGroupChat();

    boolean canSend();

    boolean hasAttachments();

    /** Whether the list shows the row of magic card tiles. */
    boolean hasMagicCardRow();

    /** Checks whether the message with tiles is on screen and updates the tiles' state. */
    void isMessageInView();

    boolean isComposerEnabled();

    void setSubject(String subject);

    /** Marks a tapped failed message for resending. */
    void updateMessageStatus(int messageId, boolean isMms);

    /** Emojis matching query, delivered to listener.onItemsLoaded (the emoji panel's search). */
    void searchEmojis(String query, ContactListListener listener);

    /** Rows of the contact picker: the contacts found while composing, else the thread's. */
    int getContactsCount();

    /** True while a new conversation is being composed. */
    boolean isEditing();

    /** Sends text to number on its own (a STOP tile's opt-out keyword to a short code). */
    void setContactInfo(String text, String number);

    /** Looks the named contact up and hands it to the view (a "share contact" tile). */
    void showConversation(String contactName);
}


