package app.di.providers;

import config.AppPreferences;

import app.messaging.RingtoneRepository;

import inject.internal.b_2;

import threads.ThreadPresenter;

import Si.a_2;

/**
 * Provider for ThreadPresenter through createThreadPresenter. Each get() returns a new instance.
 */
public final class FileModule implements a_2 {
    private final ChatFactories module;
    private final a_2 viewProvider;
    private final a_2 sourceProvider;

    public FileModule(
            ChatFactories module,
            a_2 viewProvider,
            a_2 sourceProvider) {
        this.module = module;
        this.viewProvider = viewProvider;
        this.sourceProvider = sourceProvider;
    }

    public static FileModule create(
            ChatFactories module,
            a_2 viewProvider,
            a_2 sourceProvider) {
        return new FileModule(module, viewProvider, sourceProvider);
    }

    /**
     * The created object passes through b_2.d and is cast back to ThreadPresenter.
     */
    public static ThreadPresenter provideThreadPresenter(
            ChatFactories instance, AppPreferences viewReference, RingtoneRepository app) {
        return (ThreadPresenter) b_2.d(instance.createThreadPresenter(viewReference, app));
    }

    /**
     * Each call reads both providers. sourceProvider must yield a RingtoneRepository, or the cast
     * throws.
     */
    @Override
    public ThreadPresenter get() {
        return provideThreadPresenter(
                module, (AppPreferences) viewProvider.get(), (RingtoneRepository) sourceProvider.get());
    }
}
