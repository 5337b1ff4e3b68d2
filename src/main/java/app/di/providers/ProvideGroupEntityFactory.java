package app.di.providers;

import app.messaging.MessageStatusRepository;
import verification.PhoneVerificationController;

/**
 * Supplies a PhoneVerificationController built by BaseViewModelModule.newGroupEntity from a
 * preferences provider and a MessageStatusRepository provider.
 */
public final class ProvideGroupEntityFactory implements Si.a_2 {
    private final BaseViewModelModule module;

    private final Si.a_2 preferencesProvider;

    private final Si.a_2 repositoryProvider;

    public ProvideGroupEntityFactory(BaseViewModelModule module, Si.a_2 preferencesProvider, Si.a_2 repositoryProvider) {
        this.module = module;
        this.preferencesProvider = preferencesProvider;
        this.repositoryProvider = repositoryProvider;
    }

    public static ProvideGroupEntityFactory create(BaseViewModelModule module, Si.a_2 preferencesProvider, Si.a_2 repositoryProvider) {
        return new ProvideGroupEntityFactory(module, preferencesProvider, repositoryProvider);
    }

    public static PhoneVerificationController provideGroupEntity(BaseViewModelModule module, Ch.v_2 preferences, MessageStatusRepository dataStore) {
        return bh.b_2.d(module.newGroupEntity(preferences, dataStore));
    }

    /**
     * Resolves both providers anew on every call and casts them; a provider of another type fails
     * with ClassCastException.
     */
    @Override
    public PhoneVerificationController get() {
        return provideGroupEntity(module, (Ch.v_2) preferencesProvider.get(), (MessageStatusRepository) repositoryProvider.get());
    }
}
