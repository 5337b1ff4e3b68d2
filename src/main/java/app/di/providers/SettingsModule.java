package app.di.providers;

import config.AppPreferences;

import app.messaging.BubbleSettings;

import com.prirara.chat.sms.data.ChatRepository;

import inject.internal.b_2;

import prefs.SettingsUseCase;

import Si.a_2;

/**
 * Provider for SettingsUseCase through createSettingsPresenter. Each get() returns a new instance.
 */
public final class SettingsModule implements a_2 {
    private final ChatFactories module;
    private final a_2 viewProvider;
    private final a_2 sourceProvider;
    private final a_2 repositoryProvider;

    /**
     * The parameter order is view, then source, then repository. Swapping the last two compiles
     * but fails at get().
     */
    public SettingsModule(
            ChatFactories module,
            a_2 viewProvider,
            a_2 sourceProvider,
            a_2 repositoryProvider) {
        this.module = module;
        this.viewProvider = viewProvider;
        this.sourceProvider = sourceProvider;
        this.repositoryProvider = repositoryProvider;
    }

    public static SettingsModule create(
            ChatFactories module,
            a_2 viewProvider,
            a_2 sourceProvider,
            a_2 repositoryProvider) {
        return new SettingsModule(module, viewProvider, sourceProvider, repositoryProvider);
    }

    /**
     * The created object passes through b_2.d and is cast back to SettingsUseCase.
     */
    public static SettingsUseCase provideSettingsPresenter(
            ChatFactories instance,
            AppPreferences viewReference,
            BubbleSettings storage,
            ChatRepository repository) {
        return (SettingsUseCase) b_2.d(instance.createSettingsPresenter(viewReference, storage, repository));
    }

    /**
     * Each call reads all three providers. sourceProvider must yield BubbleSettings and
     * repositoryProvider a ChatRepository.
     */
    @Override
    public SettingsUseCase get() {
        return provideSettingsPresenter(
                module,
                (AppPreferences) viewProvider.get(),
                (BubbleSettings) sourceProvider.get(),
                (ChatRepository) repositoryProvider.get());
    }
}
