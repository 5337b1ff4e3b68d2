package app.messaging2;

import app.interactors.BaseInteractor;
import app.messaging.InsertMessageRepository;

import Ch.n_2;
import Ch.u_2;
import Ch.v_2;

import Hh.f_2;

import com.prirara.chat.sms.domain.entities.models.MessageModel;

public class MessageQueryTask extends BaseInteractor {
    private final InsertMessageRepository messageRepository;

    public enum MessageMode {
        INSERT,
        READ
    }

    MessageModel message;
    MessageMode mode;

    public MessageQueryTask(v_2 scheduler, InsertMessageRepository messageRepository) {
        super(scheduler);
        this.messageRepository = messageRepository;
    }

    @Override
    protected n_2 buildRequest() {
        // A null mode throws NullPointerException at this switch instead of producing an error
        // result.
        switch (mode) {
            case INSERT:
                // Missing input is returned as an error result rather than thrown. READ
                // additionally needs a sender number.
                if (message == null) {
                    return n_2.error(new Throwable("mMessage is not defined"));
                }
                return messageRepository.insertSms(message);
            case READ:
                if (message == null || message.getSenderNumber() == null) {
                    return n_2.error(new Throwable("phone is not defined"));
                }
                return messageRepository.loadThreadMessages(message);
        }
        return n_2.error(new Throwable("mode is not defined"));
    }

    /**
     * buildRequest reads these fields, so they are stored before delegating, and each call
     * overwrites the previous mode and message.
     */
    public void execute(MessageMode mode, MessageModel message, u_2 observer) {
        this.mode = mode;
        this.message = message;
        super.execute(observer);
    }

    public void saveMessage(f_2 consumer, MessageModel message) {
        messageRepository.saveMessageSingle(message)
                .m(scheduler)
                .s(ui.a_2.e())
                .p(consumer);
    }

}
