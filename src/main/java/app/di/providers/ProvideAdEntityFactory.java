package app.di.providers;

import app.chat.tasks.EmojiTextQuery;
import app.messaging.FastAnswerRepository;

/**
 * Supplies an EmojiTextQuery built by BaseViewModelModule.newAdEntity from a preferences provider
 * and a FastAnswerRepository provider.
 */
public final class ProvideAdEntityFactory implements Si.a_2 {
    private final BaseViewModelModule module;

    private final Si.a_2 preferencesProvider;

    private final Si.a_2 repositoryProvider;

    public ProvideAdEntityFactory(BaseViewModelModule module, Si.a_2 preferencesProvider, Si.a_2 repositoryProvider) {
        this.module = module;
        this.preferencesProvider = preferencesProvider;
        this.repositoryProvider = repositoryProvider;
    }

    public static ProvideAdEntityFactory create(BaseViewModelModule module, Si.a_2 preferencesProvider, Si.a_2 repositoryProvider) {
        return new ProvideAdEntityFactory(module, preferencesProvider, repositoryProvider);
    }

    public static EmojiTextQuery provideAdEntity(BaseViewModelModule module, Ch.v_2 preferences, FastAnswerRepository repository) {
        return bh.b_2.d(module.newAdEntity(preferences, repository));
    }

    /**
     * Both dependencies are fetched anew on each call and cast; a mismatched provider throws
     * ClassCastException.
     */
    @Override
    public EmojiTextQuery get() {
        return provideAdEntity(module, (Ch.v_2) preferencesProvider.get(), (FastAnswerRepository) repositoryProvider.get());
    }
}
