/*
 * The Builder's four fields are copied at build time, so later setter calls on the same Builder
 * affect only objects built after them. One Builder can build several SessionInfo objects, each a
 * separate snapshot.
 */
package session;

/**
 * What a session reports of the device and app; built once with its Builder and read-only after.
 * availableMemory is -1 when it could not be read; installId may be null.
 */
public final class SessionInfo {

    private final String appVersion;
    private final String osVersion;
    private final long availableMemory;
    private final String installId;

    /**
     * Reads the builder's fields directly; no field is checked or required, so a string never set
     * arrives here as null.
     */
    private SessionInfo(Builder builder) {
        this.appVersion = builder.appVersion;
        this.osVersion = builder.osVersion;
        this.availableMemory = builder.availableMemory;
        this.installId = builder.installId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public long getAvailableMemory() {
        return availableMemory;
    }

    public String getInstallId() {
        return installId;
    }

    public static final class Builder {
        private String appVersion;
        private String osVersion;
        /**
         * Starts at -1 so a session built without setAvailableMemory reports the unread value
         * rather than 0.
         */
        private long availableMemory = -1L;
        private String installId;

        /**
         * Each setter returns the same builder so calls chain, for example new
         * Builder().setAppVersion(a).setOsVersion(o).build().
         */
        public Builder setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public Builder setOsVersion(String osVersion) {
            this.osVersion = osVersion;
            return this;
        }

        public Builder setAvailableMemory(long availableMemory) {
            this.availableMemory = availableMemory;
            return this;
        }

        public Builder setInstallId(String installId) {
            this.installId = installId;
            return this;
        }

        public SessionInfo build() {
            return new SessionInfo(this);
        }
    }
}
