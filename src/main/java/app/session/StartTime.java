package app.session;

import kotlin.jvm.internal.Intrinsics;

/**
 * When a session started: the wall-clock time of its event (ms) and the monotonic clock then (ns).
 */
public final class StartTime {
    public static final Companion companion = new Companion();

    private final long wallClockMillis;
    private final long nanoTime;

    private StartTime(long wallClockMillis, long nanoTime) {
        this.wallClockMillis = wallClockMillis;
        this.nanoTime = nanoTime;
    }

    public long getWallClockMillis() {
        return wallClockMillis;
    }

    public long getNanoTime() {
        return nanoTime;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof StartTime)) {
            return false;
        }
        StartTime that = (StartTime) other;
        return wallClockMillis == that.wallClockMillis && nanoTime == that.nanoTime;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(wallClockMillis) * 31 + Long.hashCode(nanoTime);
    }

    @Override
    public String toString() {
        return "StartTime(wallClockMillis=" + wallClockMillis + ", nanoTime=" + nanoTime + ")";
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Kotlin default-argument form: with mask bit 2 set, the monotonic time is read now.
         */
        public static StartTime create$default(Companion companion, SessionEvents.SessionEvent event, Long nanoTime, int mask, Object marker) {
            if ((mask & 2) != 0) {
                nanoTime = System.nanoTime();
            }
            return companion.create(event, nanoTime);
        }

        public StartTime create(SessionEvents.SessionEvent event, Long nanoTime) {
            Intrinsics.checkNotNullParameter(event, "event");
            return new StartTime(event.getTimestamp(), nanoTime);
        }
    }
}
