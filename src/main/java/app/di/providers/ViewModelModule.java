/*
 * Adds to BaseViewModelModule one builder that creates a new AdRequest from a Scheduler and an
 * AdRepository; ProvideAdViewModelFactory calls it.
 */
package app.di.providers;

import android.content.Context;

import ads.AdRequest;
import app.messaging.AdRepository;

import io.reactivex.Scheduler;

public class ViewModelModule extends BaseViewModelModule {

    public ViewModelModule(Context context) {
        super(context);
    }

    AdRequest provideAdViewModel(Scheduler appPreferences, AdRepository adRepository) {
        return new AdRequest(appPreferences, adRepository);
    }
}
