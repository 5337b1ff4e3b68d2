package utils;

import android.content.Context;
import android.telephony.SmsMessage;

/**
 * SMS message arithmetic.
 */
public abstract class MessageUtils {

    /**
     * How many SMS parts the text is sent in.
     */
    public static int getSegmentCount(Context context, String text) {
        if (text == null || text.isEmpty()) {
            return 0;
        }
        return SmsMessage.calculateLength(text, false)[0];
    }
}
