package app.session2;

/**
 * The state of the current session: its name, label and status, and how long it has lasted (ms).
 */
public final class SessionService {
    private static final SessionService instance = new SessionService();

    private String currentName;
    private String label;
    private String status;
    private long duration = -1;

    private SessionService() {
    }

    public static SessionService getInstance() {
        return instance;
    }

    public synchronized String getCurrentName() {
        return currentName;
    }

    public synchronized void setCurrentName(String currentName) {
        this.currentName = currentName;
    }

    public synchronized void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Adds a measured span to the session's duration.
     */
    public synchronized void recordDuration(long duration) {
        this.duration = this.duration < 0 ? duration : this.duration + duration;
    }

    public synchronized long getDuration() {
        return duration;
    }

    public synchronized String getLabel() {
        return label;
    }

    public synchronized void setLabel(String label) {
        this.label = label;
    }

    public synchronized String getStatus() {
        return status;
    }

    public synchronized void setStatus(String status) {
        this.status = status;
    }
}
