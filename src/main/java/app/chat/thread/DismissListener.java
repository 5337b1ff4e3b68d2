/*
 * Callback with two outcomes: a plain dismissal, or a result carrying a SimInfo.
 */
package app.chat.thread;

import app.utils.SimInfo;

public interface DismissListener {
    void onDismiss();

    void onResult(SimInfo info);
}
