package app.di.providers;

import app.chat.tasks.EmojiSuggestUseCase;
import app.messaging.EmojiPredictor;

/**
 * Builds an EmojiSuggestUseCase through ChatFactories.createProfilePresenter, resolving its two
 * inputs from providers.
 */
public final class ChatUseCaseFactory implements Si.a_2 {
    private final ChatFactories factories;

    private final Si.a_2 appPreferencesProvider;

    private final Si.a_2 emojiPredictorProvider;

    public ChatUseCaseFactory(ChatFactories factories, Si.a_2 appPreferencesProvider, Si.a_2 emojiPredictorProvider) {
        this.factories = factories;
        this.appPreferencesProvider = appPreferencesProvider;
        this.emojiPredictorProvider = emojiPredictorProvider;
    }

    public static ChatUseCaseFactory create(ChatFactories factories, Si.a_2 appPreferencesProvider, Si.a_2 emojiPredictorProvider) {
        return new ChatUseCaseFactory(factories, appPreferencesProvider, emojiPredictorProvider);
    }

    /**
     * Static, so the object can be built without a factory instance.
     */
    public static EmojiSuggestUseCase provideChatUseCase(ChatFactories factories, Ch.v_2 appPreferences, EmojiPredictor emojiPredictor) {
        return bh.b_2.d(factories.createProfilePresenter(appPreferences, emojiPredictor));
    }

    /**
     * Both providers are resolved again on every call; a provider yielding another type fails here
     * with ClassCastException.
     */
    @Override
    public EmojiSuggestUseCase get() {
        return provideChatUseCase(factories, (Ch.v_2) appPreferencesProvider.get(), (EmojiPredictor) emojiPredictorProvider.get());
    }
}
