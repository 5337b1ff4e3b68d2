package model;

/**
 * A trace the app timed itself: its name, when it started (ms) and how long it took (ms, -1
 * while it runs).
 */
public final class CustomTrace {
    private final String name;
    private final long startTime;
    private long duration = -1L;

    public CustomTrace(String name, long startTime) {
        this.name = name;
        this.startTime = startTime;
    }

    public String getName() {
        return name;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getDuration() {
        return duration;
    }

    public void end(long endTime) {
        duration = endTime - startTime;
    }
}
