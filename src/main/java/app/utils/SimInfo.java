/*
 * Copies one subscription's id, slot, display and carrier names from SubscriptionInfo when
 * constructed, then reads its IMSI through a TelephonyManager scoped to that subscription; no
 * value changes afterwards.
 */
package app.utils;

import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.TelephonyManager;

/**
 * One SIM in use: its subscription, slot, names and, where the system lets the app read it, its
 * IMSI ("" otherwise).
 */
public class SimInfo {
    private final int subscriptionId;
    private final int slotIndex;
    private final String name;
    private final String carrierName;
    private final String imsi;

    public SimInfo(Context context, SubscriptionInfo info) {
        this.subscriptionId = info.getSubscriptionId();
        this.slotIndex = info.getSimSlotIndex();
        // The display and carrier names stay null when the system reports none.
        this.name = info.getDisplayName() != null ? info.getDisplayName().toString() : null;
        this.carrierName = info.getCarrierName() != null ? info.getCarrierName().toString() : null;
        // Must follow the subscriptionId assignment, since readImsi reads with that id.
        this.imsi = readImsi(context, subscriptionId);
    }

    private static String readImsi(Context context, int subscriptionId) {
        try {
            TelephonyManager telephony = context.getSystemService(TelephonyManager.class);
            // A missing telephony service or a null subscriber id both end as "".
            String imsi = telephony != null ? telephony.createForSubscriptionId(subscriptionId).getSubscriberId() : null;
            return imsi != null ? imsi : "";
        } catch (SecurityException e) {
            return "";
        }
    }

    public int getSubscriptionId() {
        return subscriptionId;
    }

    public String getName() {
        return name;
    }

    public String getCarrierName() {
        return carrierName;
    }

    /**
     * "1" for the first slot, "2" for the second.
     */
    public String getSlotName() {
        // Slot indices start at 0, so an invalid slot index of -1 gives "0".
        return String.valueOf(slotIndex + 1);
    }

    public String getImsi() {
        return imsi;
    }
}
