/*
 * Forwards the boolean extra "SDK invoking state" of each received broadcast to the listener
 * supplied at construction; intents carrying no extras are only logged.
 */
package app.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import common.InstabugLogger;

public class SdkStateReceiver extends BroadcastReceiver {

    public interface SdkStateListener {
        void onSdkInvokingChanged(boolean isInvoking);
    }

    private SdkStateListener listener;

    public SdkStateReceiver(SdkStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        InstabugLogger.i("IBG-Core", "SDK invoked broadcast received");
        // An extras bundle that lacks that key makes getBoolean return false, and the listener
        // then receives false.
        if (intent.getExtras() != null) {
            boolean isInvoking = intent.getExtras().getBoolean("SDK invoking state");
            listener.onSdkInvokingChanged(isInvoking);
        }
    }
}
