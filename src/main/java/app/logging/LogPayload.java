/*
 * Defines payloads that fill session fields on a LogReport.LogReportBuilder before the report is
 * built. SessionPayload copies its session id and user id onto the builder, and copies its
 * attachment list only when the attachments feature is on in Config.
 */
package app.logging;

import app.config.Config;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public abstract class LogPayload {
    
    private LogPayload() {
        super();
    }

    public LogPayload(DefaultConstructorMarker defaultConstructorMarker) {
        this();
    }

    public abstract void populate(LogReport.LogReportBuilder logReportBuilder);

    
    public static final class SessionPayload extends LogPayload {
        private final List items;
        private final Long timestamp;
        private final String tag;

        public SessionPayload(String sessionId, Long userId, List attachments) {
            super(null);
            this.tag = sessionId;
            this.timestamp = userId;
            this.items = attachments;
        }

        @Override
        public void populate(LogReport.LogReportBuilder builder) {
            Intrinsics.checkNotNullParameter(builder, "builder");
            builder.setSessionId(this.tag);
            builder.setUserId(this.timestamp);
            // When the feature is off, attachments on the builder are left untouched, so any list
            // passed to the builder's constructor survives.
            if (Config.INSTANCE.features().isAttachmentsEnabled()) {
                builder.setAttachments(this.items);
            }
        }
    }
}
