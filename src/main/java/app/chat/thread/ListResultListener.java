/*
 * Refreshable callback that receives a loaded result list as a raw ArrayList.
 */
package app.chat.thread;

import java.util.ArrayList;

import app.ads.Refreshable;

public interface ListResultListener extends Refreshable {
    @SuppressWarnings("rawtypes")
    void onListResult(final ArrayList items);
}
