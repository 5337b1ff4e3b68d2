/*
 * Supplies an AdRequest by calling ChatModule.createSession with a Scheduler and an AdRepository,
 * both pulled from providers.
 */
package app.di.providers;

import app.messaging.AdRepository;
import ads.AdRequest;

import javax.inject.Provider;
import dagger.internal.Preconditions;
import io.reactivex.Scheduler;

public final class ChatRepositoryFactory implements Provider {
    private final ChatModule module;

    private final Provider preferencesProvider;

    private final Provider repositoryProvider;

    public ChatRepositoryFactory(ChatModule module, Provider preferencesProvider, Provider repositoryProvider) {
        this.module = module;
        this.preferencesProvider = preferencesProvider;
        this.repositoryProvider = repositoryProvider;
    }

    public static ChatRepositoryFactory create(ChatModule module, Provider preferencesProvider, Provider repositoryProvider) {
        return new ChatRepositoryFactory(module, preferencesProvider, repositoryProvider);
    }

    public static AdRequest provideChatRepository(ChatModule module, Scheduler preferences, AdRepository repository) {
        // Throws a NullPointerException if createSession returns null.
        return Preconditions.checkNotNullFromProvides(module.createSession(preferences, repository));
    }

    @Override
    public AdRequest get() {
        // Resolves both providers on each call and casts their results from the raw Provider type,
        // so a provider bound to another type fails here with a ClassCastException, not when the
        // graph is wired.
        return provideChatRepository(module, (Scheduler) preferencesProvider.get(), (AdRepository) repositoryProvider.get());
    }
}
