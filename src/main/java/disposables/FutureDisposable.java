/*
 * Keeps a scheduled task's Future in an atomic reference that doubles as a state flag. Two shared
 * sentinel FutureTasks, DONE and CANCELLED, mark the end states. setFuture installs a future
 * unless an end state is already set, and dispose swaps in CANCELLED and cancels whatever future
 * it displaced. isDisposed reports true for either sentinel.
 */
package disposables;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.Functions;

import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;

abstract class FutureDisposable extends AtomicReference<Future> implements Disposable {
    protected static final FutureTask DONE;
    protected static final FutureTask CANCELLED;
    protected final Runnable runnable;
    protected Thread runner;

    FutureDisposable(Runnable runnable)
    {
        this.runnable = runnable;
    }

    public final void setFuture(Future f)
    {
        Future a;
        do
        {
            a = get();
            if (a == DONE)
            {
                return;
            }
            if (a == CANCELLED)
            {
                // If dispose already ran, the late future is cancelled at once; it is interrupted
                // only when the caller is not the runner thread, so a task does not interrupt
                // itself.
                f.cancel(runner != Thread.currentThread());
                return;
            }
        } while (!compareAndSet(a, f));
    }

    @Override
    public final void dispose()
    {
        Future f = get();
        // Only the caller whose compareAndSet wins cancels the old future; a null old value means
        // no future was set yet, and the CANCELLED marker then makes a later setFuture cancel it.
        if (f != DONE && f != CANCELLED && compareAndSet(f, CANCELLED) && f != null)
        {
            f.cancel(runner != Thread.currentThread());
        }
    }

    @Override
    public final boolean isDisposed()
    {
        Future f = get();
        return (f == DONE || f == CANCELLED);
    }

    static
    {
        // Distinct instances that are compared only by identity, as markers.
        DONE = new FutureTask(Functions.EMPTY_RUNNABLE, null);
        CANCELLED = new FutureTask(Functions.EMPTY_RUNNABLE, null);
    }
}
