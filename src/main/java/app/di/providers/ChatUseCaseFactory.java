/*
 * Supplies an EmojiSuggestUseCase by calling ChatFactories.createProfilePresenter with a Scheduler
 * and an EmojiPredictor taken from two providers.
 */
package app.di.providers;

import app.chat.tasks.EmojiSuggestUseCase;
import app.messaging.EmojiPredictor;

import javax.inject.Provider;
import dagger.internal.Preconditions;
import io.reactivex.Scheduler;

public final class ChatUseCaseFactory implements Provider {
    private final ChatFactories factories;

    private final Provider appPreferencesProvider;

    private final Provider emojiPredictorProvider;

    public ChatUseCaseFactory(ChatFactories factories, Provider appPreferencesProvider, Provider emojiPredictorProvider) {
        this.factories = factories;
        this.appPreferencesProvider = appPreferencesProvider;
        this.emojiPredictorProvider = emojiPredictorProvider;
    }

    public static ChatUseCaseFactory create(ChatFactories factories, Provider appPreferencesProvider, Provider emojiPredictorProvider) {
        return new ChatUseCaseFactory(factories, appPreferencesProvider, emojiPredictorProvider);
    }

    public static EmojiSuggestUseCase provideChatUseCase(ChatFactories factories, Scheduler appPreferences, EmojiPredictor emojiPredictor) {
        // Throws a NullPointerException if createProfilePresenter returns null; otherwise it
        // returns that result unchanged.
        return Preconditions.checkNotNullFromProvides(factories.createProfilePresenter(appPreferences, emojiPredictor));
    }

    @Override
    public EmojiSuggestUseCase get() {
        // Both providers are queried again on every call, and their results are cast from the raw
        // Provider type, so wiring them the other way round compiles but throws a
        // ClassCastException on first use.
        return provideChatUseCase(factories, (Scheduler) appPreferencesProvider.get(), (EmojiPredictor) emojiPredictorProvider.get());
    }
}
