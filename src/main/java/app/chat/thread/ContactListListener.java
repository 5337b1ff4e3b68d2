/*
 * Refreshable callback that receives a batch of loaded items as a raw list.
 */
package app.chat.thread;

import java.util.ArrayList;

import app.ads.Refreshable;

public interface ContactListListener extends Refreshable {
    @SuppressWarnings("rawtypes")
    void onItemsLoaded(final ArrayList items);
}
