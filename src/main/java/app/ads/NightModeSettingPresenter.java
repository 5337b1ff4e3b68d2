package app.ads;

/**
 * A presenter whose screen hosts the side menu with the night mode row: it reads and changes the
 * night mode and says which menu switches are on.
 */
public interface NightModeSettingPresenter extends ExtendedPresenter {

    /**
     * 1 off, 2 on, 0 or 3 automatic (between sunset and sunrise).
     */
    int getNightMode();

    boolean isItemEnabled(int itemId);

    /**
     * Overrides the automatic mode: night (or day) until the given time in epoch milliseconds.
     */
    void setNightModeUntil(boolean nightMode, long until);

    void onNightModeToggled(boolean on);
}
