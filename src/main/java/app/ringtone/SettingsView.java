/*
 * Screen contract, extending FlaggedView, through which the presenter shows dialogs, notices,
 * loading, phone numbers and language changes, and binds extra row content.
 */
package app.ringtone;

import app.ads.FlaggedView;

public interface SettingsView extends FlaggedView {

    void onLanguageChanged(String tag);

    void showPhoneNumber(String number, boolean manuallyEntered);

    void refreshList();

    void setPremium(boolean showBanner);

    void showRetryDialog();

    void showNotice();

    void showErrorMessage();

    void showEmptyState();

    void showBusy();

    void hideLoading();

    void showConfirm();

    void showUpgrade();

    void bindItems(SettingsRowView v);
}
