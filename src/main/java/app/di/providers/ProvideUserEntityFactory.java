/*
 * Supplies an EmojiSuggestUseCase built by BaseViewModelModule.newUserEntity from a Scheduler and
 * an EmojiPredictor taken from providers.
 */
package app.di.providers;

import app.chat.tasks.EmojiSuggestUseCase;
import app.messaging.EmojiPredictor;

import javax.inject.Provider;
import dagger.internal.Preconditions;
import io.reactivex.Scheduler;

public final class ProvideUserEntityFactory implements Provider {
    private final BaseViewModelModule module;

    private final Provider preferencesProvider;

    private final Provider predictorProvider;

    public ProvideUserEntityFactory(BaseViewModelModule module, Provider preferencesProvider, Provider predictorProvider) {
        this.module = module;
        this.preferencesProvider = preferencesProvider;
        this.predictorProvider = predictorProvider;
    }

    public static ProvideUserEntityFactory create(BaseViewModelModule module, Provider preferencesProvider, Provider predictorProvider) {
        return new ProvideUserEntityFactory(module, preferencesProvider, predictorProvider);
    }

    public static EmojiSuggestUseCase provideUserEntity(BaseViewModelModule module, Scheduler preferences, EmojiPredictor emojiPredictor) {
        // Throws a NullPointerException if newUserEntity returns null.
        return Preconditions.checkNotNullFromProvides(module.newUserEntity(preferences, emojiPredictor));
    }

    @Override
    public EmojiSuggestUseCase get() {
        // Every call resolves both providers and builds a new use case; ChatUseCaseFactory
        // produces the same type through ChatFactories instead of this module.
        return provideUserEntity(module, (Scheduler) preferencesProvider.get(), (EmojiPredictor) predictorProvider.get());
    }
}
