/*
 * Callback pair, fired when something is shown and when it is hidden.
 */
package utils;

public interface Listener {
    public void onShow();

    public void onHide();
}
