package app.di.providers;

import app.messaging.AdRepository;
import ads.AdRequest;

/**
 * Builds an AdRequest via ChatModule.createSession from a preferences provider and an AdRepository
 * provider.
 */
public final class ChatRepositoryFactory implements Si.a_2 {
    private final ChatModule module;

    private final Si.a_2 preferencesProvider;

    private final Si.a_2 repositoryProvider;

    public ChatRepositoryFactory(ChatModule module, Si.a_2 preferencesProvider, Si.a_2 repositoryProvider) {
        this.module = module;
        this.preferencesProvider = preferencesProvider;
        this.repositoryProvider = repositoryProvider;
    }

    public static ChatRepositoryFactory create(ChatModule module, Si.a_2 preferencesProvider, Si.a_2 repositoryProvider) {
        return new ChatRepositoryFactory(module, preferencesProvider, repositoryProvider);
    }

    public static AdRequest provideChatRepository(ChatModule module, Ch.v_2 preferences, AdRepository repository) {
        return bh.b_2.d(module.createSession(preferences, repository));
    }

    /**
     * Both providers are read on every call, in argument order, and cast to the parameter types.
     */
    @Override
    public AdRequest get() {
        return provideChatRepository(module, (Ch.v_2) preferencesProvider.get(), (AdRepository) repositoryProvider.get());
    }
}
