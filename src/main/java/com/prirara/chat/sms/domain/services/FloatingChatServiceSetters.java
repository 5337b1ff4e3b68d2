/*
 * Static helpers that write a SavedMessageQuery and a Scheduler into a FloatingChatService's query
 * and scheduler fields, one field per call.
 */
package com.prirara.chat.sms.domain.services;

import io.reactivex.Scheduler;

import app.chat.tasks.SavedMessageQuery;

public abstract class FloatingChatServiceSetters {
    public static void setSender(FloatingChatService target, SavedMessageQuery sender) {
        target.query = sender;
    }

    public static void setController(FloatingChatService target, Scheduler controller) {
        target.scheduler = controller;
    }

}
