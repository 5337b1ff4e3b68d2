package app.di.providers;

import app.block.BlockPresenter;
import com.prirara.chat.sms.data.ChatRepository;

/**
 * Supplies a BlockPresenter built by BaseViewModelModule.newChatRepositoryImpl from a preferences
 * provider and a ChatRepository provider.
 */
public final class ProvideChatRepositoryImplFactory implements Si.a_2 {
    private final BaseViewModelModule module;

    private final Si.a_2 preferencesProvider;

    private final Si.a_2 repositoryProvider;

    public ProvideChatRepositoryImplFactory(BaseViewModelModule module, Si.a_2 preferencesProvider, Si.a_2 repositoryProvider) {
        this.module = module;
        this.preferencesProvider = preferencesProvider;
        this.repositoryProvider = repositoryProvider;
    }

    public static ProvideChatRepositoryImplFactory create(BaseViewModelModule module, Si.a_2 preferencesProvider, Si.a_2 repositoryProvider) {
        return new ProvideChatRepositoryImplFactory(module, preferencesProvider, repositoryProvider);
    }

    public static BlockPresenter provideChatRepositoryImpl(BaseViewModelModule module, Ch.v_2 preferences, ChatRepository chatRepository) {
        return bh.b_2.d(module.newChatRepositoryImpl(preferences, chatRepository));
    }

    /**
     * Both providers are resolved anew on every call and cast; a provider of another type throws
     * ClassCastException.
     */
    @Override
    public BlockPresenter get() {
        return provideChatRepositoryImpl(module, (Ch.v_2) preferencesProvider.get(), (ChatRepository) repositoryProvider.get());
    }
}
