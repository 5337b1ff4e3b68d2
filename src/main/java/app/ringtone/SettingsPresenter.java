/*
 * Connects a SettingsUseCase to an attached SettingsView and DownloadPresenter: most methods
 * forward a read or write straight to the use case, while bindRow turns a row id into a checked
 * state and visibility for a row. attach registers on the EventBus and subscribes to use-case
 * updates, and each emission refreshes the download presenter; detach saves the view's enabled
 * flag and undoes both. Privacy steps that cannot finish at once are remembered in two flags,
 * replayed and cleared in onPause, and cleared in stop. The presenter also observes Config2
 * values, keeping the latest.
 */
package app.ringtone;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Pair;

import app.ads.BasePresenter;
import app.ads.CombinedPresenter;
import app.messaging.AppServices;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import com.prirara.chat.sms.domain.entities.VerifyCheckResult;
import com.prirara.chat.sms.presentation.core.BaseActivityView;

import config.Config2;

import event.AppEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import prefs.SettingsUseCase;

import io.reactivex.functions.Action;

public class SettingsPresenter extends BasePresenter implements CombinedPresenter, Observer {

    SettingsUseCase settings;

    /**
     * Null while detached; the methods that check for null become no-ops then.
     */
    SettingsView view;

    DownloadPresenter downloadPresenter;

    /**
     * The view's isEnabled value captured in detach; bindRow reads it for its row while no view is
     * attached.
     */
    private boolean savedFlag;

    /**
     * Set when requestPrivacy(false) is deferred; onPause replays that call.
     */
    private boolean pendingRetry;

    /**
     * Set by onVerifyResult when a privacy alert is needed; onPause replays
     * handlePrivacyCheck(false).
     */
    private boolean privacyAlertShown;

    Config2 config;

    /**
     * Starts disposed, so detach can check and dispose it before any subscription; onSubscribe
     * replaces it.
     */
    Disposable disposable = Disposables.disposed();

    /**
     * Starts disposed, so the first subscribeUpdates call has nothing real to dispose.
     */
    private Disposable updatesDisposable = Disposables.disposed();

    EventBus eventBus = EventBus.getDefault();

    public SettingsPresenter(SettingsUseCase settings) {
        this.settings = settings;
    }

    /**
     * Disposes the previous subscription first, so repeated calls from attach, VERIFYING and
     * UPDATE_SETTINGS keep only one live subscription. Each emission refreshes the download
     * presenter, while errors and completion are ignored.
     */
    private void subscribeUpdates() {
        updatesDisposable.dispose();
        Observer observer = new Observer() {
            @Override
            public void onSubscribe(Disposable d) { updatesDisposable = d; }

            @Override
            public void onNext(Object t) {
                if (downloadPresenter != null)
                    downloadPresenter.refresh();
            }

            @Override
            public void onError(Throwable e) { }

            @Override
            public void onComplete() { }
        };
        settings.execute(observer);
    }

    public void setReadReceipts(boolean checked) {
        if (settings != null)
            settings.setReadyFlag(checked);
    }

    public void setDeliveryReports(boolean checked) {
        if (settings != null)
            settings.setSentFlag(checked);
    }

    public String getSignature() { return settings.getDisplayName(); }

    public String getThemeName() { return settings.getToken(); }

    public List getAvailableLanguages() { return settings.getItems(); }

    public String getCountryCode() { return settings.getPrivacyMessage(); }

    public int getMessageLimit() { return settings.getMode(); }

    public boolean isPasswordEnabled() { return settings.isEnabled(); }

    /**
     * Returns 0 when there is no use case.
     */
    public int getMode() { return settings != null ? settings.getFrequency() : 0; }

    public String getRingtone() { return settings.getLanguage(); }

    public int getSnoozeMinutes() { return settings.getLimit(); }

    public String getLanguageTag() { return settings.getRegion(); }

    public boolean isAutoDelete() { return settings.isLocked(); }

    public boolean isBackupEnabled() { return settings.isRead(); }

    /**
     * True only when both isAutoSync and canSkip hold.
     */
    public boolean isPremiumActive() { return settings.isAutoSync() && settings.canSkip(); }

    public boolean isVerified() { return settings.isReady(); }

    public void setCompactMode(boolean checked) { settings.setAllowedFlag(checked); }

    public void setConfig(Config2 value) { config = value; }

    public int getThemeColor() { return view != null ? view.getCount() : 0; }

    public void refreshView() {
        if (view != null)
            view.showBusy();
    }

    public void applyColorScheme(Action colorTheme) { settings.subscribeResult(colorTheme); }

    public void showPermissionDialog() {
        if (view != null)
            view.dismissDialog();
    }

    public void resetSettings() {
        settings.refreshAsync();
    }

    public void pickDefaultSound() {
        if (view == null) return;
        // Below API 26 this opens the system default notification URI; from API 26 it shows a
        // message with code -1 instead.
        if (Build.VERSION.SDK_INT < 26) {
            view.openUri(Settings.System.DEFAULT_NOTIFICATION_URI, true);
        } else {
            view.showMessage(-1, "Default");
        }
    }

    public void hideProgress() {
        if (view != null)
            view.hideLoading();
    }

    /**
     * Each row starts unchecked and unclickable, and every known id reads its state from its own
     * source; an unknown id stays false and unclickable.
     */
    public void bindRow(SettingsRowView row, int position, int rowId) {
        boolean checked = false;
        row.setClickable(false);
        if (rowId == 2131887209) checked = settings.isConnected();
        else if (rowId == 2131887138) checked = AppServices.getInstance().isBlurred();
        else if (rowId == 2131888590) checked = settings.isSignedIn();
        else if (rowId == 2131887213) checked = settings.isTextEnabled();
        else if (rowId == 2131887143) checked = settings.isMuted();
        else if (rowId == 2131888530) checked = settings.isAllowed();
        else if (rowId == 2131887645) checked = settings.isSelected();
        else if (rowId == 2131887205) checked = settings.isEnabledAlert();
        else if (rowId == 2131886290) checked = settings.isOn();
        else if (rowId == 2131887375) checked = settings.isVisible();
        else if (rowId == 2131888454) {
            // Example: isRead false and isReady true gives checked true, and the row is clickable
            // because isRead is false.
            checked = settings.isRead() || settings.isReady();
            row.setClickable(!settings.isRead());
        }
        else if (rowId == 2131888427) checked = settings.isActive();
        else if (rowId == 2131888674) checked = settings.isStored();
        else if (rowId == 2131888589) checked = isPremiumActive();
        else if (rowId == 2131887113) {
            // Falls back to the value saved on detach while no view is attached
            if (view != null)
                checked = view.isEnabled();
            else
                checked = savedFlag;
        }
        else if (rowId == 2131888570) checked = settings.isEnabled();
        // The pending count from the use case feeds both the icon and the visibility call.
        int count = getCount();
        row.setRowIcon(position, count);
        // The listed ids receive the count and every other id receives -1; for example, id
        // 2131887209 with a count of 3 passes 3.
        row.setRowVisibility(rowId,
                rowId == 2131887209 ||
                        rowId == 2131888649 ||
                        rowId == 2131887113 ||
                        rowId == 2131888547 ||
                        rowId == 2131888545 ||
                        rowId == 2131888570 ||
                        rowId == 2131887204 ||
                        rowId == 2131887123 ||
                        rowId == 2131888590 ||
                        rowId == 2131887842 ||
                        rowId == 2131887840 ||
                        rowId == 2131886312 ? count : -1);
        row.setChecked(position, checked);
        // The view adds extra content only to this row, and only while it is unchecked.
        if (rowId == 2131888589 && !checked && view != null)
            view.bindItems(row);
    }

    /**
     * Registering twice without detach makes EventBus throw because the subscriber is already
     * registered, so attach and detach must alternate.
     */
    public void attach(SettingsView view, DownloadPresenter downloadPresenter) {
        this.view = view;
        this.downloadPresenter = downloadPresenter;
        eventBus.register(this);
        subscribeUpdates();
    }

    public void setDisplayName(String value) { settings.setRegionCode(value); }

    public void detach() {
        // Read before the view is cleared, so bindRow still has a value while detached.
        savedFlag = view.isEnabled();
        view = null;
        downloadPresenter = null;
        if (!disposable.isDisposed())
            disposable.dispose();
        updatesDisposable.dispose();
        eventBus.unregister(this);
    }

    public void clearCache() { settings.reset(); }

    public void notifyPresenter() {
        if (downloadPresenter != null)
            downloadPresenter.refresh();
    }

    public void setTextSize(int level) {
        settings.setLimit(level);
        // Persists the level first, then broadcasts it; this presenter also receives the event,
        // which only reaches super.onEvent.
        eventBus.post(new AppEvent(level, AppEvent.AppEventType.APP_TEXT_SIZE_LEVEL_CHANGED));
    }

    /**
     * Checking either clears the selection, if already ready, or marks everything read. Unchecking
     * starts an asynchronous check answered by onVerifyResult.
     */
    public void handlePrivacyCheck(boolean checked) {
        if (checked) {
            if (settings.isReady())
                settings.clearSelection();
            else
                settings.markAllRead();
        } else {
            settings.requestPrivacyCheck(this::onVerifyResult);
        }
    }

    @Override
    public void setEnabled(boolean value) {
        if (view != null)
            view.setControlsEnabled(value);
    }

    @Override
    public int getValue() { return settings.getSelectedValue(); }

    @Override
    public void setValue(int position) {
        if (view != null)
            view.updateItem(position, false);
    }

    public void setBadgeCount(int count) { settings.saveSpamSettings(count); }

    @Override
    public void stop() {
        // The deferred flags are cleared so nothing is replayed after a stop.
        settings.stop();
        pendingRetry = false;
        privacyAlertShown = false;
        super.stop();
    }

    public void setPriority(int priority) { settings.setDelay(priority); }

    public void selectItem(int index) {
        // The item at index must be a Pair whose first is a String, which becomes the language.
        settings.setLanguage((String) ((Pair) downloadPresenter.getItems().get(index)).first);
    }

    public void setEnabledFlag(boolean enabled) { settings.setVibrate(enabled); }

    @Override
    public void onPause() {
        // Deferred privacy steps replay after start, and the flags are cleared afterwards, so each
        // recorded request is replayed once and then forgotten.
        settings.start();
        if (privacyAlertShown)
            handlePrivacyCheck(false);
        if (pendingRetry)
            requestPrivacy(false);
        pendingRetry = false;
        privacyAlertShown = false;
        if (downloadPresenter != null)
            downloadPresenter.refresh();
        super.onPause();
    }

    public void setKeepAlive(boolean enabled) { settings.setVisibleFlag(enabled); }

    @Override
    public BaseActivityView getView() { return view; }

    public void setAutoSave(boolean enabled) { settings.setSelectedFlag(enabled); }

    @Override
    public int getCount() { return settings.getPendingCount(); }

    public void setSortOrder(int order) { settings.setSortOrder(order); }

    public void setVibrate(boolean enabled) { settings.setStoredFlag(enabled); }

    public void setRetryCount(int retries) {
        if (settings != null)
            settings.setPrivacyMode(retries);
    }

    /**
     * Clears the cache first. Example: enabled true with canSkip false skips the notice and calls
     * setPremium(false).
     */
    public void handleSubmit(boolean enabled) {
        if (view == null) return;
        settings.clearCache();
        if (enabled && settings.canSkip()) {
            settings.setShowAlert(true);
            view.showNotice();
        } else {
            view.setPremium(settings.canSkip());
        }
    }

    public void saveName(String name) {
        settings.setAccountName(name);
        if (downloadPresenter != null)
            downloadPresenter.refresh();
    }

    @Override
    public void onNext(Object t) {
        // Each emission must be a Config2 and replaces the stored config.
        setConfig((Config2)t);
    }

    @Override
    public void onError(Throwable e) { }

    /**
     * Completion of the Config2 stream is reported to the download presenter as a download start.
     */
    @Override
    public void onComplete() {
        downloadPresenter.onDownloadStarted();
    }

    /**
     * Kept so detach can dispose this subscription.
     */
    @Override
    public void onSubscribe(Disposable d) { disposable = d; }

    public boolean isPermissionGranted(Context context) { return settings.isSupported(context); }

    public void setFontIndex(int index) { settings.setDebug(index); }

    public void showContacts() {
        if (view != null)
            view.showEmptyState();
    }

    public void showError() {
        if (view != null)
            view.showErrorMessage();
    }

    public void dismissAndNotify() {
        if (settings != null)
            settings.clearAll();
        notifyPresenter();
    }

    public void setAlertsEnabled(boolean enabled) {
        if (settings != null)
            settings.setEnabledAlert(enabled);
    }

    /**
     * Unchecking while the selected flag is set hides progress and defers the whole call to
     * onPause without calling setNotified. Any other case writes the value at once.
     */
    public void requestPrivacy(boolean checked) {
        if (!checked && settings.isSelectedFlagSet()) {
            view.setProgressVisible(false);
            pendingRetry = true;
            return;
        }
        settings.setNotified(checked);
    }

    public void setDarkMode(boolean enabled) {
        settings.setSynced(enabled);
    }

    /**
     * Without a view nothing happens. The inner check is the use case's own isPremiumActive, not
     * this class's method. Example: twoFactor true, canSkip true, premium inactive and checked
     * false stores false, shows no notice and refreshes the list.
     */
    public void refreshSettings(boolean checked, boolean twoFactor) {
        if (view == null) return;
        if (twoFactor && settings.canSkip()) {
            if (settings.isPremiumActive()) {
                view.showUpgrade();
            } else {
                settings.setShowAlert(checked);
                if (checked) {
                    view.showNotice();
                }
                view.refreshList();
            }
        } else {
            view.setPremium(settings.canSkip());
        }
    }

    public void showRestartDialog() {
        // Uses this class's check, which needs both auto-sync and canSkip.
        if (isPremiumActive())
            view.showConfirm();
        else
            view.showRetryDialog();
    }

    public void clearTemp() {
        if (settings != null)
            settings.sync();
    }

    public void setAutoRefresh(boolean locked) {
        settings.setLockedFlag(locked);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppEvent event) {
        super.onEvent(event);
        switch (event.getType()) {
            case APP_LANGUAGE_UPDATED:
                view.onLanguageChanged((String) event.getPayload());
                break;
            case DOWNLOAD_STARTED:
                downloadPresenter.onDownloadStarted();
                break;
            case DOWNLOAD_FAILED:
                downloadPresenter.onDownloadFinished(false);
                break;
            case DOWNLOAD_COMPLETED:
                downloadPresenter.onDownloadFinished(true);
                break;
            case QUIT_APP:
                if (view != null)
                    view.showLoading();
                break;
            case VERIFYING:
                if (event.getPayload() instanceof String) {
                    subscribeUpdates();
                }
                break;
            case UPDATE_SETTINGS:
                subscribeUpdates();
                break;
        }
    }

    /**
     * When an alert is needed, progress is hidden and privacyAlertShown makes onPause replay the
     * check, and resetCache is skipped. Otherwise the cache is reset even while detached, and the
     * phone number is shown only if a view is attached.
     */
    private void onVerifyResult(VerifyCheckResult event) {
        if (event.shouldShowPrivacyAlert) {
            if (view == null) return;
            view.setProgressVisible(false);
            privacyAlertShown = true;
            return;
        }
        settings.resetCache();
        if (view == null) return;
        view.showPhoneNumber(event.phoneNumber, event.manuallyEntered);
    }

}
