package app.config;

/**
 * The configuration of the log features: which of them are on, and the ids of the log types.
 */
public final class Config {
    public static final Config INSTANCE = new Config();

    private static final LogTypes logTypes = new LogTypes();

    private final Features features = new Features();

    private Config() {
    }

    public Features features() {
        return features;
    }

    public static LogTypes logTypes() {
        return logTypes;
    }

    public static final class Features {
        private volatile boolean attachmentsEnabled = true;

        public boolean isAttachmentsEnabled() {
            return attachmentsEnabled;
        }

        public void setAttachmentsEnabled(boolean attachmentsEnabled) {
            this.attachmentsEnabled = attachmentsEnabled;
        }
    }

    public static final class LogTypes {
        /**
         * The id a log type is filed under; one type always gets the same id.
         */
        public int hash(String logType) {
            return logType == null ? 0 : logType.hashCode();
        }
    }
}
