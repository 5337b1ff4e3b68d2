/*
 * Notified by the presenter whenever a theme resource or custom theme is set.
 */
package app.wallpaper;

public interface RefreshCallback {

    void onThemeChanged();
}
