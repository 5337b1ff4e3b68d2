/*
 * Turns one vCard into a single batch of contacts-provider inserts. The batch starts with a raw
 * contact row, then adds data rows for the formatted name, each telephone number and each e-mail
 * address, all tied to that raw contact. The whole batch goes to the contacts authority in one
 * applyBatch call, and any exception from that call reaches the caller.
 */
package helpers;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.provider.ContactsContract;

import java.util.ArrayList;

import ezvcard.VCard;
import ezvcard.property.Email;
import ezvcard.property.Telephone;

/**
 * Saves the contacts of vCard files into the phone's contacts: a raw contact with the card's
 * name, phone numbers and e-mail addresses, in the given account (none: the local phone book).
 */
public class ContactBuilder {

    private final Context context;
    private final String accountType;
    private final String accountName;

    public ContactBuilder(Context context, String accountType, String accountName) {
        this.context = context;
        this.accountType = accountType;
        this.accountName = accountName;
    }

    /** Adds the card's contact; throws when the contacts provider refuses it. */
    public void addContact(VCard card) throws RemoteException, OperationApplicationException {
        // Index 0 must stay the raw contact insert, because every data row below back-references
        // result 0 for its RAW_CONTACT_ID. A card with a name, two numbers and one e-mail gives
        // five operations.
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, accountType)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, accountName)
                .build());
        // A card without a formatted name adds no name row, and the contact is still created with
        // its numbers and addresses.
        String name = card.getFormattedName() != null ? card.getFormattedName().getValue() : null;
        if (name != null) {
            operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name)
                    .build());
        }
        // Every number is stored as TYPE_MOBILE, since the card's own telephone types are not
        // read. A card with no numbers adds no phone rows.
        for (Telephone telephone : card.getTelephoneNumbers()) {
            operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, telephone.getText())
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                    .build());
        }
        // Adds one e-mail row per address, with no type set.
        for (Email email : card.getEmails()) {
            operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Email.ADDRESS, email.getValue())
                    .build());
        }
        // A card with no name, numbers or e-mails still sends the raw contact insert, which
        // creates a contact with no data rows.
        context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
    }
}
