/*
 * Provider for BlockPresenter. get() fetches a Scheduler and a ChatRepository from its two
 * Providers, casts them, and has the stored ChatFactories build a new presenter through
 * createBlockPresenter on every call.
 */
package app.di.providers;

import io.reactivex.Scheduler;

import app.block.BlockPresenter;

import com.prirara.chat.sms.data.ChatRepository;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PermissionModule implements Provider {
    private final ChatFactories module;
    /**
     * Supplies the Scheduler, while repositoryProvider supplies the ChatRepository; a value of
     * another type fails the cast in get() with ClassCastException.
     */
    private final Provider viewProvider;
    private final Provider repositoryProvider;

    public PermissionModule(
            ChatFactories module,
            Provider viewProvider,
            Provider repositoryProvider) {
        this.module = module;
        this.viewProvider = viewProvider;
        this.repositoryProvider = repositoryProvider;
    }

    public static PermissionModule create(
            ChatFactories module,
            Provider viewProvider,
            Provider repositoryProvider) {
        return new PermissionModule(module, viewProvider, repositoryProvider);
    }

    /**
     * The created object passes through Preconditions.checkNotNullFromProvides and is cast back to BlockPresenter.
     */
    public static BlockPresenter provideBlockPresenter(
            ChatFactories instance, Scheduler viewReference, ChatRepository repository) {
        // Throws NullPointerException when the factory yields null.
        return (BlockPresenter) Preconditions.checkNotNullFromProvides(instance.createBlockPresenter(viewReference, repository));
    }

    @Override
    public BlockPresenter get() {
        return provideBlockPresenter(
                module, (Scheduler) viewProvider.get(), (ChatRepository) repositoryProvider.get());
    }
}
