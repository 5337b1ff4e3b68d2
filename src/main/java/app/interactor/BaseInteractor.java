package app.interactor;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * Base of the use cases: each builds one stream, which execute runs on the io scheduler and
 * delivers on the scheduler given to the constructor. A use case that serves several modes also
 * builds a stream per mode for load(mode, observer).
 *
 * @param <M> the mode type of load(mode, observer)
 */
public abstract class BaseInteractor<M> {

    protected final Scheduler observeScheduler;

    protected BaseInteractor(Scheduler observeScheduler) {
        this.observeScheduler = observeScheduler;
    }

    protected abstract Observable buildObservable();

    /**
     * The stream of one mode; a use case without modes has none.
     */
    protected Observable createSourceFor(M mode) {
        return Observable.error(new UnsupportedOperationException("No mode defined"));
    }

    public void execute(Observer observer) {
        buildObservable().subscribeOn(Schedulers.io()).observeOn(observeScheduler).subscribe(observer);
    }

    public void load(M mode, Observer observer) {
        createSourceFor(mode).subscribeOn(Schedulers.io()).observeOn(observeScheduler).subscribe(observer);
    }
}
