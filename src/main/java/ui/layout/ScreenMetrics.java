/*
 * Exposes a screen height and a maximum height ratio as floats.
 */
package ui.layout;

public interface ScreenMetrics {
        float getScreenHeight();
        float getMaxHeightRatio();
    }
