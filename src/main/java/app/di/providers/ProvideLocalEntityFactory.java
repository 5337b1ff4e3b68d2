package app.di.providers;

import app.local.LocalEntity;
import app.chat.tasks.MessageTilesUseCase;

/**
 * Supplies a LocalEntity built by AppModule.newEntity from a preferences provider and a
 * MessageTilesUseCase provider.
 */
public final class ProvideLocalEntityFactory implements Si.a_2 {
    private final AppModule module;

    private final Si.a_2 preferencesProvider;

    private final Si.a_2 tilesProvider;

    public ProvideLocalEntityFactory(AppModule module, Si.a_2 preferencesProvider, Si.a_2 tilesProvider) {
        this.module = module;
        this.preferencesProvider = preferencesProvider;
        this.tilesProvider = tilesProvider;
    }

    public static ProvideLocalEntityFactory create(AppModule module, Si.a_2 preferencesProvider, Si.a_2 tilesProvider) {
        return new ProvideLocalEntityFactory(module, preferencesProvider, tilesProvider);
    }

    public static LocalEntity provideLocalEntity(AppModule module, Ch.v_2 preferences, MessageTilesUseCase messageTilesUseCase) {
        return bh.b_2.d(module.newEntity(preferences, messageTilesUseCase));
    }

    /**
     * Both providers are resolved on each call and cast in parameter order; a wrong type throws
     * ClassCastException.
     */
    @Override
    public LocalEntity get() {
        return provideLocalEntity(module, (Ch.v_2) preferencesProvider.get(), (MessageTilesUseCase) tilesProvider.get());
    }
}
