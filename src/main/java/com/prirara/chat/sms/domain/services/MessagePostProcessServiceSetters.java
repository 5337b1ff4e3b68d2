/*
 * Static helper that stores an AdRequest in a MessagePostProcessService's messageProcessor field.
 */
package com.prirara.chat.sms.domain.services;

import ads.AdRequest;

public abstract class MessagePostProcessServiceSetters {
    public static void setTracker(MessagePostProcessService target, AdRequest messageProcessor) {
        target.messageProcessor = messageProcessor;
    }

}
