package app.utils;

import io.reactivex.functions.Consumer;

import android.content.Context;

public class RetryLogManager {


    private int retryCount = -1;
    private SimInfo[] retryItems;

    public static RetryLogManager getInstance() {
        return SingletonHolder.instance;
    }

    private void loadRetryCount(Context context) {
        final MChatPreferences prefs = MChatPreferences.getInstance(context);
        retryCount = prefs.getLanguageSetting();
    }

    public void notifyRetryLog(String str, Consumer consumer) {
        Logger.logInfo("RetryLogs", str);
        if (consumer != null) {
            try {
                consumer.accept(str);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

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

    public void loadRetryCountAsync(Context context) {
        Ch.b_2.l(() -> loadRetryCount(context))
                .r(ui.a_2.a())
                .h(throwable -> ((Throwable) throwable).printStackTrace())
                .n();
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setRetryItems(SimInfo[] retryItems) {
        this.retryItems = retryItems;
    }

    private static abstract class SingletonHolder {
        static volatile RetryLogManager instance = new RetryLogManager();
    }
}
