package app.di.providers;

import config.AppPreferences;

import app.chat.tasks.SavedMessageQuery;

import app.messaging.IntentMessageProcessor;

import inject.internal.b_2;

import Si.a_2;

/**
 * Provider for SavedMessageQuery through createSearchPresenter. Each get() builds a new instance.
 */
public final class MediaModule implements a_2 {
    private final ChatFactories module;
    private final a_2 viewProvider;
    private final a_2 sourceProvider;

    public MediaModule(
            ChatFactories module,
            a_2 viewProvider,
            a_2 sourceProvider) {
        this.module = module;
        this.viewProvider = viewProvider;
        this.sourceProvider = sourceProvider;
    }

    public static MediaModule create(
            ChatFactories module,
            a_2 viewProvider,
            a_2 sourceProvider) {
        return new MediaModule(module, viewProvider, sourceProvider);
    }

    /**
     * The created object passes through b_2.d and is cast back to SavedMessageQuery.
     */
    public static SavedMessageQuery provideSearchPresenter(
            ChatFactories instance, AppPreferences viewReference, IntentMessageProcessor chatFeatures) {
        return (SavedMessageQuery) b_2.d(instance.createSearchPresenter(viewReference, chatFeatures));
    }

    /**
     * Each call reads both providers. sourceProvider must yield an IntentMessageProcessor, or the
     * cast throws.
     */
    @Override
    public SavedMessageQuery get() {
        return provideSearchPresenter(
                module, (AppPreferences) viewProvider.get(), (IntentMessageProcessor) sourceProvider.get());
    }
}
