/*
 * Supplies a SavedMessageQuery built by BaseViewModelModule.newSettingsEntity from a Scheduler and
 * an IntentMessageProcessor taken from providers.
 */
package app.di.providers;

import app.chat.tasks.SavedMessageQuery;
import app.messaging.IntentMessageProcessor;

import javax.inject.Provider;
import dagger.internal.Preconditions;
import io.reactivex.Scheduler;

public final class ProvideSettingsEntityFactory implements Provider {
    private final BaseViewModelModule module;

    private final Provider preferencesProvider;

    private final Provider processorProvider;

    public ProvideSettingsEntityFactory(BaseViewModelModule module, Provider preferencesProvider, Provider processorProvider) {
        this.module = module;
        this.preferencesProvider = preferencesProvider;
        this.processorProvider = processorProvider;
    }

    public static ProvideSettingsEntityFactory create(BaseViewModelModule module, Provider preferencesProvider, Provider processorProvider) {
        return new ProvideSettingsEntityFactory(module, preferencesProvider, processorProvider);
    }

    public static SavedMessageQuery provideSettingsEntity(BaseViewModelModule module, Scheduler preferences, IntentMessageProcessor processor) {
        // Throws a NullPointerException if newSettingsEntity returns null.
        return Preconditions.checkNotNullFromProvides(module.newSettingsEntity(preferences, processor));
    }

    @Override
    public SavedMessageQuery get() {
        // Resolves the scheduler and then the processor on every call, and returns a new query
        // each time; a provider bound to another type fails here with a ClassCastException.
        return provideSettingsEntity(module, (Scheduler) preferencesProvider.get(), (IntentMessageProcessor) processorProvider.get());
    }
}
