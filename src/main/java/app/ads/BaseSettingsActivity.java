/*
 * Base settings activity that holds an ad manager set through AdManagerBinder and injects its
 * other dependencies in initViews. It reacts to results for request codes 1012 and 2022 and
 * ignores every other code.
 */
package app.ads;

import android.content.Intent;

import com.prirara.chat.sms.presentation.core.BaseActivityBase;
import com.prirara.chat.sms.presentation.messenger.AdManager;

import app.core.Utils;

import event.AppEvent;

public abstract class BaseSettingsActivity extends BaseActivityBase {

    public AdManager adManager;

    public void setAdsEnabled(boolean enabled) {
        // adManager must be bound before this call, otherwise it throws NullPointerException.
        adManager.adRetryPending = enabled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1012:
                // результат смены SMS-приложения по умолчанию
                Utils.postStatusEvent(new AppEvent(null, AppEvent.AppEventType.DEFAULT_SMS_HANDLER_CHANGED));
                break;
            case 2022:
                // завершение запроса
                location.requestCompleted();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        getAppComponent().inject(this);
    }
}
