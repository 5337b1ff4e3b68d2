package app.settings;

/**
 * In-memory AppSettings shared by the process. Nothing is persisted: every flag starts false
 * in a new process. isReady has no setter in the interface, so it is derived rather than
 * stored: true while the settings are enabled and active and not paused.
 */
public final class AppSettingsImpl implements AppSettings {

    public static final AppSettingsImpl INSTANCE = new AppSettingsImpl();

    private volatile boolean active;
    private volatile boolean paused;
    private volatile boolean enabled;

    private AppSettingsImpl() {
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public boolean isReady() {
        return enabled && active && !paused;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setPaused(boolean isPaused) {
        this.paused = isPaused;
    }

    @Override
    public void setEnabled(boolean isActive) {
        this.enabled = isActive;
    }
}
