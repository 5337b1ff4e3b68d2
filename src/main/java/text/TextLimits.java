package text;

import android.telephony.SmsManager;

/**
 * Size limits of a message's text. A text longer than getMaxLength is sent as a file, not as
 * message text.
 */
public final class TextLimits {

    /** The limit when the carrier does not give one: 300 KB, the usual MMS size. */
    private static final int DEFAULT_MAX_LENGTH = 300 * 1024;

    private TextLimits() {
    }

    /** The largest message the carrier accepts, in characters of text. */
    public static int getMaxLength() {
        try {
            return SmsManager.getDefault().getCarrierConfigValues()
                    .getInt(SmsManager.MMS_CONFIG_MAX_MESSAGE_SIZE, DEFAULT_MAX_LENGTH);
        } catch (RuntimeException e) {
            return DEFAULT_MAX_LENGTH;
        }
    }
}
