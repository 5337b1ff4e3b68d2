/*
 * Holds one Activity given at construction and returns it to ActivityProvider.
 */
package app.di.providers;

import android.app.Activity;

public class ActivityModule {
    private final Activity activity;

    public ActivityModule(Activity activity) {
        this.activity = activity;
    }

    Activity getActivity() {
        return activity;
    }

}
