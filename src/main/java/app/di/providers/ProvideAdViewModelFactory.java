/*
 * Supplies an AdRequest from ViewModelModule.provideAdViewModel, using a Scheduler and an
 * AdRepository taken from providers.
 */
package app.di.providers;

import ads.AdRequest;
import app.messaging.AdRepository;

import javax.inject.Provider;
import dagger.internal.Preconditions;
import io.reactivex.Scheduler;

public final class ProvideAdViewModelFactory implements Provider {
    /**
     * Typed as ViewModelModule rather than BaseViewModelModule, because only the subclass declares
     * provideAdViewModel.
     */
    private final ViewModelModule module;

    private final Provider preferencesProvider;

    private final Provider repositoryProvider;

    public ProvideAdViewModelFactory(ViewModelModule module, Provider preferencesProvider, Provider repositoryProvider) {
        this.module = module;
        this.preferencesProvider = preferencesProvider;
        this.repositoryProvider = repositoryProvider;
    }

    public static ProvideAdViewModelFactory create(ViewModelModule module, Provider preferencesProvider, Provider repositoryProvider) {
        return new ProvideAdViewModelFactory(module, preferencesProvider, repositoryProvider);
    }

    public static AdRequest provideAdViewModel(ViewModelModule module, Scheduler preferences, AdRepository adRepository) {
        // Throws a NullPointerException if provideAdViewModel returns null.
        return Preconditions.checkNotNullFromProvides(module.provideAdViewModel(preferences, adRepository));
    }

    @Override
    public AdRequest get() {
        // Both providers are resolved on every call, and a new AdRequest comes back each time; a
        // provider of the wrong type throws a ClassCastException here.
        return provideAdViewModel(module, (Scheduler) preferencesProvider.get(), (AdRepository) repositoryProvider.get());
    }
}
