/*
 * Provider for ThreadPreferenceLoader. get() fetches a Scheduler and a ChatThemeStore from its two
 * Providers, casts them, and has the stored ChatFactories build a new loader through
 * createNotificationPresenter on every call.
 */
package app.di.providers;

import io.reactivex.Scheduler;

import app.chat.loader.ThreadPreferenceLoader;

import app.messaging.ChatThemeStore;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NotificationModule implements Provider {
    private final ChatFactories module;
    /**
     * Supplies the Scheduler, while sourceProvider supplies the ChatThemeStore; a value of another
     * type fails the cast in get() with ClassCastException.
     */
    private final Provider viewProvider;
    private final Provider sourceProvider;

    public NotificationModule(
            ChatFactories module,
            Provider viewProvider,
            Provider sourceProvider) {
        this.module = module;
        this.viewProvider = viewProvider;
        this.sourceProvider = sourceProvider;
    }

    public static NotificationModule create(
            ChatFactories module,
            Provider viewProvider,
            Provider sourceProvider) {
        return new NotificationModule(module, viewProvider, sourceProvider);
    }

    /**
     * The created object passes through Preconditions.checkNotNullFromProvides and is cast back to ThreadPreferenceLoader.
     */
    public static ThreadPreferenceLoader provideNotificationPresenter(
            ChatFactories instance, Scheduler viewReference, ChatThemeStore app) {
        // Throws NullPointerException when the factory yields null.
        return (ThreadPreferenceLoader) Preconditions.checkNotNullFromProvides(instance.createNotificationPresenter(viewReference, app));
    }

    @Override
    public ThreadPreferenceLoader get() {
        return provideNotificationPresenter(
                module, (Scheduler) viewProvider.get(), (ChatThemeStore) sourceProvider.get());
    }
}
