/*
 * Builds a new two-element array each time it is invoked: the registry's log filler followed by
 * the delegate's state filler. ExtraFeatureProvider reaches it through the shared INSTANCE.
 */
package app.di2;

import lambdas.FunctionBase;

import registry.FillerRegistry;

final class ExtraFeatureHolder extends FunctionBase implements functional.ProviderFunction {
    public static final ExtraFeatureHolder INSTANCE = new ExtraFeatureHolder();

    ExtraFeatureHolder() {
        super(0);
    }

    @Override
    public final featurefillers.ExtraFiller[] invoke() {
        return new featurefillers.ExtraFiller[]{FillerRegistry.INSTANCE.logFiller(), delegates.FillerDelegate.INSTANCE.stateFiller()};
    }
}
