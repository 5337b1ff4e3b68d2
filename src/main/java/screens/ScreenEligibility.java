package screens;

import androidx.fragment.app.Fragment;

/**
 * Whether the frustration prompt may show over a screen: only while the screen is shown.
 */
public final class ScreenEligibility {
    public static final ScreenEligibility INSTANCE = new ScreenEligibility();

    private ScreenEligibility() {
    }

    public boolean isEligible(Fragment screen) {
        return screen.isAdded() && screen.isVisible();
    }
}
