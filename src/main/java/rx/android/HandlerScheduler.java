/*
 * Runs RxJava tasks by posting them as delayed Messages to an Android Handler, optionally marked
 * asynchronous. Each task is wrapped in a ScheduledRunnable that can be cancelled on its own and
 * reports exceptions to RxJavaPlugins.onError. Workers tag their messages with themselves, so
 * disposing a worker drops all of its pending tasks at once.
 */
package rx.android;

import android.os.Handler;
import android.os.Message;

import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.TimeUnit;

final class HandlerScheduler extends Scheduler {
    private final boolean async;
    private final Handler handler;

    HandlerScheduler(Handler handler, boolean async) {
        this.handler = handler;
        this.async = async;
    }

    @Override
    public Scheduler.Worker createWorker() {
        return new HandlerWorker(this.handler, this.async);
    }

    @Override
    public Disposable scheduleDirect(Runnable run, long delay, TimeUnit unit) {
        if (run == null) {
            throw new NullPointerException("run == null");
        }
        if (unit == null) {
            throw new NullPointerException("unit == null");
        }
        // onSchedule lets an installed RxJavaPlugins hook wrap the task before it is posted.
        ScheduledRunnable scheduled = new ScheduledRunnable(this.handler, RxJavaPlugins.onSchedule(run));
        // Obtaining a message with a Runnable makes the Handler run that Runnable instead of
        // calling handleMessage.
        Message message = Message.obtain(this.handler, scheduled);
        if (this.async) {
            // Asynchronous messages are not held back by the Looper's synchronization barriers.
            message.setAsynchronous(true);
        }
        // toMillis truncates, so a delay of 1500 microseconds is posted as 1 ms.
        this.handler.sendMessageDelayed(message, unit.toMillis(delay));
        return scheduled;
    }

    private static final class HandlerWorker extends Scheduler.Worker {
        private volatile boolean disposed;
        private final boolean async;
        private final Handler handler;

        HandlerWorker(Handler handler, boolean async) {
            this.handler = handler;
            this.async = async;
        }

        @Override
        public Disposable schedule(Runnable run, long delay, TimeUnit unit) {
            if (run == null) {
                throw new NullPointerException("run == null");
            }
            if (unit == null) {
                throw new NullPointerException("unit == null");
            }
            if (this.disposed) {
                return Disposables.disposed();
            }
            ScheduledRunnable scheduled = new ScheduledRunnable(this.handler, RxJavaPlugins.onSchedule(run));
            Message message = Message.obtain(this.handler, scheduled);
            // Tag the message with this worker so dispose() can remove all of its messages
            message.obj = this;
            if (this.async) {
                message.setAsynchronous(true);
            }
            this.handler.sendMessageDelayed(message, unit.toMillis(delay));
            // dispose may run between the first check and the post. Checking again and removing
            // the callback keeps a disposed worker from running the task.
            if (!this.disposed) {
                return scheduled;
            }
            this.handler.removeCallbacks(scheduled);
            return Disposables.disposed();
        }

        @Override
        public void dispose() {
            this.disposed = true;
            // Removes every pending message whose obj is this worker, which covers all messages
            // this worker posted.
            this.handler.removeCallbacksAndMessages(this);
        }

        @Override
        public boolean isDisposed() {
            return this.disposed;
        }
    }

    private static final class ScheduledRunnable implements Runnable, Disposable {
        private final Runnable delegate;
        private volatile boolean disposed;
        private final Handler handler;

        ScheduledRunnable(Handler handler, Runnable delegate) {
            this.handler = handler;
            this.delegate = delegate;
        }

        @Override
        public void dispose() {
            // Only a message not yet dispatched is removed; a task already running is not stopped.
            this.handler.removeCallbacks(this);
            this.disposed = true;
        }

        @Override
        public boolean isDisposed() {
            return this.disposed;
        }

        @Override
        public void run() {
            // Exceptions from the task go to RxJavaPlugins.onError instead of propagating on the handler
            // thread.
            try {
                this.delegate.run();
            } catch (Throwable t) {
                RxJavaPlugins.onError(t);
            }
        }
    }
}
