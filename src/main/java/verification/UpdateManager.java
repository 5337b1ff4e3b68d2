package verification;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import app.messaging.BaseRepository;
import app.messaging.MessageStatusRepository;

import com.google.gson.JsonObject;
import com.prirara.chat.sms.AndroidApplicationBase;
import com.prirara.chat.sms.domain.entities.models.ContactModel;
import com.prirara.chat.sms.domain.services.PullStatusService;
import com.prirara.chat.sms.domain.services.PushStatusService;

import dagger.Lazy;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the read and delivery receipts in step with the server. PushStatusService and
 * PullStatusService build the request bodies and send them through executeUpdate; this class
 * starts those two jobs, once or on a timer, and records an opened thread as read.
 */
public class UpdateManager extends BaseRepository {

    /**
     * Seconds between two timed pulls and between two timed pushes. A paused chat screen sets
     * 300 before it restarts the timers.
     */
    public static int UPDATE_INTERVAL_SECONDS = 60;

    /**
     * The job ids JobIntentService needs, the same on every enqueue of one service class.
     */
    private static final int PULL_JOB_ID = 2001;
    private static final int PUSH_JOB_ID = 2002;

    public enum UpdateType {
        /** Sends the receipts stored locally. */
        PUSH,
        /** Asks for the statuses of the messages that await one. */
        PULL
    }

    private final Scheduler observeScheduler;
    private final Lazy<MessageStatusRepository> repository;
    private Disposable pullTimer = Disposables.disposed();
    private Disposable pushTimer = Disposables.disposed();

    /**
     * The repository is taken from the Lazy only when the first request is sent.
     */
    public UpdateManager(Scheduler observeScheduler, Lazy<MessageStatusRepository> repository) {
        this.observeScheduler = observeScheduler;
        this.repository = repository;
    }

    /**
     * Sends one request body on the io scheduler; the server's answer reaches the observer on the
     * observe scheduler.
     */
    public void executeUpdate(UpdateType type, JsonObject body, Observer<? super JsonObject> observer) {
        repository.get().sendStatusUpdate(type, body)
                .subscribeOn(Schedulers.io())
                .observeOn(observeScheduler)
                .subscribe(observer);
    }

    /**
     * Records the thread of number (or of the contacts) as read at time, for the next push.
     */
    public void sendUpdate(String number, ArrayList<ContactModel> contacts, long time) {
        updateThreadOpen(getContext(), number, time, contacts);
    }

    /**
     * Pushes the stored receipts now.
     */
    public void bindPullAsync() {
        enqueue(PushStatusService.class, PUSH_JOB_ID);
    }

    /**
     * Pushes the stored receipts and pulls the awaited statuses now.
     */
    public void bindPullAndPushAsync() {
        enqueue(PushStatusService.class, PUSH_JOB_ID);
        enqueue(PullStatusService.class, PULL_JOB_ID);
    }

    /**
     * A connection came back: whatever waited is pushed and pulled at once.
     */
    public void fetchPendingData() {
        bindPullAndPushAsync();
    }

    /**
     * Pulls every UPDATE_INTERVAL_SECONDS, read when the timer starts. A running pull timer is
     * replaced.
     */
    public synchronized void startPullTimer() {
        pullTimer.dispose();
        pullTimer = startTimer(PullStatusService.class, PULL_JOB_ID);
    }

    /**
     * Pushes every UPDATE_INTERVAL_SECONDS, read when the timer starts. A running push timer is
     * replaced.
     */
    public synchronized void startPushTimer() {
        pushTimer.dispose();
        pushTimer = startTimer(PushStatusService.class, PUSH_JOB_ID);
    }

    /**
     * Starts both timers again, so the timed sync runs from now on.
     */
    public void refreshAsync() {
        startPullTimer();
        startPushTimer();
    }

    /**
     * Stops both timers; nothing is sent until they are started again or a job is asked for.
     */
    public synchronized void clearState() {
        pullTimer.dispose();
        pushTimer.dispose();
    }

    /**
     * Sends what waits now and starts the timers again, counted from now.
     */
    public void flushPending() {
        fetchPendingData();
        refreshAsync();
    }

    private Disposable startTimer(Class<?> service, int jobId) {
        long seconds = UPDATE_INTERVAL_SECONDS;
        return Observable.interval(seconds, seconds, TimeUnit.SECONDS, Schedulers.computation())
                .subscribe(tick -> enqueue(service, jobId), Throwable::printStackTrace);
    }

    private void enqueue(Class<?> service, int jobId) {
        Context context = getContext();
        if (context != null) {
            JobIntentService.enqueueWork(context, service, jobId, new Intent());
        }
    }

    private static Context getContext() {
        return AndroidApplicationBase.getAppContext();
    }
}
