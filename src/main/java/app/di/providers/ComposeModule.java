package app.di.providers;

import config.AppPreferences;

import app.chat.tasks.ThreadMessagesQuery;

import com.prirara.chat.sms.data.ChatRepository;

import inject.internal.b_2;

import Si.a_2;

/**
 * Provider for ThreadMessagesQuery through createComposePresenter. There is no caching, so each
 * get() builds a new instance.
 */
public final class ComposeModule implements a_2 {
    private final ChatFactories module;
    private final a_2 viewProvider;
    private final a_2 repositoryProvider;

    public ComposeModule(
            ChatFactories module,
            a_2 viewProvider,
            a_2 repositoryProvider) {
        this.module = module;
        this.viewProvider = viewProvider;
        this.repositoryProvider = repositoryProvider;
    }

    public static ComposeModule create(
            ChatFactories module,
            a_2 viewProvider,
            a_2 repositoryProvider) {
        return new ComposeModule(module, viewProvider, repositoryProvider);
    }

    /**
     * The created object passes through b_2.d before the cast.
     */
    public static ThreadMessagesQuery provideComposePresenter(
            ChatFactories instance, AppPreferences viewReference, ChatRepository repository) {
        return (ThreadMessagesQuery) b_2.d(instance.createComposePresenter(viewReference, repository));
    }

    /**
     * Each call reads both providers again. Types are checked only by these casts at call time.
     */
    @Override
    public ThreadMessagesQuery get() {
        return provideComposePresenter(
                module, (AppPreferences) viewProvider.get(), (ChatRepository) repositoryProvider.get());
    }
}
