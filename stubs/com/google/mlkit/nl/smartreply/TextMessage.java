// Stand-in for ML Kit's smart reply TextMessage (ML Kit is not served): one turn of a conversation.
package com.google.mlkit.nl.smartreply;

public class TextMessage {
    private final String text;
    private final long timestamp;
    private final String userId;
    private final boolean localUser;

    private TextMessage(String text, long timestamp, String userId, boolean localUser) {
        this.text = text;
        this.timestamp = timestamp;
        this.userId = userId;
        this.localUser = localUser;
    }

    public static TextMessage createForRemoteUser(String text, long timestamp, String userId) {
        return new TextMessage(text, timestamp, userId, false);
    }

    public String getMessageText() {
        return text;
    }

    public long getTimestampMillis() {
        return timestamp;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isLocalUser() {
        return localUser;
    }
}
