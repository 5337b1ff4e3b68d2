package app.models;

import java.util.Objects;

/**
 * A feature flag: its key and, for a flag with variants, its value (else null).
 */
public final class FeatureFlag {
    private final String key;
    private final String value;

    public FeatureFlag(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FeatureFlag && Objects.equals(key, ((FeatureFlag) o).key) && Objects.equals(value, ((FeatureFlag) o).value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, value);
    }

    @Override
    public String toString() {
        return "FeatureFlag(key=" + key + ", value=" + value + ")";
    }
}
