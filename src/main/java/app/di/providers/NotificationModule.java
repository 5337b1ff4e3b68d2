package app.di.providers;

import config.AppPreferences;

import app.chat.loader.ThreadPreferenceLoader;

import app.messaging.ChatThemeStore;

import inject.internal.b_2;

import Si.a_2;

/**
 * Provider for ThreadPreferenceLoader through createNotificationPresenter. Each get() returns a
 * new instance.
 */
public final class NotificationModule implements a_2 {
    private final ChatFactories module;
    private final a_2 viewProvider;
    private final a_2 sourceProvider;

    public NotificationModule(
            ChatFactories module,
            a_2 viewProvider,
            a_2 sourceProvider) {
        this.module = module;
        this.viewProvider = viewProvider;
        this.sourceProvider = sourceProvider;
    }

    public static NotificationModule create(
            ChatFactories module,
            a_2 viewProvider,
            a_2 sourceProvider) {
        return new NotificationModule(module, viewProvider, sourceProvider);
    }

    /**
     * The created object passes through b_2.d and is cast back to ThreadPreferenceLoader.
     */
    public static ThreadPreferenceLoader provideNotificationPresenter(
            ChatFactories instance, AppPreferences viewReference, ChatThemeStore app) {
        return (ThreadPreferenceLoader) b_2.d(instance.createNotificationPresenter(viewReference, app));
    }

    /**
     * Each call reads both providers. sourceProvider must yield a ChatThemeStore, or the cast
     * throws.
     */
    @Override
    public ThreadPreferenceLoader get() {
        return provideNotificationPresenter(
                module, (AppPreferences) viewProvider.get(), (ChatThemeStore) sourceProvider.get());
    }
}
