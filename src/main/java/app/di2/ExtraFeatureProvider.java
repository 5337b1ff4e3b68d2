/*
 * Exposes the extra filler array through the Provider interface. It keeps the array in a lazy
 * binding created from ExtraFeatureHolder.INSTANCE and casts each read back to ExtraFiller[].
 */
package app.di2;

import lazyinit.ContentBinding;
import lazyinit.LazyFactory;

public final class ExtraFeatureProvider implements Provider {
    private final ContentBinding features = LazyFactory.create(ExtraFeatureHolder.INSTANCE);

    @Override
    public featurefillers.ExtraFiller[] getFillersArray() {
        return getFeatures();
    }

    private final featurefillers.ExtraFiller[] getFeatures() {
        return (featurefillers.ExtraFiller[]) this.features.getValue();
    }
}
