package app.session;

/**
 * The events a session is started by.
 */
public final class SessionEvents {

    private SessionEvents() {
    }

    public static class SessionEvent {
        private final long timestamp;

        /**
         * @param timestamp when the event happened (ms since the epoch)
         */
        public SessionEvent(long timestamp) {
            this.timestamp = timestamp;
        }

        public long getTimestamp() {
            return timestamp;
        }
    }
}
