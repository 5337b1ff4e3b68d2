package common;

import android.view.View;
import android.view.ViewGroup;

import io.reactivex.Observer;
import messaging.model.Message2;

/**
 * Builds and refreshes the view that a message row shows under its text for link tiles (magic
 * cards), and loads a thread's messages for them.
 */
public interface MessageQuoteCabout {

    /** The tiles view for message, created inside group (reusing a tiles view already there). */
    View createTilesView(ViewGroup group, Message2 message, boolean visible);

    /** Loads the messages of the thread with this contact id into the observer. */
    void loadMessages(String contactId, boolean isGroup, Observer observer);

    /** Marks the tiles view of a row as selected or not. */
    void setTilesSelected(View tilesView, boolean selected);

    /** Rebinds an existing tiles view to message. */
    void bindTilesView(View tilesView, Message2 message, boolean visible);
}
