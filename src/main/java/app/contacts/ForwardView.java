/*
 * Screen operations the presenter calls for selection feedback, the send button, send mode, empty
 * and list states, vCard display and number picking. It extends ChatView and redeclares some of
 * its methods with @Override. refreshState and handleSearchPick use runOnUiThread to move updates
 * onto the UI thread.
 */
package app.contacts;

import chat.view.ChatView;

import com.prirara.chat.sms.domain.entities.models.ContactModel;

public interface ForwardView extends ChatView {

    void showDuplicateContact(ContactModel contact);

    void addSelectedContact(ContactModel contact);

    void setMultiSelect(boolean multiSelect);

    void showPrefilledNumber(String number);

    void showForwardHint();

    void hideSendButton2();

    void showMmsMode();

    void showSmsMode();

    void showSelectionDialog();

    void showContactList();

    void showEmptyState2();

    void showNoContactsMessage();

    void showVCard(String uri);

    void pickPhoneNumber(String phoneNumber);

    void refreshSelectionCount();

    void setLoading2(boolean visible);

    void hideSelectAll();

    void updateTitle();

    void hideProgress2();

    void openContact2(ContactModel contact);

    void showSendButton();

    void runOnUiThread(Runnable action);

    void onError();

    /**
     * bindContact combines this answer with the multi-select state to decide whether a row shows
     * its avatar.
     */
    @Override
    boolean isContactSaved(ContactModel contact);

    @Override
    void showEmptyState();

    @Override
    void hideProgress();

    @Override
    void openContact(ContactModel contact);

    @Override
    void setHint(String hint);

    @Override
    void dismissPanel();
}
