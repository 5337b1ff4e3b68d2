package app.messaging;

/**
 * The two magic-card switches of the preferences store: the one the settings show and the one
 * that is actually applied.
 */
public interface CacheStore {

    boolean isMagicCardDisabled();

    boolean isActualMagicCardDisabled();
}
