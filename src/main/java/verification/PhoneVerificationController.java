package verification;

import app.messaging.MessageStatusRepository;

import com.google.gson.JsonObject;

import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * Asks the server to verify this phone's number. The request goes out on the io scheduler and
 * the answer reaches the observer on the observe scheduler.
 */
public class PhoneVerificationController {
    private final Scheduler observeScheduler;
    private final MessageStatusRepository repository;

    public PhoneVerificationController(Scheduler observeScheduler, MessageStatusRepository repository) {
        this.observeScheduler = observeScheduler;
        this.repository = repository;
    }

    public void requestVerification(JsonObject request, Observer<? super JsonObject> observer) {
        repository.requestVerification(request)
                .subscribeOn(Schedulers.io())
                .observeOn(observeScheduler)
                .subscribe(observer);
    }
}
