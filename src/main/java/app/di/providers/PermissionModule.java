package app.di.providers;

import config.AppPreferences;

import blocking.BlockPresenter;

import com.prirara.chat.sms.data.ChatRepository;

import inject.internal.b_2;

import Si.a_2;

/**
 * Provider for BlockPresenter through createBlockPresenter. Each get() returns a new instance.
 */
public final class PermissionModule implements a_2 {
    private final ChatFactories module;
    private final a_2 viewProvider;
    private final a_2 repositoryProvider;

    public PermissionModule(
            ChatFactories module,
            a_2 viewProvider,
            a_2 repositoryProvider) {
        this.module = module;
        this.viewProvider = viewProvider;
        this.repositoryProvider = repositoryProvider;
    }

    public static PermissionModule create(
            ChatFactories module,
            a_2 viewProvider,
            a_2 repositoryProvider) {
        return new PermissionModule(module, viewProvider, repositoryProvider);
    }

    /**
     * The created object passes through b_2.d and is cast back to BlockPresenter.
     */
    public static BlockPresenter provideBlockPresenter(
            ChatFactories instance, AppPreferences viewReference, ChatRepository repository) {
        return (BlockPresenter) b_2.d(instance.createBlockPresenter(viewReference, repository));
    }

    /**
     * Each call reads both providers. repositoryProvider must yield a ChatRepository, or the cast
     * throws.
     */
    @Override
    public BlockPresenter get() {
        return provideBlockPresenter(
                module, (AppPreferences) viewProvider.get(), (ChatRepository) repositoryProvider.get());
    }
}
