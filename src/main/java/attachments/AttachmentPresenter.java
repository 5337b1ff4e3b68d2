package attachments;

import app.messaging.ContactBlockPresenter;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import com.prirara.chat.sms.domain.entities.models.ContactModel;

/**
 * The contact picker's store, over ContactBlockPresenter: contact search and the blocked list run
 * on the io scheduler and report on the observe scheduler; the picked numbers and the selected
 * number are kept by ContactBlockPresenter.
 */
public class AttachmentPresenter {
    private final Scheduler observeScheduler;
    private final ContactBlockPresenter contacts;
    private boolean selectAll;

    // What the forward screen sends: set by the chat that opens it (setShared), read when it loads.
    private static String sharedText;
    private static List sharedMessages;

    public AttachmentPresenter(Scheduler observeScheduler, ContactBlockPresenter contacts) {
        this.observeScheduler = observeScheduler;
        this.contacts = contacts;
    }

    /**
     * The name shown for a typed number that no contact holds.
     */
    public String getUnsavedContactName() {
        return contacts.getTitle();
    }

    /**
     * Emits the whole contact list once; after setSelectAll(true) every contact comes selected.
     */
    public void loadContacts(Observer observer) {
        run(contacts.queryContacts(null).doOnNext(this::applySelectAll), observer);
    }

    private void applySelectAll(Object result) {
        if (selectAll && result instanceof List) {
            for (Object contact : (List) result) {
                ((ContactModel) contact).setSelected(true);
            }
        }
    }

    public void setSelectAll(boolean selectAll) {
        this.selectAll = selectAll;
    }

    public static void setShared(String text, List messages) {
        sharedText = text;
        sharedMessages = messages;
    }

    public String getSharedText() {
        return sharedText;
    }

    public List getSharedMessages() {
        return sharedMessages;
    }

    /**
     * Stores whether the signature is added to messages.
     */
    public void setRefreshing(boolean enabled) {
        contacts.setBooleanSetting(enabled);
    }

    /**
     * Blocks the contacts on the io scheduler; the consumer gets false when that fails.
     */
    public void blockContacts(List contactModels, Consumer<Boolean> onResult) {
        contacts.blockContacts(contactModels).subscribeOn(Schedulers.io())
                .observeOn(observeScheduler)
                .subscribe(onResult);
    }

    /**
     * Removes number from the picked numbers; onComplete runs once that is stored.
     */
    public void removeNumber(String number, Runnable onComplete) {
        contacts.removeRecipient(number, onComplete);
    }

    public void setNumbers(List numbers) {
        contacts.setRecipients(new ArrayList(numbers));
    }

    /**
     * Emits the contacts whose name or number holds query.
     */
    public void searchContacts(String query, Observer observer) {
        run(contacts.queryContacts(query), observer);
    }

    /**
     * Emits one contact for each blocked number.
     */
    public void loadBlockedContacts(Observer observer, ArrayList blockedNumbers) {
        run(contacts.loadContactModels(blockedNumbers), observer);
    }

    /**
     * Emits each contact once it is no longer blocked.
     */
    public void unblockContacts(ArrayList selectedContacts, Observer observer) {
        run(contacts.unblockContacts(selectedContacts), observer);
    }

    /**
     * Makes number the selected one; onComplete runs once it is stored.
     */
    public void selectNumber(String number, Runnable onComplete) {
        contacts.setGroupName(number, onComplete);
    }

    public String getSelectedNumber() {
        return contacts.getGroupName();
    }

    /**
     * Adds number to the picked numbers; onComplete runs once it is stored.
     */
    public void verifyNumber(String number, Runnable onComplete) {
        contacts.addRecipient(number, onComplete);
    }

    /**
     * Puts text in the place of the picked number; onComplete runs once it is stored.
     */
    public void sendToNumber(String number, String text, Runnable onComplete) {
        contacts.renameRecipient(number, text, onComplete);
    }

    public List getNumbers() {
        return contacts.getRecipients();
    }

    private void run(Observable source, Observer observer) {
        source.subscribeOn(Schedulers.io())
                .observeOn(observeScheduler)
                .subscribe(observer);
    }
}
