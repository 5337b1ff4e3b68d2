package terminations;

import java.util.concurrent.atomic.AtomicLong;

/**
 * The terminations table. Its rows carry no autoincrement key, so the ids given to them are
 * counted here; when the table is rebuilt empty, reset() starts the count again.
 */
public final class TerminationsTable {
    private static final AtomicLong lastId = new AtomicLong();

    private TerminationsTable() {
    }

    public static long nextId() {
        return lastId.incrementAndGet();
    }

    public static void reset() {
        lastId.set(0L);
    }
}
