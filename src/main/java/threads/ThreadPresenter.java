package threads;

import app.messaging.RingtoneRepository;

import com.prirara.chat.sms.domain.entities.Ringtone;

import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * Loads and saves the notification sound of one thread or of all threads, through
 * RingtoneRepository, on the io scheduler; results reach the observer on the observe scheduler.
 */
public class ThreadPresenter {
    private final Scheduler observeScheduler;
    private final RingtoneRepository repository;

    public ThreadPresenter(Scheduler observeScheduler, RingtoneRepository repository) {
        this.observeScheduler = observeScheduler;
        this.repository = repository;
    }

    /**
     * Emits every sound, the saved one marked selected. Inside a chat thread the thread's own
     * choice is the saved one.
     */
    public void loadRingtones(Observer<? super Ringtone> observer, long threadId, boolean isChatThread) {
        repository.getRingtones(threadId, isChatThread)
                .subscribeOn(Schedulers.io())
                .observeOn(observeScheduler)
                .subscribe(observer);
    }

    /**
     * With applyAll the sound becomes the common one, else the thread's own; the observer gets
     * whether it was stored.
     */
    public void saveRingtone(long threadId, boolean applyAll, boolean isChatThread, Ringtone ringtone,
                             Observer<? super Boolean> observer) {
        repository.setRingtone(threadId, applyAll, isChatThread, ringtone)
                .subscribeOn(Schedulers.io())
                .observeOn(observeScheduler)
                .subscribe(observer);
    }
}
