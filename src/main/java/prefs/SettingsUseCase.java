/*
 * Interactor that puts a BubbleSettings store and a ChatRepository behind one object for the UI.
 * Most methods pass straight through to the settings; a few rename the value or negate it. The
 * reactive methods keep slow work off the calling thread. subscribeResult clears the cache on the
 * io scheduler and reports on the main thread. refreshAsync and requestPrivacyCheck subscribe on
 * the inherited observeScheduler and deliver on the computation scheduler.
 */
package prefs;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import app.messaging.BubbleSettings;


import io.reactivex.Scheduler;


import app.interactor.BaseInteractor;

import android.content.Context;

import com.prirara.chat.sms.data.ChatRepository;
import com.prirara.chat.sms.domain.entities.VerifyCheckResult;

import java.util.List;

import app.utils.Logger;

public class SettingsUseCase
        extends BaseInteractor {
    BubbleSettings settings;
    ChatRepository chatRepository;

    public SettingsUseCase(Scheduler prefs, BubbleSettings settings, ChatRepository chatRepository) {
        super(prefs);
        this.settings = settings;
        this.chatRepository = chatRepository;
    }

    @Override
    protected Observable buildObservable() {
        // Wrapping the completable in a callable fits it into the Observable return type;
        // blockingAwait holds back the emission of true until clearing finishes and rethrows its
        // error into the stream.
        return Observable.fromCallable(() -> {
            this.settings.clearCacheSingle().blockingAwait();
            return true;
        });
    }

    public boolean isSupported(Context context) {
        return this.settings.isBubbleEnabled(context);
    }

    public void subscribeResult(Action onCompletedConsumer) {
        if (onCompletedConsumer == null) {
            // A null action is replaced by an empty one, so subscribe always gets a completion
            // callback.
            onCompletedConsumer = SettingsUseCase::noOp;
        }

        // When clearing fails, the error is only logged and the action is not called.
        this.settings.clearCacheSingle().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(onCompletedConsumer, e -> Logger.logError("SettingsUseCase", "clear cache failed : " + e));
    }

    public void refreshAsync() {
        // The result and any error both go to onDone, which ignores them, so nothing reaches the
        // caller.
        this.settings.refreshAsync().subscribeOn(this.observeScheduler).observeOn(Schedulers.computation()).subscribe(SettingsUseCase::onDone);
    }

    public void reset() {
        this.settings.reset();
    }

    public void setLimit(int count) {
        this.settings.setLimit(count);
    }

    public void saveSpamSettings(int limit) {
        this.settings.saveClearSpamSettings(limit);
    }

    public void setDelay(int delay) {
        this.settings.setDelay(delay);
    }

    public void setLanguage(String language) {
        this.settings.setLanguage(language);
    }

    public List getItems() {
        return this.settings.getItems();
    }

    public String getPrivacyMessage() {
        return this.settings.getPrivacyMessage();
    }

    public void requestPrivacyCheck(Consumer<VerifyCheckResult> onSuccess) {
        // onSuccess runs on a computation thread, not the main thread; no error consumer is
        // passed, so a failure goes to RxJava's global error handler.
        Single.fromCallable(this::checkPrivacyAlert).subscribeOn(this.observeScheduler).observeOn(Schedulers.computation()).subscribe(onSuccess);
    }

    /**
     * shouldShowPrivacyAlert mirrors hasPrivacyAlert, and only when no alert is pending is the
     * result passed to applyVerifyResult before it is returned.
     */
    private VerifyCheckResult checkPrivacyAlert() {
        VerifyCheckResult result = new VerifyCheckResult();
        result.shouldShowPrivacyAlert = this.settings.hasPrivacyAlert();
        if (!result.shouldShowPrivacyAlert) {
            this.settings.applyVerifyResult(result);
        }

        return result;
    }

    public int getMode() {
        return this.settings.getMode();
    }

    public boolean isEnabled() {
        return this.settings.isEnabled();
    }

    public int getFrequency() {
        return this.settings.getFrequency();
    }

    /**
     * Returns the count stored in the settings.
     */
    public int getSelectedValue() {
        return this.settings.getCount();
    }

    public String getLanguage() {
        return this.settings.getLanguage();
    }

    public String getRegion() {
        return this.settings.getRegion();
    }

    public void setVibrate(boolean b) {
        this.settings.setVibrate(b);
    }

    public int getLimit() {
        return this.settings.getLimit();
    }

    public boolean isAutoSync() {
        return this.settings.isAutoSync();
    }

    /**
     * Resets the repository's cache, not the settings cache that subscribeResult clears.
     */
    public void clearCache() {
        this.chatRepository.resetAppCache();
    }

    /**
     * Reports the repository's sync-enabled flag.
     */
    public boolean isConnected() {
        return this.chatRepository.isSyncEnabled();
    }

    public void setLockedFlag(boolean lockedFlag) {
        this.settings.setLockedFlag(lockedFlag);
    }

    public boolean isOn() {
        return this.settings.isOn();
    }

    public void clearAll() {
        this.settings.clearAll();
    }

    public boolean isMuted() {
        return this.settings.isMuted();
    }

    public boolean isLocked() {
        return this.settings.isLocked();
    }

    public boolean isEnabledAlert() {
        return this.settings.isEnabledAlert();
    }

    public boolean isVisible() {
        return this.settings.isVisible();
    }

    public boolean isSelected() {
        return this.settings.isSelected();
    }

    public void setRegionCode(String region) {
        this.settings.setRegionCode(region);
    }

    public boolean isSignedIn() {
        // Negated: signed in means the settings are not unsynced.
        return !this.settings.isUnsynced();
    }

    public void setEnabledAlert(boolean q) {
        this.settings.setEnabledAlert(q);
    }

    public void setVisibleFlag(boolean visibleFlag) {
        this.settings.setVisibleFlag(visibleFlag);
    }

    public void setNotified(boolean notified) {
        this.settings.setNotified(notified);
    }

    public boolean isActive() {
        return this.settings.isActive();
    }

    public void setSelectedFlag(boolean selectedFlag) {
        this.settings.setSelectedFlag(selectedFlag);
    }

    public void markAllRead() {
        this.settings.markAllRead();
    }

    public boolean isRead() {
        return this.settings.isRead();
    }

    public void setSortOrder(int sortOrder) {
        this.settings.setSortOrder(sortOrder);
    }

    public boolean isAllowed() {
        return this.settings.isAllowed();
    }

    public boolean canSkip() {
        // Reads isOptionEnabled under another name.
        return this.settings.isOptionEnabled();
    }

    public void setSynced(boolean synced) {
        this.settings.setSynced(synced);
    }

    public void setStoredFlag(boolean storedFlag) {
        this.settings.setStoredFlag(storedFlag);
    }

    public boolean isTextEnabled() {
        // Negation of isNotPending.
        return !this.settings.isNotPending();
    }

    public void clearSelection() {
        this.settings.clearSelection();
    }

    public void setPrivacyMode(int privacyMode) {
        this.settings.setPrivacyMode(privacyMode);
        // Each change is written through the error log channel, together with the new mode.
        Logger.logError("SettingsUseCase", "set privacy mode : " + privacyMode);
    }

    public void setShowAlert(boolean showAlert) {
        this.settings.setShowAlert(showAlert);
    }

    public void setAccountName(String accountName) {
        this.settings.setAccountName(accountName);
    }

    public void sync() {
        this.settings.sync();
    }

    public boolean isPremiumActive() {
        // Backed by the settings' sent flag.
        return this.settings.isSent();
    }

    public void setDebug(int retryCount) {
        // The argument is stored as the retry count.
        this.settings.setRetryCount(retryCount);
    }

    public void setReadyFlag(boolean readyFlag) {
        this.settings.setReadyFlag(readyFlag);
    }

    public boolean isStored() {
        return this.settings.isStored();
    }

    public void setAllowedFlag(boolean allowedFlag) {
        this.settings.setAllowedFlag(allowedFlag);
    }

    public boolean isReady() {
        return this.settings.isReady();
    }

    public void setSentFlag(boolean sentFlag) {
        this.settings.setSentFlag(sentFlag);
    }

    public void resetCache() {
        this.settings.resetCache();
    }

    public int getPendingCount() {
        return this.settings.getPendingCount();
    }

    public boolean isSelectedFlagSet() {
        // Reads the same hasPrivacyAlert flag that checkPrivacyAlert uses.
        return this.settings.hasPrivacyAlert();
    }

    public String getDisplayName() {
        return this.settings.getDisplayName();
    }

    public void start() {
        this.settings.start();
    }

    public String getToken() {
        return this.settings.getToken();
    }

    public void stop() {
        this.settings.stop();
    }

    /**
     * Empty callback for refreshAsync's result and error.
     */
    private static void onDone(Boolean result, Throwable ex) {
    }

    /**
     * Empty Action that stands in for a null callback in subscribeResult.
     */
    private static void noOp() {
    }
}
