/*
 * Provider for SavedMessageQuery. get() fetches a Scheduler and an IntentMessageProcessor from its
 * two Providers, casts them, and has the stored ChatFactories build a new query through
 * createSearchPresenter on every call.
 */
package app.di.providers;

import io.reactivex.Scheduler;

import app.chat.tasks.SavedMessageQuery;

import app.messaging.IntentMessageProcessor;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MediaModule implements Provider {
    private final ChatFactories module;
    /**
     * Supplies the Scheduler, while sourceProvider supplies the IntentMessageProcessor; a value of
     * another type fails the cast in get() with ClassCastException.
     */
    private final Provider viewProvider;
    private final Provider sourceProvider;

    public MediaModule(
            ChatFactories module,
            Provider viewProvider,
            Provider sourceProvider) {
        this.module = module;
        this.viewProvider = viewProvider;
        this.sourceProvider = sourceProvider;
    }

    public static MediaModule create(
            ChatFactories module,
            Provider viewProvider,
            Provider sourceProvider) {
        return new MediaModule(module, viewProvider, sourceProvider);
    }

    /**
     * The created object passes through Preconditions.checkNotNullFromProvides and is cast back to SavedMessageQuery.
     */
    public static SavedMessageQuery provideSearchPresenter(
            ChatFactories instance, Scheduler viewReference, IntentMessageProcessor chatFeatures) {
        // Throws NullPointerException when the factory yields null.
        return (SavedMessageQuery) Preconditions.checkNotNullFromProvides(instance.createSearchPresenter(viewReference, chatFeatures));
    }

    @Override
    public SavedMessageQuery get() {
        return provideSearchPresenter(
                module, (Scheduler) viewProvider.get(), (IntentMessageProcessor) sourceProvider.get());
    }
}
