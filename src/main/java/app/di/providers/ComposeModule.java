/*
 * Provider for ThreadMessagesQuery. get() reads a Scheduler and a ChatRepository from its two
 * Providers, casts them, and passes them with the stored ChatFactories to createComposePresenter.
 * Nothing is cached, so every get() builds a new query.
 */
package app.di.providers;

import io.reactivex.Scheduler;

import app.chat.tasks.ThreadMessagesQuery;

import com.prirara.chat.sms.data.ChatRepository;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ComposeModule implements Provider {
    private final ChatFactories module;
    /**
     * Supplies the Scheduler, and repositoryProvider supplies the ChatRepository; the casts in
     * get() throw ClassCastException if either yields another type.
     */
    private final Provider viewProvider;
    private final Provider repositoryProvider;

    public ComposeModule(
            ChatFactories module,
            Provider viewProvider,
            Provider repositoryProvider) {
        this.module = module;
        this.viewProvider = viewProvider;
        this.repositoryProvider = repositoryProvider;
    }

    public static ComposeModule create(
            ChatFactories module,
            Provider viewProvider,
            Provider repositoryProvider) {
        return new ComposeModule(module, viewProvider, repositoryProvider);
    }

    /**
     * The created object passes through Preconditions.checkNotNullFromProvides before the cast.
     */
    public static ThreadMessagesQuery provideComposePresenter(
            ChatFactories instance, Scheduler viewReference, ChatRepository repository) {
        // Throws NullPointerException if the factory returns null, so this method never returns
        // null.
        return (ThreadMessagesQuery) Preconditions.checkNotNullFromProvides(instance.createComposePresenter(viewReference, repository));
    }

    @Override
    public ThreadMessagesQuery get() {
        // Java evaluates arguments left to right, so the Scheduler Provider is always queried
        // before the repository Provider.
        return provideComposePresenter(
                module, (Scheduler) viewProvider.get(), (ChatRepository) repositoryProvider.get());
    }
}
