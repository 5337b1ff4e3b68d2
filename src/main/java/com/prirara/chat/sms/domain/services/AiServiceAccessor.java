package com.prirara.chat.sms.domain.services;

import app.chat.tasks.EmojiSuggestUseCase;
import app.chat.tasks.EmojiTextQuery;

/**
 * Static setters that fill AiService's injected fields, one per call.
 */
public abstract class AiServiceAccessor {

    public static void setAiConfig(AiService target, EmojiTextQuery smartReplier) {
        target.smartReplier = smartReplier;
    }

    public static void setAiModel(AiService target, EmojiSuggestUseCase emojiPredictor) {
        target.emojiPredictor = emojiPredictor;
    }
}
