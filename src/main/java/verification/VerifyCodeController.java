package verification;

import app.messaging.MessageStatusRepository;

import com.google.gson.JsonObject;

import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * Sends the verification code the user received to the server to be checked. The request goes
 * out on the io scheduler and the answer reaches the observer on the observe scheduler.
 */
public class VerifyCodeController {
    private final Scheduler observeScheduler;
    private final MessageStatusRepository repository;

    public VerifyCodeController(Scheduler observeScheduler, MessageStatusRepository repository) {
        this.observeScheduler = observeScheduler;
        this.repository = repository;
    }

    public void validateCode(JsonObject request, Observer<? super JsonObject> observer) {
        repository.validateCode(request)
                .subscribeOn(Schedulers.io())
                .observeOn(observeScheduler)
                .subscribe(observer);
    }
}
