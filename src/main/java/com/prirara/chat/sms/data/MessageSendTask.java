/*
 * Captures the full argument set for building and sending a message so the work can be handed to
 * an executor or thread as a Runnable. The constructor stores each value, and run later passes
 * them all to the repository's static build method in a single call. Nothing is checked or copied
 * when the task is created.
 */
package com.prirara.chat.sms.data;

import app.messaging.SharedPreferenceManager;

import io.reactivex.Observer;

import com.prirara.chat.sms.domain.entities.models.ContactModel;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.entities.models.ScheduleModel;
import com.prirara.chat.sms.domain.entities.models.ThreadModel;

import core.broadcast.MessageBody;

import java.util.ArrayList;

/**
 * Runs ChatRepository.dispatchMessageBuild with the captured arguments.
 */
public final class MessageSendTask implements Runnable {
    /**
     * All 21 fields are public and final; they are set once in the constructor and only read in
     * run.
     */
    public final ChatRepository repository;
    public final int[] messageIds;
    public final MessageModel message;
    public final boolean silent;
    public final String body;
    public final ArrayList recipients;
    public final long threadId;
    public final ChatRepository.SenderInfo callback;
    public final ScheduleModel schedule;
    public final SharedPreferenceManager options;
    public final boolean forceSend;
    public final ArrayList attachments;
    public final ContactModel[] contacts;
    public final MessageBody listener;
    public final ArrayList parts;
    /**
     * Retry count and limit are passed on unchanged; this class does not compare or update them.
     */
    public final int retryCount;
    public final int maxRetries;
    public final Observer progress;
    /**
     * The builder is shared with the caller, so anything appended during the run is visible to
     * whoever created the task.
     */
    public final StringBuilder log;
    public final int sendMode;
    public final ThreadModel thread;

    public MessageSendTask(
            ChatRepository repository,
            int[] messageIds,
            MessageModel message,
            boolean silent,
            String body,
            ArrayList recipients,
            long threadId,
            ChatRepository.SenderInfo callback,
            ScheduleModel schedule,
            SharedPreferenceManager options,
            boolean forceSend,
            ArrayList attachments,
            ContactModel[] contacts,
            MessageBody listener,
            ArrayList parts,
            int retryCount,
            int maxRetries,
            Observer progress,
            StringBuilder log,
            int sendMode,
            ThreadModel thread
    ) {
        // Arrays, lists and the builder are stored as given, not copied, so changes made before
        // run reaches the repository show up in the call.
        this.repository = repository;
        this.messageIds = messageIds;
        this.message = message;
        this.silent = silent;
        this.body = body;
        this.recipients = recipients;
        this.threadId = threadId;
        this.callback = callback;
        this.schedule = schedule;
        this.options = options;
        this.forceSend = forceSend;
        this.attachments = attachments;
        this.contacts = contacts;
        this.listener = listener;
        this.parts = parts;
        this.retryCount = retryCount;
        this.maxRetries = maxRetries;
        this.progress = progress;
        this.log = log;
        this.sendMode = sendMode;
        this.thread = thread;
    }

    @Override
    public final void run() {
        // The arguments must stay in the declared order. Several share a type (silent and
        // forceSend; recipients, attachments and parts; retryCount, maxRetries and sendMode), so a
        // swap would still compile but would send the wrong values.
        ChatRepository.dispatchMessageBuild(
                repository,
                messageIds,
                message,
                silent,
                body,
                recipients,
                threadId,
                callback,
                schedule,
                options,
                forceSend,
                attachments,
                contacts,
                listener,
                parts,
                retryCount,
                maxRetries,
                progress,
                log,
                sendMode,
                thread
        );
    }
}
