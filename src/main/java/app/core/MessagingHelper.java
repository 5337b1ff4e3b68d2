package app.core;

import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import com.prirara.chat.sms.domain.entities.models.InAppSubModel;

/**
 * Holds the user's in-app subscription, which billing fills in and the ad and retry code read.
 */
public class MessagingHelper extends MutableLiveData<InAppSubModel> {

    /**
     * Set at once on the main thread; from another thread the value is posted to it.
     */
    public void setSubscription(InAppSubModel subscription) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            setValue(subscription);
        } else {
            postValue(subscription);
        }
    }
}
