package queues;

import java.util.concurrent.Callable;

/**
 * {@link Callable} whose {@code call()} declares no checked exception.
 */
public interface CallableQueue extends Callable {
    /**
     * Narrows call so callers need not catch checked exceptions.
     */
    @Override
    Object call();
}
