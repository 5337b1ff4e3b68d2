/*
 * Supplies the Activity held by an ActivityModule, and throws a NullPointerException instead of
 * returning null.
 */
package app.di.providers;

import android.app.Activity;

import javax.inject.Provider;
import dagger.internal.Preconditions;

public final class ActivityProvider implements Provider {
    private final ActivityModule module;

    public ActivityProvider(ActivityModule module) {
        this.module = module;
    }

    public static Activity provideActivity(ActivityModule module) {
        return Preconditions.checkNotNullFromProvides(module.getActivity());
    }

    public static ActivityProvider create(ActivityModule module) {
        return new ActivityProvider(module);
    }

    @Override
    public Activity get() {
        // Reads the module again on each call, so it returns the Activity the module was built
        // with.
        return provideActivity(module);
    }
}
