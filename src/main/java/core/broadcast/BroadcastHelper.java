package core.broadcast;

import android.content.Context;
import android.provider.Telephony;

/**
 * Thread lookups in the phone's SMS/MMS store.
 */
public final class BroadcastHelper {

    private BroadcastHelper() {
    }

    /**
     * The id of the store's thread with the given address, created when there is none.
     */
    public static long getDefaultThreadId(Context context, String address) {
        return Telephony.Threads.getOrCreateThreadId(context, address);
    }
}
