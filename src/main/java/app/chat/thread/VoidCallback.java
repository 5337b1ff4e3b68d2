/*
 * Callback with a single run method that takes no arguments and returns nothing.
 */
package app.chat.thread;

public interface VoidCallback {
    void run();
}
