/*
 * Feeds AppModule.newEntity a Scheduler and an SmsRetryManager, each resolved from its own
 * provider whenever get() is called.
 */
package app.di.providers;

import app.messaging.SmsRetryManager;

import display.DisplayHelper;

import javax.inject.Provider;
import dagger.internal.Preconditions;
import io.reactivex.Scheduler;

/**
 * Supplies a DisplayHelper built by AppModule.newEntity from a scheduler provider and an
 * SmsRetryManager provider.
 */
public final class ProvideLocalEntityFactory implements Provider {
    private final AppModule module;

    private final Provider preferencesProvider;

    /**
     * Must yield an SmsRetryManager, since get() casts its result to that type.
     */
    private final Provider tilesProvider;

    public ProvideLocalEntityFactory(AppModule module, Provider preferencesProvider, Provider tilesProvider) {
        this.module = module;
        this.preferencesProvider = preferencesProvider;
        this.tilesProvider = tilesProvider;
    }

    public static ProvideLocalEntityFactory create(AppModule module, Provider preferencesProvider, Provider tilesProvider) {
        return new ProvideLocalEntityFactory(module, preferencesProvider, tilesProvider);
    }

    public static DisplayHelper provideLocalEntity(AppModule module, Scheduler preferences, SmsRetryManager retryManager) {
        // Throws a NullPointerException if newEntity returns null.
        return Preconditions.checkNotNullFromProvides(module.newEntity(preferences, retryManager));
    }

    @Override
    public DisplayHelper get() {
        // Both providers are queried on every call, the scheduler first, and the module builds a
        // new DisplayHelper each time.
        return provideLocalEntity(module, (Scheduler) preferencesProvider.get(), (SmsRetryManager) tilesProvider.get());
    }
}
