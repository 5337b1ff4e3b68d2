/*
 * Provider for ThreadsPresenter. get() fetches a Scheduler and a MessengerRepository from its two
 * Providers, casts them, and has the stored ChatFactories build a new presenter through
 * createContactPresenter on every call.
 */
package app.di.providers;

import io.reactivex.Scheduler;

import app.cache.ThreadsPresenter;

import app.messaging.MessengerRepository;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ContactPresenterModule implements Provider {
    private final ChatFactories module;
    /**
     * Supplies the Scheduler, while sourceProvider supplies the MessengerRepository; a value of
     * another type fails the cast in get() with ClassCastException.
     */
    private final Provider viewProvider;
    private final Provider sourceProvider;

    public ContactPresenterModule(
            ChatFactories module,
            Provider viewProvider,
            Provider sourceProvider) {
        this.module = module;
        this.viewProvider = viewProvider;
        this.sourceProvider = sourceProvider;
    }

    public static ContactPresenterModule create(
            ChatFactories module,
            Provider viewProvider,
            Provider sourceProvider) {
        return new ContactPresenterModule(module, viewProvider, sourceProvider);
    }

    /**
     * The created object passes through Preconditions.checkNotNullFromProvides and is cast back to ThreadsPresenter.
     */
    public static ThreadsPresenter provideContactPresenter(
            ChatFactories instance, Scheduler viewReference, MessengerRepository app) {
        // Throws NullPointerException when the factory yields null.
        return (ThreadsPresenter) Preconditions.checkNotNullFromProvides(instance.createContactPresenter(viewReference, app));
    }

    @Override
    public ThreadsPresenter get() {
        return provideContactPresenter(
                module, (Scheduler) viewProvider.get(), (MessengerRepository) sourceProvider.get());
    }
}
