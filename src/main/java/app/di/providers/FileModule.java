/*
 * Provider for ThreadPresenter. get() fetches a Scheduler and a RingtoneRepository from its two
 * Providers, casts them, and has the stored ChatFactories build a new presenter through
 * createThreadPresenter on every call.
 */
package app.di.providers;

import io.reactivex.Scheduler;

import app.messaging.RingtoneRepository;

import dagger.internal.Preconditions;

import threads.ThreadPresenter;

import javax.inject.Provider;

public final class FileModule implements Provider {
    private final ChatFactories module;
    /**
     * Supplies the Scheduler, while sourceProvider supplies the RingtoneRepository; a value of
     * another type fails the cast in get() with ClassCastException.
     */
    private final Provider viewProvider;
    private final Provider sourceProvider;

    public FileModule(
            ChatFactories module,
            Provider viewProvider,
            Provider sourceProvider) {
        this.module = module;
        this.viewProvider = viewProvider;
        this.sourceProvider = sourceProvider;
    }

    public static FileModule create(
            ChatFactories module,
            Provider viewProvider,
            Provider sourceProvider) {
        return new FileModule(module, viewProvider, sourceProvider);
    }

    /**
     * The created object passes through Preconditions.checkNotNullFromProvides and is cast back to ThreadPresenter.
     */
    public static ThreadPresenter provideThreadPresenter(
            ChatFactories instance, Scheduler viewReference, RingtoneRepository app) {
        // Throws NullPointerException when the factory yields null.
        return (ThreadPresenter) Preconditions.checkNotNullFromProvides(instance.createThreadPresenter(viewReference, app));
    }

    @Override
    public ThreadPresenter get() {
        return provideThreadPresenter(
                module, (Scheduler) viewProvider.get(), (RingtoneRepository) sourceProvider.get());
    }
}
