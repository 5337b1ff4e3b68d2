package app.device;

/**
 * Whether a server-side feature is switched on.
 */
public enum FeatureState {
    ENABLED,
    DISABLED
}
