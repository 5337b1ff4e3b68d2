/*
 * Supplies a PhoneVerificationController built by BaseViewModelModule.newGroupEntity from a
 * Scheduler and a MessageStatusRepository taken from providers.
 */
package app.di.providers;

import app.messaging.MessageStatusRepository;
import verification.PhoneVerificationController;

import javax.inject.Provider;
import dagger.internal.Preconditions;
import io.reactivex.Scheduler;

public final class ProvideGroupEntityFactory implements Provider {
    private final BaseViewModelModule module;

    private final Provider preferencesProvider;

    private final Provider repositoryProvider;

    public ProvideGroupEntityFactory(BaseViewModelModule module, Provider preferencesProvider, Provider repositoryProvider) {
        this.module = module;
        this.preferencesProvider = preferencesProvider;
        this.repositoryProvider = repositoryProvider;
    }

    public static ProvideGroupEntityFactory create(BaseViewModelModule module, Provider preferencesProvider, Provider repositoryProvider) {
        return new ProvideGroupEntityFactory(module, preferencesProvider, repositoryProvider);
    }

    public static PhoneVerificationController provideGroupEntity(BaseViewModelModule module, Scheduler preferences, MessageStatusRepository dataStore) {
        // Throws a NullPointerException if newGroupEntity returns null.
        return Preconditions.checkNotNullFromProvides(module.newGroupEntity(preferences, dataStore));
    }

    @Override
    public PhoneVerificationController get() {
        // Every call resolves both providers and returns a new controller; swapping the two
        // providers in create still compiles but fails here with a ClassCastException.
        return provideGroupEntity(module, (Scheduler) preferencesProvider.get(), (MessageStatusRepository) repositoryProvider.get());
    }
}
