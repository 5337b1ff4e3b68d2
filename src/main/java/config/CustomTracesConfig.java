/*
 * Immutable; to change the setting, a new instance is set on ConfigProvider.
 */
package config;

/**
 * Whether custom traces are collected.
 */
public final class CustomTracesConfig {
    private final boolean enabled;

    public CustomTracesConfig(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
