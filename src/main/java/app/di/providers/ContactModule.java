package app.di.providers;

import config.AppPreferences;

import app.chat.tasks.ChatQueryTask;

import app.messaging.ContactBlockPresenter;

import com.prirara.chat.sms.data.ChatRepository;

import inject.internal.b_2;

import Si.a_2;

/**
 * Provider for ChatQueryTask through createConversationPresenter. It holds no instance, so every
 * get() yields a new one.
 */
public final class ContactModule implements a_2 {
    private final ChatFactories module;
    private final a_2 viewProvider;
    private final a_2 repositoryProvider;
    private final a_2 sourceProvider;

    public ContactModule(
            ChatFactories module,
            a_2 viewProvider,
            a_2 repositoryProvider,
            a_2 sourceProvider) {
        this.module = module;
        this.viewProvider = viewProvider;
        this.repositoryProvider = repositoryProvider;
        this.sourceProvider = sourceProvider;
    }

    public static ContactModule create(
            ChatFactories module,
            a_2 viewProvider,
            a_2 repositoryProvider,
            a_2 sourceProvider) {
        return new ContactModule(module, viewProvider, repositoryProvider, sourceProvider);
    }

    /**
     * The created object passes through b_2.d and is cast back to ChatQueryTask.
     */
    public static ChatQueryTask provideConversationPresenter(
            ChatFactories instance,
            AppPreferences viewReference,
            ChatRepository repository,
            ContactBlockPresenter coreInfo) {
        return (ChatQueryTask) b_2.d(
                instance.createConversationPresenter(viewReference, repository, coreInfo));
    }

    /**
     * The dependencies are read from their providers on every call. sourceProvider must yield a
     * ContactBlockPresenter, or the cast throws.
     */
    @Override
    public ChatQueryTask get() {
        return provideConversationPresenter(
                module,
                (AppPreferences) viewProvider.get(),
                (ChatRepository) repositoryProvider.get(),
                (ContactBlockPresenter) sourceProvider.get());
    }
}
