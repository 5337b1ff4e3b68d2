// Stand-in for ML Kit's SmartReply entry point (ML Kit is not served).
package com.google.mlkit.nl.smartreply;

public final class SmartReply {
    private SmartReply() {
    }

    public static SmartReplyGenerator getClient() {
        return new SmartReplyGenerator();
    }
}
