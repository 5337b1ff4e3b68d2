package report;

/**
 * A bug report being put together: its message, the screenshot attached and how long the
 * frustrating experience lasted (ms).
 */
public final class BugReport {
    private String message;
    private String screenshotPath;
    private long duration;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getScreenshotPath() {
        return screenshotPath;
    }

    public void setScreenshotPath(String screenshotPath) {
        this.screenshotPath = screenshotPath;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
