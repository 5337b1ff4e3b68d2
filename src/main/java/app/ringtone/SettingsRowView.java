/*
 * Row that a presenter drives to set click state, icon, check state and visibility.
 */
package app.ringtone;

public interface SettingsRowView {

    void setClickable(boolean state);

    void setRowIcon(int iconRes, int retryFreeRes);

    void setChecked(int context, boolean popupEnabled);

    void setRowVisibility(int tintColors, int metrics);

    void refresh();
}
