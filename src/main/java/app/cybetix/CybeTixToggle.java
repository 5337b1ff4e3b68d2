/*
 * Contract for anything that can be switched on or off by setEnabled.
 */
package app.cybetix;

public interface CybeTixToggle {
    void setEnabled(boolean enabled);
}
