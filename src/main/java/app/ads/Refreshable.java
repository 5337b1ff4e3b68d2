/*
 * Single-method contract for anything that can be asked to refresh itself.
 */
package app.ads;

public interface Refreshable {
    void refresh();
}
