package app.di.providers;

import app.messaging.InsertMessageRepository;
import app.messaging2.MessageQueryTask;

/**
 * Supplies a MessageQueryTask built by BaseViewModelModule.newMessageEntity from a preferences
 * provider and an InsertMessageRepository provider.
 */
public final class ProvideMessageEntityFactory implements Si.a_2 {
    private final BaseViewModelModule module;

    private final Si.a_2 preferencesProvider;

    private final Si.a_2 repositoryProvider;

    public ProvideMessageEntityFactory(BaseViewModelModule module, Si.a_2 preferencesProvider, Si.a_2 repositoryProvider) {
        this.module = module;
        this.preferencesProvider = preferencesProvider;
        this.repositoryProvider = repositoryProvider;
    }

    public static ProvideMessageEntityFactory create(BaseViewModelModule module, Si.a_2 preferencesProvider, Si.a_2 repositoryProvider) {
        return new ProvideMessageEntityFactory(module, preferencesProvider, repositoryProvider);
    }

    public static MessageQueryTask provideMessageEntity(BaseViewModelModule module, Ch.v_2 preferences, InsertMessageRepository dataStore) {
        return bh.b_2.d(module.newMessageEntity(preferences, dataStore));
    }

    /**
     * Resolves both providers on every call and casts them; a wrongly wired provider fails here
     * with ClassCastException.
     */
    @Override
    public MessageQueryTask get() {
        return provideMessageEntity(module, (Ch.v_2) preferencesProvider.get(), (InsertMessageRepository) repositoryProvider.get());
    }
}
