package android.telephony;

import android.annotation.Nullable;
import android.os.PersistableBundle;

/**
 * Manages configuration values for a number of carrier-specific features
 * corresponding to the SIM in a particular subscription.
 */
public class CarrierConfigManager {

    // Stub only: loading this class always fails; the real implementation comes from the platform.
    static {
        // A static initializer must be able to complete normally, so the throw sits inside a
        // condition.
        if (true) {
            throw new NoClassDefFoundError();
        }
    }

    /**
     * May return null; callers must check before reading the bundle.
     */
    @Nullable
    public native PersistableBundle getConfigForSubId(int subId);
}
