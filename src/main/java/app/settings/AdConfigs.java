package app.settings;

/**
 * The string checks that ad configuration is tested with. AdConfigHolder reads PRIMARY once,
 * when it initialises.
 */
public final class AdConfigs {

    /** Accepts a value that holds at least one non-whitespace character; null is rejected. */
    public static final StringCheck PRIMARY = s -> s != null && !s.trim().isEmpty();

    private AdConfigs() {
    }
}
