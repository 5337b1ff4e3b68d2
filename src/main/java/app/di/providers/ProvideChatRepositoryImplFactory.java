/*
 * Supplies a BlockPresenter built by BaseViewModelModule.newChatRepositoryImpl from a Scheduler
 * and a ChatRepository, both taken from providers.
 */
package app.di.providers;

import app.block.BlockPresenter;
import com.prirara.chat.sms.data.ChatRepository;

import javax.inject.Provider;
import dagger.internal.Preconditions;
import io.reactivex.Scheduler;

public final class ProvideChatRepositoryImplFactory implements Provider {
    private final BaseViewModelModule module;

    private final Provider preferencesProvider;

    private final Provider repositoryProvider;

    public ProvideChatRepositoryImplFactory(BaseViewModelModule module, Provider preferencesProvider, Provider repositoryProvider) {
        this.module = module;
        this.preferencesProvider = preferencesProvider;
        this.repositoryProvider = repositoryProvider;
    }

    public static ProvideChatRepositoryImplFactory create(BaseViewModelModule module, Provider preferencesProvider, Provider repositoryProvider) {
        return new ProvideChatRepositoryImplFactory(module, preferencesProvider, repositoryProvider);
    }

    public static BlockPresenter provideChatRepositoryImpl(BaseViewModelModule module, Scheduler preferences, ChatRepository chatRepository) {
        // Returns the module's result only if it is non-null; otherwise it throws a
        // NullPointerException.
        return Preconditions.checkNotNullFromProvides(module.newChatRepositoryImpl(preferences, chatRepository));
    }

    @Override
    public BlockPresenter get() {
        // The scheduler provider is read before the repository provider, both on every call; the
        // raw Provider results are cast, so mis-wiring compiles but fails here with a
        // ClassCastException.
        return provideChatRepositoryImpl(module, (Scheduler) preferencesProvider.get(), (ChatRepository) repositoryProvider.get());
    }
}
