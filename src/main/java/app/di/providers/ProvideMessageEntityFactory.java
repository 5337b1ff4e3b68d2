/*
 * Supplies a MessageQueryTask built by BaseViewModelModule.newMessageEntity from a Scheduler and
 * an InsertMessageRepository taken from providers.
 */
package app.di.providers;

import app.messaging.InsertMessageRepository;
import app.messaging2.MessageQueryTask;

import javax.inject.Provider;
import dagger.internal.Preconditions;
import io.reactivex.Scheduler;

public final class ProvideMessageEntityFactory implements Provider {
    private final BaseViewModelModule module;

    private final Provider preferencesProvider;

    private final Provider repositoryProvider;

    public ProvideMessageEntityFactory(BaseViewModelModule module, Provider preferencesProvider, Provider repositoryProvider) {
        this.module = module;
        this.preferencesProvider = preferencesProvider;
        this.repositoryProvider = repositoryProvider;
    }

    public static ProvideMessageEntityFactory create(BaseViewModelModule module, Provider preferencesProvider, Provider repositoryProvider) {
        return new ProvideMessageEntityFactory(module, preferencesProvider, repositoryProvider);
    }

    public static MessageQueryTask provideMessageEntity(BaseViewModelModule module, Scheduler preferences, InsertMessageRepository dataStore) {
        // Throws a NullPointerException if newMessageEntity returns null.
        return Preconditions.checkNotNullFromProvides(module.newMessageEntity(preferences, dataStore));
    }

    @Override
    public MessageQueryTask get() {
        // Resolves both providers on every call, the scheduler first, and returns a new task each
        // time; a provider of another type throws a ClassCastException at the cast.
        return provideMessageEntity(module, (Scheduler) preferencesProvider.get(), (InsertMessageRepository) repositoryProvider.get());
    }
}
