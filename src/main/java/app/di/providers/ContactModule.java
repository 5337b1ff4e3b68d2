package app.di.providers;

import io.reactivex.Scheduler;

import app.chat.tasks.ChatQueryTask;

import app.messaging.ContactBlockPresenter;

import com.prirara.chat.sms.data.ChatRepository;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Provider for ChatQueryTask. get() draws a Scheduler, a ChatRepository and a
 * ContactBlockPresenter from three Providers, casts each, and builds the task through the stored
 * ChatFactories' createConversationPresenter. A new task comes back on every call.
 */
public final class ContactModule implements Provider {
    private final ChatFactories module;
    /**
     * Supplies the Scheduler; repositoryProvider supplies the ChatRepository and sourceProvider
     * the ContactBlockPresenter. The casts in get() fail with ClassCastException if a Provider is
     * bound to the wrong type.
     */
    private final Provider viewProvider;
    private final Provider repositoryProvider;
    private final Provider sourceProvider;

    public ContactModule(
            ChatFactories module,
            Provider viewProvider,
            Provider repositoryProvider,
            Provider sourceProvider) {
        this.module = module;
        this.viewProvider = viewProvider;
        this.repositoryProvider = repositoryProvider;
        this.sourceProvider = sourceProvider;
    }

    /**
     * Stores its arguments unchecked; a null module or Provider only surfaces when get() first
     * runs.
     */
    public static ContactModule create(
            ChatFactories module,
            Provider viewProvider,
            Provider repositoryProvider,
            Provider sourceProvider) {
        return new ContactModule(module, viewProvider, repositoryProvider, sourceProvider);
    }

    /**
     * The created object passes through Preconditions.checkNotNullFromProvides and is cast back to ChatQueryTask.
     */
    public static ChatQueryTask provideConversationPresenter(
            ChatFactories instance,
            Scheduler viewReference,
            ChatRepository repository,
            ContactBlockPresenter coreInfo) {
        // A null result ends here as a NullPointerException.
        return (ChatQueryTask) Preconditions.checkNotNullFromProvides(
                instance.createConversationPresenter(viewReference, repository, coreInfo));
    }

    @Override
    public ChatQueryTask get() {
        return provideConversationPresenter(
                module,
                (Scheduler) viewProvider.get(),
                (ChatRepository) repositoryProvider.get(),
                (ContactBlockPresenter) sourceProvider.get());
    }
}
