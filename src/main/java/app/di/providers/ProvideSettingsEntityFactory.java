package app.di.providers;

import app.chat.tasks.SavedMessageQuery;
import app.messaging.IntentMessageProcessor;

/**
 * Supplies a SavedMessageQuery built by BaseViewModelModule.newSettingsEntity from a preferences
 * provider and an IntentMessageProcessor provider.
 */
public final class ProvideSettingsEntityFactory implements Si.a_2 {
    private final BaseViewModelModule module;

    private final Si.a_2 preferencesProvider;

    private final Si.a_2 processorProvider;

    public ProvideSettingsEntityFactory(BaseViewModelModule module, Si.a_2 preferencesProvider, Si.a_2 processorProvider) {
        this.module = module;
        this.preferencesProvider = preferencesProvider;
        this.processorProvider = processorProvider;
    }

    public static ProvideSettingsEntityFactory create(BaseViewModelModule module, Si.a_2 preferencesProvider, Si.a_2 processorProvider) {
        return new ProvideSettingsEntityFactory(module, preferencesProvider, processorProvider);
    }

    public static SavedMessageQuery provideSettingsEntity(BaseViewModelModule module, Ch.v_2 preferences, IntentMessageProcessor processor) {
        return bh.b_2.d(module.newSettingsEntity(preferences, processor));
    }

    /**
     * Each call pulls both values again and casts them in parameter order; a provider of the wrong
     * type throws ClassCastException.
     */
    @Override
    public SavedMessageQuery get() {
        return provideSettingsEntity(module, (Ch.v_2) preferencesProvider.get(), (IntentMessageProcessor) processorProvider.get());
    }
}
