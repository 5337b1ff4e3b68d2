/*
 * Supplies the Context stored in an AppModule, exactly as it was passed to the module's
 * constructor.
 */
package app.di.providers;

import android.content.Context;

import javax.inject.Provider;
import dagger.internal.Preconditions;

public final class AppContextFactory implements Provider {
    private final AppModule module;

    public AppContextFactory(AppModule module) {
        this.module = module;
    }

    public static AppContextFactory create(AppModule module) {
        return new AppContextFactory(module);
    }

    /**
     * Throws a NullPointerException when the module was built with a null Context.
     */
    public static Context provideAppContext(AppModule module) {
        return Preconditions.checkNotNullFromProvides(module.getContext());
    }

    @Override
    public Context get() {
        return provideAppContext(module);
    }
}
