/*
 * A single process-wide holder of a retry count and an array of SimInfo items, reached through
 * getInstance. The count is -1 until setRetryCount sets it or loadRetryCountAsync reads it from
 * MChatPreferences.getLanguageSetting on the computation scheduler. The items load lazily through
 * ColorUtils.loadRetryItems on the first getSimInfos call that has an application context, or are
 * set directly. Both fields are plain, with no synchronization between the loading thread and the
 * readers.
 */
package app.utils;

import io.reactivex.Completable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;

import com.prirara.chat.sms.AndroidApplicationBase;

public class RetryLogManager {


    /**
     * -1 means no value has been loaded or set yet.
     */
    private int retryCount = -1;
    private SimInfo[] retryItems;

    public static RetryLogManager getInstance() {
        return SingletonHolder.instance;
    }

    private void loadRetryCount(Context context) {
        final MChatPreferences prefs = MChatPreferences.getInstance(context);
        retryCount = prefs.getLanguageSetting();
    }

    /**
     * Logs the text and passes it to the consumer; an exception thrown by the consumer is printed,
     * not rethrown.
     */
    public void notifyRetryLog(String str, Consumer<String> consumer) {
        Logger.logInfo("RetryLogs", str);
        if (consumer != null) {
            try {
                consumer.accept(str);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True as soon as one item has a non-empty name; false when the items are null or the array is
     * empty.
     */
    public boolean hasPendingRetry() {
        boolean retry = false;
        if (retryItems != null) {
            for (SimInfo info : retryItems) {
                String action = info.getName();
                if (action != null && !action.equals("")) {
                    retry = true;
                    break;
                }
            }
        }
        return retry;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public SimInfo[] getRetryItems() {
        return retryItems;
    }

    /**
     * The SIMs, read from the system when not loaded yet.
     */
    public SimInfo[] getSimInfos() {
        // If there is no context or the loader returns null, the field stays null, so the next
        // call tries to load again.
        if (retryItems == null && AndroidApplicationBase.getAppContext() != null) {
            retryItems = ColorUtils.loadRetryItems(AndroidApplicationBase.getAppContext());
        }
        return retryItems;
    }

    /**
     * Runs on the computation scheduler, so getRetryCount may still return -1 right after this
     * call returns.
     */
    public void loadRetryCountAsync(Context context) {
        Completable.fromAction(() -> loadRetryCount(context))
                .subscribeOn(Schedulers.computation())
                .doOnError(throwable -> throwable.printStackTrace())
                .subscribe();
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setRetryItems(SimInfo[] retryItems) {
        this.retryItems = retryItems;
    }

    /**
     * The holder class is initialized on the first getInstance call, which gives one lazily
     * created instance under the JVM's class initialization rules.
     */
    private static abstract class SingletonHolder {
        static volatile RetryLogManager instance = new RetryLogManager();
    }
}
