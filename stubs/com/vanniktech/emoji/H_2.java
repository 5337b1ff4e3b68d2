package com.vanniktech.emoji;

/**
 * Stand-in for the result callback of the app's modified emoji library (not served): told once
 * when a search or a sticker download has finished, or with a message when it failed.
 */
public interface H_2 {
    void onComplete();

    void a(String error);

    /** A sticker download's progress, in percent. */
    void b(int progress);

    /** The id of a sticker download once it has started. */
    void c(int downloadId);
}
