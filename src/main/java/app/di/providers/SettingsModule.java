/*
 * Provider for SettingsUseCase. get() draws a Scheduler, a BubbleSettings and a ChatRepository
 * from three Providers, casts each, and builds a new use case through the stored ChatFactories'
 * createSettingsPresenter. The Providers are queried in that order on every call.
 */
package app.di.providers;

import io.reactivex.Scheduler;

import app.messaging.BubbleSettings;

import com.prirara.chat.sms.data.ChatRepository;

import dagger.internal.Preconditions;

import prefs.SettingsUseCase;

import javax.inject.Provider;

public final class SettingsModule implements Provider {
    private final ChatFactories module;
    /**
     * Supplies the Scheduler; sourceProvider supplies the BubbleSettings and repositoryProvider
     * the ChatRepository. The source and repository Providers come after the view Provider in the
     * constructor, matching the factory's parameter order; swapping them makes the casts in get()
     * throw ClassCastException.
     */
    private final Provider viewProvider;
    private final Provider sourceProvider;
    private final Provider repositoryProvider;

    public SettingsModule(
            ChatFactories module,
            Provider viewProvider,
            Provider sourceProvider,
            Provider repositoryProvider) {
        this.module = module;
        this.viewProvider = viewProvider;
        this.sourceProvider = sourceProvider;
        this.repositoryProvider = repositoryProvider;
    }

    public static SettingsModule create(
            ChatFactories module,
            Provider viewProvider,
            Provider sourceProvider,
            Provider repositoryProvider) {
        // Arguments are stored without checks; a null only fails when get() runs.
        return new SettingsModule(module, viewProvider, sourceProvider, repositoryProvider);
    }

    /**
     * The created object passes through Preconditions.checkNotNullFromProvides and is cast back to SettingsUseCase.
     */
    public static SettingsUseCase provideSettingsPresenter(
            ChatFactories instance,
            Scheduler viewReference,
            BubbleSettings storage,
            ChatRepository repository) {
        // Throws NullPointerException when the factory yields null.
        return (SettingsUseCase) Preconditions.checkNotNullFromProvides(instance.createSettingsPresenter(viewReference, storage, repository));
    }

    @Override
    public SettingsUseCase get() {
        return provideSettingsPresenter(
                module,
                (Scheduler) viewProvider.get(),
                (BubbleSettings) sourceProvider.get(),
                (ChatRepository) repositoryProvider.get());
    }
}
