/*
 * Runs message repository operations as reactive tasks. execute stores a mode and a message, and
 * buildObservable turns them into an insert, a thread load, or an error observable when input is
 * missing. saveMessage is a separate one-shot save.
 */
package app.messaging2;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import app.interactor.BaseInteractor;
import app.messaging.InsertMessageRepository;



import com.prirara.chat.sms.domain.entities.models.MessageModel;

public class MessageQueryTask extends BaseInteractor {
    private final InsertMessageRepository messageRepository;

    public enum MessageMode {
        INSERT,
        READ
    }

    /**
     * State shared between execute and buildObservable; each execute call overwrites both fields.
     */
    MessageModel message;
    MessageMode mode;

    public MessageQueryTask(Scheduler scheduler, InsertMessageRepository messageRepository) {
        super(scheduler);
        this.messageRepository = messageRepository;
    }

    @Override
    protected Observable buildObservable() {
        // A null mode makes this switch throw NullPointerException instead of returning an error
        // observable.
        switch (mode) {
            case INSERT:
                if (message == null) {
                    return Observable.error(new Throwable("mMessage is not defined"));
                }
                return messageRepository.insertSms(message);
            case READ:
                // Reading needs the sender number as well as the message.
                if (message == null || message.getSenderNumber() == null) {
                    return Observable.error(new Throwable("phone is not defined"));
                }
                return messageRepository.loadThreadMessages(message);
        }
        return Observable.error(new Throwable("mode is not defined"));
    }

    public void execute(MessageMode mode, MessageModel message, Observer observer) {
        this.mode = mode;
        this.message = message;
        super.execute(observer);
    }

    public void saveMessage(Consumer<Boolean> consumer, MessageModel message) {
        // Subscribes at once on the single scheduler and delivers the result to the consumer on
        // observeScheduler; no error handler is passed.
        messageRepository.saveMessageSingle(message)
                .observeOn(observeScheduler)
                .subscribeOn(Schedulers.single())
                .subscribe(consumer);
    }

}
