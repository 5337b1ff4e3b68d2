package app.location;

import app.ads.Refreshable;

/**
 * Fine-grained list operations for the conversation thread list.
 */
public interface ConversationListView extends Refreshable {
    /**
     * Whole-list refresh; the index methods below each target one row position.
     */
    void notifyDataSetChanged();
    void removeItemAt(int index);
    void changeItemAt(int index);
    void insertItemAt(int index);
}
