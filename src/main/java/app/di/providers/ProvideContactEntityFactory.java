/*
 * Supplies a VerifyCodeController built by BaseViewModelModule.newContactEntity from a Scheduler
 * and a MessageStatusRepository taken from providers.
 */
package app.di.providers;

import app.messaging.MessageStatusRepository;
import verification.VerifyCodeController;

import javax.inject.Provider;
import dagger.internal.Preconditions;
import io.reactivex.Scheduler;

public final class ProvideContactEntityFactory implements Provider {
    private final BaseViewModelModule module;

    private final Provider preferencesProvider;

    private final Provider repositoryProvider;

    public ProvideContactEntityFactory(BaseViewModelModule module, Provider preferencesProvider, Provider repositoryProvider) {
        this.module = module;
        this.preferencesProvider = preferencesProvider;
        this.repositoryProvider = repositoryProvider;
    }

    public static ProvideContactEntityFactory create(BaseViewModelModule module, Provider preferencesProvider, Provider repositoryProvider) {
        return new ProvideContactEntityFactory(module, preferencesProvider, repositoryProvider);
    }

    public static VerifyCodeController provideContactEntity(BaseViewModelModule module, Scheduler preferences, MessageStatusRepository dataStore) {
        // Throws a NullPointerException if newContactEntity returns null.
        return Preconditions.checkNotNullFromProvides(module.newContactEntity(preferences, dataStore));
    }

    @Override
    public VerifyCodeController get() {
        // Each call resolves both providers and builds a new controller; ProvideGroupEntityFactory
        // takes the same two argument types, so the same providers can feed both factories.
        return provideContactEntity(module, (Scheduler) preferencesProvider.get(), (MessageStatusRepository) repositoryProvider.get());
    }
}
