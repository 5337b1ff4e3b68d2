package com.prirara.chat.sms.presentation.messenger;

import com.prirara.chat.sms.domain.entities.models.ThreadModel;

/**
 * Process-wide state shared by the conversation list, the chat screen and the thread loaders. The
 * messenger resets it when its ads and threads start over.
 */
public abstract class ChatActivityState {

    /**
     * True while MessagesDataSource reads the threads of the SMS store, so a second full read is
     * not started on top of it.
     */
    public static volatile boolean isReadingThreads;

    /**
     * Set once the thread caches have been cleared, until the next reset.
     */
    public static volatile boolean cacheCleared;

    /**
     * Lets the chat presenter log every draft change, not only a draft being started or emptied.
     */
    public static volatile boolean loggingEnabled;

    private static volatile ThreadModel activeThread;

    /**
     * The thread whose draft the chat screen is editing.
     */
    public static void setActiveThread(ThreadModel thread) {
        activeThread = thread;
    }

    public static void resetState() {
        isReadingThreads = false;
        cacheCleared = false;
        activeThread = null;
    }
}
