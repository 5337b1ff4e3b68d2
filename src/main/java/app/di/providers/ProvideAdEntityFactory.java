/*
 * Supplies an EmojiTextQuery built by BaseViewModelModule.newAdEntity from a Scheduler and a
 * FastAnswerRepository, both taken from providers.
 */
package app.di.providers;

import app.chat.tasks.EmojiTextQuery;
import app.messaging.FastAnswerRepository;

import javax.inject.Provider;
import dagger.internal.Preconditions;
import io.reactivex.Scheduler;

public final class ProvideAdEntityFactory implements Provider {
    private final BaseViewModelModule module;

    private final Provider preferencesProvider;

    private final Provider repositoryProvider;

    public ProvideAdEntityFactory(BaseViewModelModule module, Provider preferencesProvider, Provider repositoryProvider) {
        this.module = module;
        this.preferencesProvider = preferencesProvider;
        this.repositoryProvider = repositoryProvider;
    }

    public static ProvideAdEntityFactory create(BaseViewModelModule module, Provider preferencesProvider, Provider repositoryProvider) {
        return new ProvideAdEntityFactory(module, preferencesProvider, repositoryProvider);
    }

    public static EmojiTextQuery provideAdEntity(BaseViewModelModule module, Scheduler preferences, FastAnswerRepository repository) {
        // Throws a NullPointerException if newAdEntity returns null.
        return Preconditions.checkNotNullFromProvides(module.newAdEntity(preferences, repository));
    }

    @Override
    public EmojiTextQuery get() {
        // Resolves the scheduler and then the repository on each call, casting each result from
        // the raw Provider type; a mis-wired provider shows up here as a ClassCastException, and
        // every call yields a new query.
        return provideAdEntity(module, (Scheduler) preferencesProvider.get(), (FastAnswerRepository) repositoryProvider.get());
    }
}
