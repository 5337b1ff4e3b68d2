package app.di.providers;

import app.chat.tasks.EmojiSuggestUseCase;
import app.messaging.EmojiPredictor;

/**
 * Supplies an EmojiSuggestUseCase built by BaseViewModelModule.newUserEntity from a preferences
 * provider and an EmojiPredictor provider.
 */
public final class ProvideUserEntityFactory implements Si.a_2 {
    private final BaseViewModelModule module;

    private final Si.a_2 preferencesProvider;

    private final Si.a_2 predictorProvider;

    public ProvideUserEntityFactory(BaseViewModelModule module, Si.a_2 preferencesProvider, Si.a_2 predictorProvider) {
        this.module = module;
        this.preferencesProvider = preferencesProvider;
        this.predictorProvider = predictorProvider;
    }

    public static ProvideUserEntityFactory create(BaseViewModelModule module, Si.a_2 preferencesProvider, Si.a_2 predictorProvider) {
        return new ProvideUserEntityFactory(module, preferencesProvider, predictorProvider);
    }

    public static EmojiSuggestUseCase provideUserEntity(BaseViewModelModule module, Ch.v_2 preferences, EmojiPredictor emojiPredictor) {
        return bh.b_2.d(module.newUserEntity(preferences, emojiPredictor));
    }

    /**
     * Both providers are read on every call and cast; a provider of the wrong type throws
     * ClassCastException.
     */
    @Override
    public EmojiSuggestUseCase get() {
        return provideUserEntity(module, (Ch.v_2) preferencesProvider.get(), (EmojiPredictor) predictorProvider.get());
    }
}
