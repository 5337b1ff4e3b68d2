/*
 * Extends the combined presenter with reset, status reading and writing, and scheduled updates.
 */
package app.ads;

public interface ExtendedPresenter extends CombinedPresenter {
    void reset();

    int getStatus(int count);

    void scheduleUpdate(boolean force, long delay);

    void setStatus(int status);
}
