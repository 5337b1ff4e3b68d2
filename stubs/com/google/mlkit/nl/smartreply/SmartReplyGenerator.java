// Stand-in for ML Kit's SmartReplyGenerator (ML Kit and its on-device model are not served).
// Without the model no reply can be suggested: a conversation whose last message is in a script
// other than Latin is answered as an unsupported language, any other as having no reply.
package com.google.mlkit.nl.smartreply;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.List;

public class SmartReplyGenerator {

    SmartReplyGenerator() {
    }

    public Task<SmartReplySuggestionResult> suggestReplies(List<TextMessage> conversation) {
        if (conversation == null || conversation.isEmpty()) {
            return Tasks.forException(new IllegalArgumentException("Empty conversation"));
        }
        String text = conversation.get(conversation.size() - 1).getMessageText();
        int status = SmartReplySuggestionResult.STATUS_NO_REPLY;
        for (int i = 0; text != null && i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isLetter(c) && Character.UnicodeScript.of(c) != Character.UnicodeScript.LATIN) {
                status = SmartReplySuggestionResult.STATUS_NOT_SUPPORTED_LANGUAGE;
                break;
            }
        }
        return Tasks.forResult(new SmartReplySuggestionResult(status, Collections.<SmartReplySuggestion>emptyList()));
    }
}
