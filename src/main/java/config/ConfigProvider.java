/*
 * Holds one process-wide, replaceable custom-traces setting, which starts disabled.
 */
package config;

/**
 * The feature configuration the traces code reads.
 */
public final class ConfigProvider {
    public static final ConfigProvider instance = new ConfigProvider();

    /**
     * volatile, so a config set on one thread is seen by readers on others.
     */
    private volatile CustomTracesConfig customTracesConfig = new CustomTracesConfig(false);

    private ConfigProvider() {
    }

    public CustomTracesConfig getCustomTracesConfig() {
        return customTracesConfig;
    }

    public void setCustomTracesConfig(CustomTracesConfig customTracesConfig) {
        this.customTracesConfig = customTracesConfig;
    }
}
