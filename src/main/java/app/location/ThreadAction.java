package app.location;

/**
 * Actions that can be applied to a conversation thread.
 */
public enum ThreadAction {
    /**
     * Declaration order fixes ordinal() values; reordering or inserting constants changes them.
     */
    ARCHIVE, UNMARK_AS_SPAM, MARK_AS_SPAM
}
