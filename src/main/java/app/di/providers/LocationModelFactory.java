package app.di.providers;

import com.prirara.chat.sms.domain.entities.models.LocationModel;

/**
 * Each get() calls AppModule.provideLocationModel, which builds a new LocationModel with the
 * application context.
 */
public final class LocationModelFactory implements Si.a_2 {
    private final AppModule module;

    public LocationModelFactory(AppModule module) {
        this.module = module;
    }

    public static LocationModelFactory create(AppModule module) {
        return new LocationModelFactory(module);
    }

    public static LocationModel provideLocationModel(AppModule module) {
        return bh.b_2.d(module.provideLocationModel());
    }

    @Override
    public LocationModel get() {
        return provideLocationModel(module);
    }
}
