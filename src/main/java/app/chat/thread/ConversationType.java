/*
 * Four conversation kinds: none, group chat, one-to-one, or both together.
 */
package app.chat.thread;

public enum ConversationType {
    NONE,
    GROUP_CHAT,
    ONE_TO_ONE,
    BOTH
}
