/*
 * Declares accessors for active, paused and enabled flags, plus a readiness check.
 */
package app.settings;

public interface AppSettings {
    void setActive(boolean active);

    boolean isActive();

    boolean isPaused();

    boolean isReady();

    boolean isEnabled();

    void setPaused(boolean isPaused);

    void setEnabled(boolean isActive);
}
