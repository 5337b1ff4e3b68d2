package app.di.providers;

import app.messaging.MessageStatusRepository;
import verification.VerifyCodeController;

/**
 * Supplies a VerifyCodeController built by BaseViewModelModule.newContactEntity from a preferences
 * provider and a MessageStatusRepository provider.
 */
public final class ProvideContactEntityFactory implements Si.a_2 {
    private final BaseViewModelModule module;

    private final Si.a_2 preferencesProvider;

    private final Si.a_2 repositoryProvider;

    public ProvideContactEntityFactory(BaseViewModelModule module, Si.a_2 preferencesProvider, Si.a_2 repositoryProvider) {
        this.module = module;
        this.preferencesProvider = preferencesProvider;
        this.repositoryProvider = repositoryProvider;
    }

    public static ProvideContactEntityFactory create(BaseViewModelModule module, Si.a_2 preferencesProvider, Si.a_2 repositoryProvider) {
        return new ProvideContactEntityFactory(module, preferencesProvider, repositoryProvider);
    }

    public static VerifyCodeController provideContactEntity(BaseViewModelModule module, Ch.v_2 preferences, MessageStatusRepository dataStore) {
        return bh.b_2.d(module.newContactEntity(preferences, dataStore));
    }

    /**
     * Pulls both dependencies again on every call and casts them; a miswired provider throws
     * ClassCastException here.
     */
    @Override
    public VerifyCodeController get() {
        return provideContactEntity(module, (Ch.v_2) preferencesProvider.get(), (MessageStatusRepository) repositoryProvider.get());
    }
}
