/*
 * Refreshable callback that is told the new value of the GSM flag.
 */
package app.chat.thread;

import app.ads.Refreshable;

public interface FlagListener extends Refreshable {
    void onFlagChanged(final boolean isGsm);
}
