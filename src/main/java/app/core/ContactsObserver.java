/*
 * Debounces contact-provider change notifications. Each onChange cancels any pending refresh and
 * reschedules it 100 ms later on the main looper. A burst of changes therefore yields one
 * CONTACTS_UPDATED event, posted once the changes stop for 100 ms.
 */
package app.core;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

import event.AppEvent;

public class ContactsObserver extends ContentObserver {

    private Handler mainHandler;


    /**
     * Kept in one field so that removeCallbacks finds and cancels the instance an earlier change
     * posted.
     */
    private Runnable refreshRunnable = () -> notifyContactsUpdated();

    public ContactsObserver() {
        // With a null handler, the superclass calls onChange on the thread that delivered the
        // notification.
        super((Handler)null);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    private Handler getMainHandler(){
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        try {
            getMainHandler().removeCallbacks(refreshRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            getMainHandler().postDelayed(refreshRunnable, 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void notifyContactsUpdated() {
        StringUtils.postStatusEvent(new AppEvent(null, AppEvent.AppEventType.CONTACTS_UPDATED));
    }
}
