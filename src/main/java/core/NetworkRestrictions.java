package core;

import android.content.Context;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.prirara.chat.sms.AndroidApplicationBase;

/**
 * What keeps an MMS from going out on this device: the carrier's MMS (APN) configuration and the
 * mobile data switch. A check that cannot be made counts as no restriction.
 */
public final class NetworkRestrictions {

    private NetworkRestrictions() {
    }

    /** True when the carrier configuration has MMS turned off. */
    public static boolean isApnRestricted() {
        try {
            Bundle config = SmsManager.getDefault().getCarrierConfigValues();
            return config != null && !config.getBoolean(SmsManager.MMS_CONFIG_MMS_ENABLED, true);
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** True when mobile data is switched off. */
    public static boolean isMobileDataRestricted() {
        try {
            Context context = AndroidApplicationBase.getAppContext();
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm != null && !tm.isDataEnabled();
        } catch (RuntimeException e) {
            return false;
        }
    }
}
