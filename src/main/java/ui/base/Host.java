package ui.base;

import androidx.annotation.Nullable;

/**
 * Defines the contract for hosting components within the SDK UI.
 * Provides methods to access the underlying host and to finish it.
 */
public interface Host {
    /**
     * Retrieves the hosting component.
     *
     * @return The host component.
     */
    @Nullable
    Object getHostFragment();

    /**
     * Instructs the host component to finish.
     */
    void finishHost();
}
