/*
 * Supplies a LocationModel that AppModule builds from the application context.
 */
package app.di.providers;

import com.prirara.chat.sms.domain.entities.models.LocationModel;

import javax.inject.Provider;
import dagger.internal.Preconditions;

public final class LocationModelFactory implements Provider {
    private final AppModule module;

    public LocationModelFactory(AppModule module) {
        this.module = module;
    }

    public static LocationModelFactory create(AppModule module) {
        return new LocationModelFactory(module);
    }

    public static LocationModel provideLocationModel(AppModule module) {
        // Throws a NullPointerException if the module returns null.
        return Preconditions.checkNotNullFromProvides(module.provideLocationModel());
    }

    @Override
    public LocationModel get() {
        // Builds a new LocationModel on each call, since the module method uses new and this class
        // caches nothing.
        return provideLocationModel(module);
    }
}
