// Stand-in for ML Kit's SmartReplySuggestion (ML Kit is not served): one suggested reply.
package com.google.mlkit.nl.smartreply;

public class SmartReplySuggestion {
    private final String text;

    public SmartReplySuggestion(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
