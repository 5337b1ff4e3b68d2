/*
 * Reacts to connectivity broadcasts. Once the carried NetworkInfo reports CONNECTED, it injects
 * its UpdateManager, fetches pending data and posts socket and connectivity events, then runs work
 * gated by permissions. Phone-state permission, eligibility and default-SMS status together allow
 * an async refresh, and SMS read permission allows an SMS sync.
 */
package sms.receiver;

import app.messaging.SharedPreferenceManagerBase;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;

import androidx.core.content.ContextCompat;

import app.core.Utils;

import app.di.ServiceInjector;

import app.di.providers.ViewModelModule;

import com.prirara.chat.sms.AndroidApplication;

import event.AppEvent;

import sync.SmsSyncManager;

import verification.UpdateManager;

public class ConnectionReceiver extends BroadcastReceiver {

    private ServiceInjector subscription;

    UpdateManager service;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (intent.getExtras() != null) {
            // Broadcasts without a networkInfo extra, or whose state is not CONNECTED, do nothing
            // at all.
            NetworkInfo info = (NetworkInfo) intent.getExtras().get("networkInfo");
            if (info != null) {
                if (info.getState() == NetworkInfo.State.CONNECTED) {
// Injecting beans from Receiver object itself
                    this.subscription = ServiceInjector.Factory.create(((AndroidApplication) context.getApplicationContext()).getAppComponent(), new ViewModelModule(context));
                    // Injection must come before the service calls below, because this class never
                    // assigns service itself and a freshly created receiver holds null there.
                    this.subscription.injectMessageHelper(this);

                    service.fetchPendingData();
                    Utils.postStatusEvent(new AppEvent(null, AppEvent.AppEventType.LISTEN_SOCKET));
                    Utils.postStatusEvent(new AppEvent(null, AppEvent.AppEventType.INTERNET_CONNECTION_AVAILABLE));
                    final Context appContext = context.getApplicationContext();
                    // Both contexts are passed on: the permission checks use the original context,
                    // and the SMS sync uses the application context.
                    Utils.runOnMainOrSelf(() -> performPermissionTasks(context, appContext));
                }
            }
        }
    }


    private void performPermissionTasks(Context context, Context appContext) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            SharedPreferenceManagerBase manager = SharedPreferenceManagerBase.getInstance(context);
            // For the refresh to be eligible, getVStatus must be anything but 2 and dps4 must be
            // accepted. For example, status 0 with acceptance passes, while status 2 never passes.
            boolean isEligible = (manager.getVStatus() != 2)
                    && (manager.isDps4Accepted());
            if (isCurrentAppPackage(context) && isEligible) {
                this.service.refreshAsync();
            }
        }

        // This check is independent of the phone-state branch, so the SMS sync can run even when
        // the refresh is skipped.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED) {
            SmsSyncManager.getInstance().sync(appContext);
        }

    }

    public boolean isCurrentAppPackage(Context context) {
        try {
            String appPackage = context.getPackageName();
            String defaultPackage = Utils.getDefaultSmsPackage(context);
            // A null default package gives false here, and so does any Exception or Error thrown
            // during the lookup.
            return appPackage.equals(defaultPackage);
        } catch (Exception | Error e) {
            return false;
        }
    }
}
