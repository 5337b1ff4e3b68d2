/*
 * Supplies a SendMessageTask built by BaseViewModelModule.newConversationEntity from a Scheduler
 * and a SendMessageRepository taken from providers.
 */
package app.di.providers;

import app.messaging.SendMessageRepository;
import app.messaging2.SendMessageTask;

import javax.inject.Provider;
import dagger.internal.Preconditions;
import io.reactivex.Scheduler;

public final class ProvideConversationEntityFactory implements Provider {
    private final BaseViewModelModule module;

    private final Provider preferencesProvider;

    private final Provider repositoryProvider;

    public ProvideConversationEntityFactory(BaseViewModelModule module, Provider preferencesProvider, Provider repositoryProvider) {
        this.module = module;
        this.preferencesProvider = preferencesProvider;
        this.repositoryProvider = repositoryProvider;
    }

    public static ProvideConversationEntityFactory create(BaseViewModelModule module, Provider preferencesProvider, Provider repositoryProvider) {
        return new ProvideConversationEntityFactory(module, preferencesProvider, repositoryProvider);
    }

    public static SendMessageTask provideConversationEntity(BaseViewModelModule module, Scheduler preferences, SendMessageRepository sendMessageRepository) {
        // Throws a NullPointerException if newConversationEntity returns null.
        return Preconditions.checkNotNullFromProvides(module.newConversationEntity(preferences, sendMessageRepository));
    }

    @Override
    public SendMessageTask get() {
        // Resolves the scheduler and then the repository on every call, and hands back a new task
        // each time; a provider that yields the wrong type fails with a ClassCastException at the
        // cast.
        return provideConversationEntity(module, (Scheduler) preferencesProvider.get(), (SendMessageRepository) repositoryProvider.get());
    }
}
