package app.gallery.ui;

import android.app.Activity;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Prepares the activity that hosts a gallery page: the page draws its own app bar, so the
 * activity's action bar is hidden.
 */
public final class ActivityConfigurator {

    public void configure(Activity activity) {
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }
    }
}
