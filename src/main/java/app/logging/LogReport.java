/*
 * Holds a fixed snapshot of device, OS, app version, timestamp and session details for a log
 * report, made through LogReportBuilder. Callers create the builder with the device fields and let
 * payloads such as LogPayload.SessionPayload overwrite the session id, user id and attachments
 * through the builder's three setters. They then call build(), which copies every builder field
 * into a new LogReport through the private constructor. NetworkLog is a separate value type for
 * one request's URL, duration and status code.
 */
package app.logging;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class LogReport {
    private final String appVersion;
    private final List attachments;
    private final String device;

    private boolean enabled;
    private final String os;

    private final String sessionId;

    private final long timestamp;

    private final Long userId;

    /**
     * Compares and hashes on all three fields, so two entries with the same URL, duration and
     * status are interchangeable in sets and maps.
     */
    public static final class NetworkLog {
        private final long duration;
        private final int statusCode;
        private final String url;

        public NetworkLog(String url, long duration, int statusCode) {
            this.url = url;
            this.duration = duration;
            this.statusCode = statusCode;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof NetworkLog)) {
                return false;
            }
            NetworkLog networkLog = (NetworkLog) obj;
            return Intrinsics.areEqual(this.url, networkLog.url) && this.duration == networkLog.duration && this.statusCode == networkLog.statusCode;
        }

        @Override
        public int hashCode() {
            String url = this.url;
            // Combines the fields with multiplier 31, and a null url counts as 0. For example, url
            // null, duration 5 and status 200 give (0*31+5)*31+200 = 355.
            return ((((url == null ? 0 : url.hashCode()) * 31) + Long.hashCode(this.duration)) * 31) + this.statusCode;
        }

        @Override
        public String toString() {
            return "NetworkLog(url=" + this.url + ", duration=" + this.duration + ", statusCode=" + this.statusCode + ")";
        }
    }

    public static final class LogReportBuilder {

        private String appVersion;

        private List attachments;

        private String device;

        private boolean enabled;

        private String os;

        private String sessionId;

        private long timestamp;

        private Long userId;

        /**
         * device, os and appVersion are rejected when null; sessionId, userId and attachments may
         * be null and can be set later.
         */
        public LogReportBuilder(String device, String os, String appVersion, long timestamp, boolean enabled, String sessionId, Long userId, List attachments) {
            Intrinsics.checkNotNullParameter(device, "device");
            Intrinsics.checkNotNullParameter(os, "os");
            Intrinsics.checkNotNullParameter(appVersion, "appVersion");
            this.device = device;
            this.os = os;
            this.appVersion = appVersion;
            this.timestamp = timestamp;
            this.enabled = enabled;
            this.sessionId = sessionId;
            this.userId = userId;
            this.attachments = attachments;
        }

        /**
         * Each call makes a new LogReport from the builder's current values, so changing the
         * builder after build() does not affect reports already built; the attachments list
         * reference itself is shared.
         */
        public final LogReport build() {
            return new LogReport(this);
        }

        public final String getAppVersion() {
            return this.appVersion;
        }

        public final String getDevice() {
            return this.device;
        }

        public final Long getUserId() {
            return this.userId;
        }

        public final String getSessionId() {
            return this.sessionId;
        }

        public final boolean isEnabled() {
            return this.enabled;
        }

        public final List getAttachments() {
            return this.attachments;
        }

        public final String getOs() {
            return this.os;
        }

        public final long getTimestamp() {
            return this.timestamp;
        }

        public final void setUserId(Long userId) {
            this.userId = userId;
        }

        public final void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }

        public final void setAttachments(List attachments) {
            this.attachments = attachments;
        }

        /**
         * Bits of mask pick defaults: 32 nulls sessionId, 64 nulls userId and 128 nulls
         * attachments, and other bits are ignored. For example, mask 96 (32+64) keeps only the
         * attachments argument.
         */
        public LogReportBuilder(String device, String os, String appVersion, long timestamp, boolean enabled, String sessionId, Long userId, List attachments, int mask, DefaultConstructorMarker defaultConstructorMarker) {
            this(device, os, appVersion, timestamp, enabled, (mask & 32) != 0 ? null : sessionId, (mask & 64) != 0 ? null : userId, (mask & 128) != 0 ? null : attachments);
        }
    }

    private LogReport(LogReportBuilder logReportBuilder) {
        this.device = logReportBuilder.getDevice();
        this.os = logReportBuilder.getOs();
        this.appVersion = logReportBuilder.getAppVersion();
        this.timestamp = logReportBuilder.getTimestamp();
        this.attachments = logReportBuilder.getAttachments();
        this.enabled = logReportBuilder.isEnabled();
        this.sessionId = logReportBuilder.getSessionId();
        this.userId = logReportBuilder.getUserId();
    }

    /**
     * The marker argument is unused; this only forwards to the private constructor.
     */
    public LogReport(LogReportBuilder logReportBuilder, DefaultConstructorMarker defaultConstructorMarker) {
        this(logReportBuilder);
    }
}
