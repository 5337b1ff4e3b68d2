/*
 * Sends one text to a set of contacts through SendMessageRepository as a reactive task, and also
 * offers fire-and-forget draft and resend operations. execute stores the text and contacts, and
 * buildObservable checks them before calling sendToContacts.
 */
package app.messaging2;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import app.interactor.BaseInteractor;
import app.messaging.SendMessageRepository;


import com.prirara.chat.sms.domain.entities.models.ContactModel;

import java.util.ArrayList;

public class SendMessageTask extends BaseInteractor {

    private final SendMessageRepository repository;
    /**
     * Set by execute and read by buildObservable.
     */
    private String message;
    private ContactModel[] contacts;

    public SendMessageTask(Scheduler scheduler, SendMessageRepository repository) {
        super(scheduler);
        this.repository = repository;
    }

    /**
     * Passes the draft text to the repository's markAllRead.
     */
    private void saveDraft(String draft) {
        repository.markAllRead(draft);
    }

    @Override
    protected Observable buildObservable() {
        // Whitespace-only text counts as empty, so "  " yields the error observable.
        if (message == null || message.trim().isEmpty()) {
            return Observable.error(new Throwable("message is empty"));
        }
        if (contacts == null || contacts.length == 0) {
            return Observable.error(new Throwable("no contacts to send"));
        }
        return repository.sendToContacts(message, contacts);
    }

    public void execute(String message, ContactModel[] contact, Observer observer) {
        this.message = message;
        this.contacts = contact;
        super.execute(observer);
    }

    public void saveDraftAsync(String draft) {
        // Runs saveDraft on the io scheduler; nothing observes completion or errors.
        Completable.fromAction(() -> saveDraft(draft))
                .subscribeOn(Schedulers.io())
                .observeOn(observeScheduler)
                .subscribe();
    }

    /**
     * Subscribes immediately on the single scheduler, and the result is ignored.
     */
    public void resend(long messageId, ArrayList contacts) {
        repository.deferStatusUpdate(messageId, contacts)
                .observeOn(observeScheduler)
                .subscribeOn(Schedulers.single())
                .subscribe();
    }
}
