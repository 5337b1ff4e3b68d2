package messaging;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Telephony;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the receivers of SMS send results. A message sent in several parts brings one result
 * broadcast per part ("splits" extra); onReceive counts them per message and attempt, and
 * shouldHandle tells the subclass whether this broadcast is the one to act on: the first failed
 * part, or the last part when all were sent. Every other broadcast of the message is skipped.
 * On the broadcast acted on, the message ("message_uri") moves to the sent or the failed box of
 * the SMS store.
 */
public abstract class BaseReceiver extends BroadcastReceiver {

    /**
     * Parts seen so far per message and attempt. An entry is dropped once all parts were seen.
     */
    private static final Map<String, Integer> receivedParts = new HashMap<>();

    /**
     * Keys whose outcome was already handled, kept until the last part of the message arrives.
     */
    private static final Map<String, Boolean> handledKeys = new HashMap<>();

    private boolean handle;

    @Override
    public void onReceive(Context context, Intent intent) {
        int splits = Math.max(1, intent.getIntExtra("splits", 1));
        String key = intent.getStringExtra("message_uri") + "#" + intent.getIntExtra("attempts", 1);
        boolean failed = getResultCode() != Activity.RESULT_OK;
        synchronized (receivedParts) {
            Integer seen = receivedParts.get(key);
            int count = seen == null ? 1 : seen + 1;
            boolean handled = handledKeys.containsKey(key);
            handle = !handled && (failed || count >= splits);
            if (count >= splits) {
                receivedParts.remove(key);
                handledKeys.remove(key);
            } else {
                receivedParts.put(key, count);
                if (handle) {
                    handledKeys.put(key, Boolean.TRUE);
                }
            }
        }
        String messageUri = intent.getStringExtra("message_uri");
        if (handle && messageUri != null && !messageUri.isEmpty()) {
            ContentValues values = new ContentValues(1);
            values.put(Telephony.Sms.TYPE, failed ? Telephony.Sms.MESSAGE_TYPE_FAILED : Telephony.Sms.MESSAGE_TYPE_SENT);
            try {
                context.getContentResolver().update(Uri.parse(messageUri), values, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Valid after onReceive of this class ran for the current broadcast.
     */
    protected boolean shouldHandle(Context context) {
        return handle;
    }
}
