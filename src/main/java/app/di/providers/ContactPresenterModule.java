package app.di.providers;

import config.AppPreferences;

import app.cache.ThreadsPresenter;

import app.messaging.MessengerRepository;

import inject.internal.b_2;

import Si.a_2;

/**
 * Provider for ThreadsPresenter through createContactPresenter. Each get() returns a new instance.
 */
public final class ContactPresenterModule implements a_2 {
    private final ChatFactories module;
    private final a_2 viewProvider;
    private final a_2 sourceProvider;

    public ContactPresenterModule(
            ChatFactories module,
            a_2 viewProvider,
            a_2 sourceProvider) {
        this.module = module;
        this.viewProvider = viewProvider;
        this.sourceProvider = sourceProvider;
    }

    public static ContactPresenterModule create(
            ChatFactories module,
            a_2 viewProvider,
            a_2 sourceProvider) {
        return new ContactPresenterModule(module, viewProvider, sourceProvider);
    }

    /**
     * The created object passes through b_2.d and is cast back to ThreadsPresenter.
     */
    public static ThreadsPresenter provideContactPresenter(
            ChatFactories instance, AppPreferences viewReference, MessengerRepository app) {
        return (ThreadsPresenter) b_2.d(instance.createContactPresenter(viewReference, app));
    }

    /**
     * Each call reads both providers. sourceProvider must yield a MessengerRepository, or the cast
     * throws.
     */
    @Override
    public ThreadsPresenter get() {
        return provideContactPresenter(
                module, (AppPreferences) viewProvider.get(), (MessengerRepository) sourceProvider.get());
    }
}
