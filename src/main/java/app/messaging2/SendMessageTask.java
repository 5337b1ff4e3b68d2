package app.messaging2;

import app.interactors.BaseInteractor;
import app.messaging.SendMessageRepository;

import Ch.n_2;
import Ch.u_2;
import Ch.v_2;

import com.prirara.chat.sms.domain.entities.models.ContactModel;

import java.util.ArrayList;

public class SendMessageTask extends BaseInteractor {

    private final SendMessageRepository repository;
    private String message;
    private ContactModel[] contacts;

    public SendMessageTask(v_2 scheduler, SendMessageRepository repository) {
        super(scheduler);
        this.repository = repository;
    }

    private void saveDraft(String draft) {
        repository.markAllRead(draft);
    }

    @Override
    protected n_2 buildRequest() {
        // Whitespace-only text such as "  " is rejected, while accepted text is passed on
        // untrimmed.
        if (message == null || message.trim().isEmpty()) {
            return n_2.error(new Throwable("message is empty"));
        }
        // The message is checked first, so when both are missing the error reports the message.
        if (contacts == null || contacts.length == 0) {
            return n_2.error(new Throwable("no contacts to send"));
        }
        return repository.sendToContacts(message, contacts);
    }

    /**
     * buildRequest reads these fields, so they are stored before delegating, and each call
     * replaces the previous values.
     */
    public void execute(String message, ContactModel[] contact, u_2 observer) {
        this.message = message;
        this.contacts = contact;
        super.execute(observer);
    }

    public void saveDraftAsync(String draft) {
        Ch.b_2.l(() -> saveDraft(draft))
                .r(ui.a_2.c())
                .m(scheduler)
                .n();
    }

    public void resend(long messageId, ArrayList contacts) {
        repository.deferStatusUpdate(messageId, contacts)
                .m(scheduler)
                .r(ui.a_2.e())
                .n();
    }
}
