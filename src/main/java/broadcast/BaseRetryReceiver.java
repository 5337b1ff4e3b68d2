package broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Telephony;

import java.io.File;

/**
 * Base of the receiver of MMS send results. onReceive keeps the broadcast's result code, so it can
 * be read off the main thread later, and hands a failed send whose PDU file still exists to
 * scheduleRetry. A send handed to the retry reads as RESULT_RETRYING from getResultCode(Context,
 * Intent), so the subclass leaves that message as it is until the retry reports. Otherwise the
 * message ("content_uri") moves to the sent box, and its PDU file is deleted, or to the failed box.
 */
public abstract class BaseRetryReceiver extends BroadcastReceiver {

    /**
     * The result code of a send that was handed to scheduleRetry.
     */
    public static final int RESULT_RETRYING = -42;

    private int resultCode = Activity.RESULT_CANCELED;

    @Override
    public void onReceive(Context context, Intent intent) {
        resultCode = getResultCode();
        String filePath = intent.getStringExtra("file_path");
        String contentUri = intent.getStringExtra("content_uri");
        if (resultCode == Activity.RESULT_OK) {
            if (filePath != null) {
                new File(filePath).delete();
            }
            moveTo(context, contentUri, Telephony.Mms.MESSAGE_BOX_SENT);
            return;
        }
        long threadId = intent.getLongExtra("thread_id", -1);
        int messageId = -1;
        try {
            messageId = Integer.parseInt(Uri.parse(contentUri).getLastPathSegment());
        } catch (Exception ignored) {
        }
        if (filePath != null && new File(filePath).exists() && messageId != -1 && threadId != -1) {
            int failedCode = resultCode;
            resultCode = RESULT_RETRYING;
            scheduleRetry(context, filePath, contentUri,
                    intent.getIntExtra("subscription_id", -1), threadId, messageId,
                    intent.getBooleanExtra("isGroup", false),
                    intent.getIntExtra("attempts", 1), failedCode);
        } else {
            moveTo(context, contentUri, Telephony.Mms.MESSAGE_BOX_FAILED);
        }
    }

    private static void moveTo(Context context, String contentUri, int messageBox) {
        if (contentUri == null || contentUri.isEmpty()) {
            return;
        }
        ContentValues values = new ContentValues(1);
        values.put(Telephony.Mms.MESSAGE_BOX, messageBox);
        try {
            context.getContentResolver().update(Uri.parse(contentUri), values, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The result code kept by onReceive, or RESULT_RETRYING when the send went to the retry.
     */
    protected int getResultCode(Context context, Intent intent) {
        return resultCode;
    }

    /**
     * Sends the stored PDU again later. responseStatus is the failed send's result code.
     */
    protected abstract void scheduleRetry(Context context, String filePath, String contentUri, int subId,
                                          long threadId, int messageId, boolean isGroup, int attempts,
                                          int responseStatus);

    /**
     * Reports the message to the retry bookkeeping; isInternal marks a retry that gave up.
     */
    protected abstract void recordRetry(Context context, long threadId, int messageId, boolean isMms,
                                        boolean isInternal);
}
