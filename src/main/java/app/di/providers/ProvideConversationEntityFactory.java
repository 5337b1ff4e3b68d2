package app.di.providers;

import app.messaging.SendMessageRepository;
import app.messaging2.SendMessageTask;

/**
 * Supplies a SendMessageTask built by BaseViewModelModule.newConversationEntity from a preferences
 * provider and a SendMessageRepository provider.
 */
public final class ProvideConversationEntityFactory implements Si.a_2 {
    private final BaseViewModelModule module;

    private final Si.a_2 preferencesProvider;

    private final Si.a_2 repositoryProvider;

    public ProvideConversationEntityFactory(BaseViewModelModule module, Si.a_2 preferencesProvider, Si.a_2 repositoryProvider) {
        this.module = module;
        this.preferencesProvider = preferencesProvider;
        this.repositoryProvider = repositoryProvider;
    }

    public static ProvideConversationEntityFactory create(BaseViewModelModule module, Si.a_2 preferencesProvider, Si.a_2 repositoryProvider) {
        return new ProvideConversationEntityFactory(module, preferencesProvider, repositoryProvider);
    }

    public static SendMessageTask provideConversationEntity(BaseViewModelModule module, Ch.v_2 preferences, SendMessageRepository sendMessageRepository) {
        return bh.b_2.d(module.newConversationEntity(preferences, sendMessageRepository));
    }

    /**
     * Each call fetches both values again, casts them in parameter order, and fails with
     * ClassCastException if a provider is miswired.
     */
    @Override
    public SendMessageTask get() {
        return provideConversationEntity(module, (Ch.v_2) preferencesProvider.get(), (SendMessageRepository) repositoryProvider.get());
    }
}
