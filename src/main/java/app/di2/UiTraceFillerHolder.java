/*
 * Builds a new UI trace filler array: first the session feature filler from ServiceLocator, which
 * wraps the traces store, then the registry's trace filler and the delegate's session filler. The
 * first element is null-checked before the array is built.
 */
package app.di2;

import lambdas.FunctionBase;
import lambdas.NullChecks;

import registry.FillerRegistry;

final class UiTraceFillerHolder extends FunctionBase implements functional.ProviderFunction {
    public static final UiTraceFillerHolder INSTANCE = new UiTraceFillerHolder();

    UiTraceFillerHolder() {
        super(0);
    }

    @Override
    public final featurefillers.FeatureFiller[] invoke() {
        featurefillers.FeatureFiller uiTracesSessionFeatureJsonFiller = ServiceLocator.createFeatureFiller();
        NullChecks.checkNotNullExpressionValue(uiTracesSessionFeatureJsonFiller, "getUiTracesSessionFeatureJsonFiller()");
        return new featurefillers.FeatureFiller[]{uiTracesSessionFeatureJsonFiller, FillerRegistry.INSTANCE.traceFiller(), delegates.FillerDelegate.INSTANCE.sessionFiller()};
    }
}
