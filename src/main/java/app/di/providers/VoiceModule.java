/*
 * Provider for EmojiTextQuery. get() fetches a Scheduler and a FastAnswerRepository from its two
 * Providers, casts them, and has the stored ChatFactories build a new query through
 * createDraftPresenter on every call.
 */
package app.di.providers;

import io.reactivex.Scheduler;

import app.chat.tasks.EmojiTextQuery;

import app.messaging.FastAnswerRepository;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class VoiceModule implements Provider {
    private final ChatFactories module;
    /**
     * Supplies the Scheduler, while sourceProvider supplies the FastAnswerRepository; a value of
     * another type fails the cast in get() with ClassCastException.
     */
    private final Provider viewProvider;
    private final Provider sourceProvider;

    public VoiceModule(
            ChatFactories module,
            Provider viewProvider,
            Provider sourceProvider) {
        this.module = module;
        this.viewProvider = viewProvider;
        this.sourceProvider = sourceProvider;
    }

    public static VoiceModule create(
            ChatFactories module,
            Provider viewProvider,
            Provider sourceProvider) {
        return new VoiceModule(module, viewProvider, sourceProvider);
    }

    /**
     * The created object passes through Preconditions.checkNotNullFromProvides and is cast back to EmojiTextQuery.
     */
    public static EmojiTextQuery provideDraftPresenter(
            ChatFactories instance,
            Scheduler viewReference,
            FastAnswerRepository fastAnswerRepository) {
        // Throws NullPointerException when the factory yields null.
        return (EmojiTextQuery) Preconditions.checkNotNullFromProvides(
                instance.createDraftPresenter(viewReference, fastAnswerRepository));
    }

    @Override
    public EmojiTextQuery get() {
        return provideDraftPresenter(
                module, (Scheduler) viewProvider.get(), (FastAnswerRepository) sourceProvider.get());
    }
}
