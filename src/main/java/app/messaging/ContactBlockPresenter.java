/*
 * Keeps an in-memory list of recipient strings and a group name that mirror values in shared
 * preferences, and edits a stored JSON array of blocked phone numbers. The constructor loads both
 * values synchronously. After that, addRecipient, removeRecipient, renameRecipient and
 * setGroupName change the in-memory copy at once, hand the preference write to
 * Utils.runOnMainOrSelf, and then run the optional callback. Contact search, number-to-model
 * lookup and unblocking are deferred Observables that do their work only when subscribed. Blocking
 * is a Single that reports success as a Boolean. Search results are marked blocked against a list
 * that is read from the data source on first use and then kept.
 */
package app.messaging;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;


import app.dao.mixeddb.SpamEntryDao;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.prirara.chat.sms.data.threadrepository.BaseThreadRepository;
import com.prirara.chat.sms.domain.entities.MessagesDataSource;
import com.prirara.chat.sms.domain.entities.models.ContactModel;
import com.prirara.chat.sms.domain.entities.models.ContactModel2;

import java.util.ArrayList;
import java.util.List;

import app.core.Utils;

import app.location.SharingShortcutsManager;


/**
 * Supplies the base class's context and spam hooks: the context is the activity, getSpamDao
 * returns null and getSpamEntriesSynchronously returns an empty list.
 */
public class ContactBlockPresenter extends BaseThreadRepository {
    private MessagesDataSource dataSource;
    private String groupName;
    private Activity activity;
    /**
     * Holds the strings read from getDeletedMessageStrings. loadSettings and the reload path of
     * renameRecipient replace the list object, while add, remove and rename edit it in place.
     */
    private List recipients;
    /**
     * Null until the first updateBlockedState call, which fills it from the data source; after
     * that it is not reread.
     */
    private ArrayList blockedNumbers;

    public ContactBlockPresenter(Activity activity, MessagesDataSource dataSource) {
        this.activity = activity;
        this.dataSource = dataSource;

        // The load runs on a background thread and is awaited here, so recipients and groupName
        // are set before addRecipient, removeRecipient or renameRecipient can use them.
        loadState().subscribeOn(Schedulers.io()).blockingSubscribe();
    }

    /**
     * Runs after addRecipient has already updated memory, so the stored list catches up later than
     * the in-memory one. A null callback is allowed.
     */
    private void persistAddedRecipient(String deletedMessageString, Runnable callback) {
        SharedPreferenceManagerBase.getInstance(activity).addDeletedMessage(deletedMessageString);
        if (callback != null) {
            callback.run();
        }
    }

    /**
     * Removes the sharing shortcuts first, then merges each contact's number into the stored
     * array, skipping numbers already present. For example, with ["+15550100"] stored and contacts
     * that normalize to "+15550100" and "+15550101", only the second number is appended to both
     * the stored array and the data source list. A failure on one contact skips only that contact.
     * The method returns false only when the shortcut removal or the preference read or write
     * throws.
     */
    private Boolean blockContactsNow(List contactModels) {
        try {
            // Callers must pass an ArrayList; any other List fails this cast, and the outer catch
            // returns false before anything is stored.
            SharingShortcutsManager.removeContacts(getContext(), (ArrayList) contactModels);
            SharedPreferenceManagerBase prefs = SharedPreferenceManagerBase.getInstance(activity);
            JsonArray blockedContacts = prefs.getBlockedContacts();
            for (int i = 0; i < contactModels.size(); i++) {
                try {
                    ContactModel contact = (ContactModel) contactModels.get(i);
                    String phoneNumber = Utils.normalizePhoneNumber(activity, contact.getPhoneNumber());
                    // Falls back to the raw number when normalization gives null, so a contact is
                    // never stored as a null entry.
                    if (phoneNumber == null) {
                        phoneNumber = contact.getPhoneNumber();
                    }
                    boolean isNewNumber = true;
                    for (int j = 0; j < blockedContacts.size(); j++) {
                        String number = blockedContacts.get(j).getAsString();
                        if (number != null && number.equals(phoneNumber)) {
                            isNewNumber = false;
                            break;
                        }
                    }
                    if (isNewNumber) {
                        blockedContacts.add(phoneNumber);
                        // Keeps the data source's list in step with the stored array for this
                        // session.
                        dataSource.getBlockedContacts().add(phoneNumber);
                    }
                } catch (Exception e) {
                }
            }
            // The whole array is written back once, after the loop, rather than once per contact.
            prefs.setBlockedContacts(blockedContacts.toString());

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Compares each contact's phone number as given against the stored entries and removes only
     * the first match. It emits that contact once per removal, so contacts with no stored number
     * emit nothing. The array is written once, then the stream completes. If nothing is stored, it
     * completes without emitting anything, and any outer failure goes to onError instead.
     */
    private void removeBlockedContacts(ArrayList contactModels, Observer observer) {
        try {
            SharedPreferenceManagerBase prefs = SharedPreferenceManagerBase.getInstance(activity);
            JsonArray blockedContacts = prefs.getBlockedContacts();
            if (blockedContacts != null) {
                for (int i = 0; i < contactModels.size(); i++) {
                    ContactModel contact = (ContactModel) contactModels.get(i);
                    for (int j = 0; j < blockedContacts.size(); j++) {
                        try {
                            String number = blockedContacts.get(j).getAsString();
                            if (number != null && number.equals(contact.getPhoneNumber())) {
                                blockedContacts.remove(j);
                                j--;
                                observer.onNext(contact);
                                break;
                            }
                        } catch (Exception e) {
                        }
                    }
                }
                prefs.setBlockedContacts(blockedContacts.toString());
            }
            observer.onComplete();
        } catch (Exception e) {
            observer.onError(e);
        }
    }

    /**
     * Fails fast through onError if READ_CONTACTS is not granted. It then queries phone rows
     * sorted by display name and folds every row of one contact into a single ContactModel, whose
     * distinct numbers are stored with their labels. The whole list is emitted once, followed by
     * onComplete. A null query sets no selection, so every phone row is read.
     */
    private void searchContacts(String query, Observer observer) {
        String connectionType = query;
        if (androidx.core.content.ContextCompat.checkSelfPermission(activity, "android.permission.READ_CONTACTS") != PackageManager.PERMISSION_GRANTED) {
            observer.onError(new Throwable("Contact permission is not granted"));
            return;
        }

        ArrayList contactList = new ArrayList();
        ArrayList contactsArr = new ArrayList();
        Cursor cursor = null;
        try {
            String selection = null;
            String[] selectionArgs = null;
            if (connectionType != null) {
                String param = '%' + connectionType + '%';
                String phoneParam = '%' + connectionType + '%';

                // Counts leading zeros so that the number pattern can skip them. For "007" the
                // count is 2 and only "7" goes to stripToDigits.
                int countryCodeStart = 0;
                for (int i = 0; i < connectionType.length() && connectionType.charAt(i) == '0'; i++) {
                    countryCodeStart++;
                }
                // a query made only of zeros is used whole
                if (countryCodeStart == connectionType.length()) {
                    // For "000" the count equals the length 3, so it is reset to 0 and "000" is
                    // used as the pattern instead of an empty string.
                    countryCodeStart = 0;
                }
                String countryCode = Utils.stripToDigits(connectionType.length() > 0 ? connectionType.substring(countryCodeStart) : connectionType);
                if (!countryCode.isEmpty()) {
                    phoneParam = '%' + countryCode + '%';
                }
                // The selection arguments must match the placeholders in order: the name pattern
                // first, then the number pattern. Without digits, only the name clause and one
                // argument are used.
                selection = "UPPER(display_name) LIKE UPPER(?)";
                selectionArgs = new String[]{param};

                if (!countryCode.isEmpty()) {
                    selection += " OR " + ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER + " LIKE ?";
                    selectionArgs = new String[]{param, phoneParam};
                }
            }
            try {
                cursor = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.TYPE,
                        ContactsContract.CommonDataKinds.Phone.LABEL,
                        ContactsContract.Contacts.LOOKUP_KEY,
                        ContactsContract.CommonDataKinds.Phone.PHOTO_URI}, selection, selectionArgs, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
            } catch (Exception e) {
                observer.onError(e);
                return;
            }

            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    String contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                    ContactModel2 newModel = new ContactModel2();
                    newModel._id = contactId;

                    // A contact not yet in contactList starts a new entry. Later rows of the same
                    // contact take the else branch and only add numbers.
                    int contactPosition = contactList.indexOf(new ContactModel(newModel));
                    if (contactPosition == -1) {
                        String phone = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        // A blank number skips the row. The cursor must be advanced before
                        // continue, because continue bypasses the moveToNext at the bottom of the
                        // loop, and without it the same row would be read forever.
                        if (!Utils.isNullOrBlank(phone)) {
                            newModel.phoneNumber = phone;
                            newModel.displayName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                            newModel.ImageUri = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));

                            // contactsArr tracks the ContactModel2 rows separately from
                            // contactList. When an equal row already exists without a name, the
                            // named row overwrites its id, number, lookup key and name.
                            int i2 = contactsArr.indexOf(newModel);

                            if (i2 != -1) { // prioritize duplicate contacts with names
                                ContactModel2 auxModel = (ContactModel2) contactsArr.get(i2);
                                String oldName = auxModel.displayName;
                                if (oldName == null || oldName.isEmpty()) {
                                    String newName = newModel.displayName;
                                    if (!(newName == null || newName.isEmpty())) {
                                        auxModel._id = contactId;
                                        auxModel.phoneNumber = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                        auxModel.lookupKey = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY));
                                        auxModel.displayName = newModel.displayName;
                                    }
                                }
                            } else {
                                newModel.lookupKey = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY));
                                contactsArr.add(newModel);
                            }
                        } else {
                            cursor.moveToNext();
                            continue;
                        }

                        ContactModel contactModel = new ContactModel(newModel);
                        contactList.add(contactModel);

                        String altLabel = null;
                        int type = 0;

                        // A number that the new model already carries needs no label. The cursor
                        // is advanced here for the same reason as the blank-number case.
                        if (contactModel.hasAlternativePhoneNumber(phone)) {
                            cursor.moveToNext();
                            continue;
                        }

                        try {
                            type = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE));
                        } catch (Exception e) {
                        }

                        // A type of 0 means a custom label, so the label is read from the LABEL
                        // column. If reading that column throws, the generic type label is used
                        // instead.
                        if (type == 0) {
                            try {
                                String customLabel = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.LABEL));
                                altLabel = customLabel;
                            } catch (Exception e) {
                                altLabel = ContactsContract.CommonDataKinds.Phone.getTypeLabel(this.getContext().getResources(), type, "").toString();
                            }
                        } else {
                            altLabel = ContactsContract.CommonDataKinds.Phone.getTypeLabel(this.getContext().getResources(), type, "").toString();
                        }

                        contactModel.addAlternativePhoneNumber(phone, type, altLabel);
                        // The blocked flag is recomputed after each number is added, and it always
                        // checks the contact's main phone number.
                        updateBlockedState(contactModel);
                    } else {
                        ContactModel contactModel1 = (ContactModel) contactList.get(contactPosition);
                        String phone = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));

                        // Skips rows that repeat a number already on this contact, so duplicate
                        // rows do not add duplicate entries.
                        if (!contactModel1.hasAlternativePhoneNumber(phone)) {
                            String altLabel = null;
                            int type = 0;

                            try {
                                type = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE));
                            } catch (Exception e) {
                                type = 0;
                            }

                            if (type == 0) {
                                try {
                                    String customLabel = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.LABEL));
                                    altLabel = customLabel;
                                } catch (Exception e) {
                                    altLabel = ContactsContract.CommonDataKinds.Phone.getTypeLabel(this.getContext().getResources(), type, "").toString();
                                }
                            } else {
                                altLabel = ContactsContract.CommonDataKinds.Phone.getTypeLabel(this.getContext().getResources(), type, "").toString();
                            }
                            contactModel1.addAlternativePhoneNumber(phone, type, altLabel);
                            updateBlockedState(contactModel1);
                        }
                    }
                    cursor.moveToNext();
                }
            }
        } finally {
            // The cursor is closed on every exit from the try block, including the early onError
            // return, where the cursor is still null.
            if (cursor != null) {
                cursor.close();
            }
        }
        // The full result, which may be empty, is emitted in one onNext after all rows are read.
        observer.onNext(contactList);
        observer.onComplete();
    }

    /**
     * Copies the stored strings into a new ArrayList, so later in-memory edits change the copy
     * rather than the collection that preferences returned. The constant true only gives loadState
     * something to emit.
     */
    private Boolean loadSettings() {
        SharedPreferenceManagerBase prefs = SharedPreferenceManagerBase.getInstance(activity);
        this.groupName = prefs.getSelectedDefaultMessage();
        this.recipients = new ArrayList(prefs.getDeletedMessageStrings());

        return true;
    }

    /**
     * Appends to memory at once, so duplicates are kept. This needs recipients to be non-null,
     * which the constructor's load provides unless setRecipients(null) was called since.
     */
    public void addRecipient(String deletedMessageString, Runnable callback) {
        this.recipients.add(deletedMessageString);
        Utils.runOnMainOrSelf(() -> persistAddedRecipient(deletedMessageString, callback));
    }

    /**
     * Nothing runs until subscription. No scheduler is set here, so the work runs on whatever
     * thread subscribes.
     */
    public Single blockContacts(List contactModels) {
        return Single.fromCallable(() -> blockContactsNow(contactModels));
    }

    @Override
    protected Context getContext() {
        return this.activity;
    }

    @Override
    protected SpamEntryDao getSpamDao() {
        return null;
    }

    @Override
    protected List getSpamEntriesSynchronously() {
        return new ArrayList<>();
    }

    public String getTitle() {
        return this.activity.getString(2131886178);
    }

    /**
     * Because of defer, each subscription runs a fresh contact query.
     */
    public Observable queryContacts(String query) {
        return Observable.defer(() -> createSearchSource(query));
    }

    private ObservableSource createSearchSource(String query) {
        return (observer) -> searchContacts(query, observer);
    }

    /**
     * Returns the live list, not a copy. The empty fallback is not stored.
     */
    public List getRecipients() {
        List recipients = this.recipients;
        return recipients != null ? recipients : new ArrayList();
    }

    public void setRecipients(List recipients) {
        this.recipients = recipients;
    }

    public String getGroupName() {
        String groupName = this.groupName;
        return groupName != null ? groupName : "";
    }

    /**
     * Emits a single true after loadSettings has refreshed both fields.
     */
    public Observable loadState() {
        return Observable.fromCallable(this::loadSettings);
    }

    /**
     * List.remove(Object) drops only the first equal string, both here and in whatever the
     * preference call does.
     */
    public void removeRecipient(String deletedMessageString, Runnable callback) {
        this.recipients.remove(deletedMessageString);
        Utils.runOnMainOrSelf(() -> persistRemovedRecipient(deletedMessageString, callback));
    }

    private void persistRemovedRecipient(String deletedMessageString, Runnable callback) {
        SharedPreferenceManagerBase.getInstance(activity).removeDeletedMessage(deletedMessageString);
        if (callback != null) {
            callback.run();
        }
    }

    /**
     * Only preferences change here; no field of this presenter holds the setting.
     */
    public void setBooleanSetting(boolean isEnabled) {
        Utils.runOnMainOrSelf(() -> persistBooleanSetting(isEnabled));
    }

    private void persistBooleanSetting(boolean isEnabled) {
        SharedPreferenceManagerBase.getInstance(activity).setMsEnabled(isEnabled);
    }

    public void setGroupName(String groupName, Runnable callback) {
        this.groupName = groupName;
        Utils.runOnMainOrSelf(() -> persistGroupName(groupName, callback));
    }

    private void persistGroupName(String groupName, Runnable callback) {
        SharedPreferenceManagerBase.getInstance(activity).setSelectedDefaultMessage(groupName);
        if (callback != null) {
            callback.run();
        }
    }

    /**
     * Turns each non-empty number into a ContactModel. When getContactDetails returns a non-empty
     * array, its first three entries become the name, contact URI and lookup key; otherwise the
     * model carries only the number. An exception ends the loop, but the models built so far are
     * still emitted, followed by onComplete.
     */
    private void buildContactModels(ArrayList phoneNumbers, Observer observer) {
        ArrayList contactModels = new ArrayList();
        try {
            for (int i = 0; i < phoneNumbers.size(); i++) {
                String phone = (String) phoneNumbers.get(i);
                if (!TextUtils.isEmpty(phone)) {
                    String[] details = BaseThreadRepository.getContactDetails(activity, phone);

                    if (details != null && details.length > 0) {
                        ContactModel model = new ContactModel();
                        model.setPhoneNumber(phone);
                        model.setDisplayName(details[0]);
                        model.setContactUri(details[1]);
                        model.setLookupKey(details[2]);
                        contactModels.add(model);
                    } else {
                        ContactModel model = new ContactModel();
                        model.setPhoneNumber(phone);
                        contactModels.add(model);
                    }
                }
            }
        } catch (Exception e) {
        }
        observer.onNext(contactModels);
        observer.onComplete();
    }

    public Observable loadContactModels(ArrayList phoneNumbers) {
        return Observable.defer(() -> createLoadSource(phoneNumbers));
    }

    private ObservableSource createLoadSource(ArrayList phoneNumbers) {
        return (observer) -> buildContactModels(phoneNumbers, observer);
    }

    public Observable unblockContacts(ArrayList contactModels) {
        return Observable.defer(() -> createUnblockSource(contactModels));
    }

    private ObservableSource createUnblockSource(ArrayList contactModels) {
        return (observer) -> removeBlockedContacts(contactModels, observer);
    }

    /**
     * Replaces the first occurrence in place. For example, with ["a","b"], renaming "b" to "c"
     * gives ["a","c"] and needs no reload. Renaming an absent "x" leaves memory unchanged and
     * flags the persist step to reload the list from preferences after the replace.
     */
    public void renameRecipient(String originalPhoneNumber, String newPhoneNumber, Runnable callback) {
        boolean needsReload;
        int existingIndex = this.recipients.indexOf(originalPhoneNumber);
        if (existingIndex < 0 || existingIndex >= this.recipients.size()) {
            needsReload = true;
        } else {
            this.recipients.set(existingIndex, newPhoneNumber);
            needsReload = false;
        }

        Utils.runOnMainOrSelf(() -> persistRecipientRename(originalPhoneNumber,
                newPhoneNumber, needsReload, callback));
    }

    /**
     * The reload reads the list back after replaceDeletedMessage, so memory matches what was
     * stored.
     */
    private void persistRecipientRename(String originalPhoneNumber, String newPhoneNumber, boolean needsReload, Runnable callback) {
        SharedPreferenceManagerBase prefs = SharedPreferenceManagerBase.getInstance(activity);
        prefs.replaceDeletedMessage(originalPhoneNumber, newPhoneNumber);
        if (needsReload) {
            this.recipients = new ArrayList(prefs.getDeletedMessageStrings());
        }
        if (callback != null) {
            callback.run();
        }
    }

    private void loadBlockedContacts() {
        blockedNumbers = dataSource.getBlockedContacts();
    }

    /**
     * The number is normalized when possible and used raw when normalization yields null or empty.
     * The contact is blocked only if that exact string is in the cached list.
     */
    private void updateBlockedState(ContactModel contact) {
        if (blockedNumbers == null) {
            loadBlockedContacts();
        }

        String phoneNumber = Utils.normalizePhoneNumber(getContext(), contact.getPhoneNumber());
        if (TextUtils.isEmpty(phoneNumber)) {
            phoneNumber = contact.getPhoneNumber();
        }
        contact.setBlocked(blockedNumbers.contains(phoneNumber));
    }
}
