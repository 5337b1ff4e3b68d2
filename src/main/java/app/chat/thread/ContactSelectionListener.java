/*
 * Receives contact-picking output: it sets or clears an avatar, sets a title from formatted
 * numbers, shows or hides candidate contacts, and shows one contact or a top-contacts entry.
 */
package app.chat.thread;

import com.prirara.chat.sms.domain.entities.models.ContactModel;
import com.prirara.chat.sms.domain.entities.models.TopContact;

public interface ContactSelectionListener {
    void setAvatar(String uri, String contactName, int colorResId);

    void setTitle(String formattedNumbers);

    void clearAvatar();

    void showPossibleContacts();

    void hideContacts();

    void showContact(ContactModel contact);

    void showTopContacts(TopContact object);

    void showTopContactsHeader(TopContact contactData);
}
