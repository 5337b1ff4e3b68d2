package app.di.providers;

import config.AppPreferences;

import app.chat.tasks.EmojiTextQuery;

import app.messaging.FastAnswerRepository;

import inject.internal.b_2;

import Si.a_2;

/**
 * Provider for EmojiTextQuery through createDraftPresenter. Each get() returns a new instance.
 */
public final class VoiceModule implements a_2 {
    private final ChatFactories module;
    private final a_2 viewProvider;
    private final a_2 sourceProvider;

    public VoiceModule(
            ChatFactories module,
            a_2 viewProvider,
            a_2 sourceProvider) {
        this.module = module;
        this.viewProvider = viewProvider;
        this.sourceProvider = sourceProvider;
    }

    public static VoiceModule create(
            ChatFactories module,
            a_2 viewProvider,
            a_2 sourceProvider) {
        return new VoiceModule(module, viewProvider, sourceProvider);
    }

    /**
     * The created object passes through b_2.d and is cast back to EmojiTextQuery.
     */
    public static EmojiTextQuery provideDraftPresenter(
            ChatFactories instance,
            AppPreferences viewReference,
            FastAnswerRepository fastAnswerRepository) {
        return (EmojiTextQuery) b_2.d(
                instance.createDraftPresenter(viewReference, fastAnswerRepository));
    }

    /**
     * Each call pulls from both providers. sourceProvider must yield a FastAnswerRepository, or
     * the cast throws.
     */
    @Override
    public EmojiTextQuery get() {
        return provideDraftPresenter(
                module, (AppPreferences) viewProvider.get(), (FastAnswerRepository) sourceProvider.get());
    }
}
