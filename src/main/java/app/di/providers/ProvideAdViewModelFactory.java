package app.di.providers;

import ads.AdRequest;
import app.messaging.AdRepository;

/**
 * Supplies an AdRequest built by ViewModelModule.provideAdViewModel from a preferences provider
 * and an AdRepository provider.
 */
public final class ProvideAdViewModelFactory implements Si.a_2 {
    private final ViewModelModule module;

    private final Si.a_2 preferencesProvider;

    private final Si.a_2 repositoryProvider;

    public ProvideAdViewModelFactory(ViewModelModule module, Si.a_2 preferencesProvider, Si.a_2 repositoryProvider) {
        this.module = module;
        this.preferencesProvider = preferencesProvider;
        this.repositoryProvider = repositoryProvider;
    }

    public static ProvideAdViewModelFactory create(ViewModelModule module, Si.a_2 preferencesProvider, Si.a_2 repositoryProvider) {
        return new ProvideAdViewModelFactory(module, preferencesProvider, repositoryProvider);
    }

    public static AdRequest provideAdViewModel(ViewModelModule module, Ch.v_2 preferences, AdRepository adRepository) {
        return bh.b_2.d(module.provideAdViewModel(preferences, adRepository));
    }

    /**
     * Both values are fetched again on each call and cast; a miswired provider throws
     * ClassCastException.
     */
    @Override
    public AdRequest get() {
        return provideAdViewModel(module, (Ch.v_2) preferencesProvider.get(), (AdRepository) repositoryProvider.get());
    }
}
