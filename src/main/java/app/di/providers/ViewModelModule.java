package app.di.providers;

import android.content.Context;

import ads.AdRequest;
import app.messaging.AdRepository;

public class ViewModelModule extends BaseViewModelModule {

    public ViewModelModule(Context context) {
        super(context);
    }

    /**
     * Returns a new AdRequest on every call; nothing is cached here.
     */
    AdRequest provideAdViewModel(Ch.v_2 appPreferences, AdRepository adRepository) {
        return new AdRequest(appPreferences, adRepository);
    }
}
