/*
 * Same lazy-binding shape as ExtraFeatureProvider, but bound to UiTraceFillerHolder.INSTANCE and
 * returning a FeatureFiller array; ServiceLocator.createMemoryCollector returns this type.
 */
package app.di2;

import lazyinit.ContentBinding;
import lazyinit.LazyFactory;

public final class UiTraceFillerProvider implements Provider {
    private final ContentBinding fillers = LazyFactory.create(UiTraceFillerHolder.INSTANCE);

    @Override
    public featurefillers.FeatureFiller[] getFillersArray() {
        return getFillers();
    }

    private final featurefillers.FeatureFiller[] getFillers() {
        return (featurefillers.FeatureFiller[]) this.fillers.getValue();
    }
}
