package survey.state;

/**
 * The survey settings of the running app: the tag surveys are targeted by, how often and after
 * which delay they may show, when one last showed and how many sessions the app has had.
 */
public final class SurveyDelegate {
    private static final SurveyDelegate instance = new SurveyDelegate();

    private String tag;
    private long reminderDelay;
    private long frequency;
    private long lastShownTime = -1;
    private long sessionCount;

    private SurveyDelegate() {
    }

    public static SurveyDelegate getInstance() {
        return instance;
    }

    public synchronized String getTag() {
        return tag;
    }

    public synchronized void setTag(String tag) {
        this.tag = tag;
    }

    public synchronized void setReminderDelay(long reminderDelay) {
        this.reminderDelay = reminderDelay;
    }

    public synchronized void setFrequency(long frequency) {
        this.frequency = frequency;
    }

    public synchronized long getFrequency() {
        return frequency;
    }

    public synchronized long getLastShownTime() {
        return lastShownTime;
    }

    public synchronized long getSessionCount() {
        return sessionCount;
    }

    /**
     * Surveys are on while the survey state is enabled.
     */
    public boolean isSurveyEnabled() {
        return SurveyState.getInstance().isEnabled();
    }

    /**
     * Starts the reminder timer again from now.
     */
    public synchronized void resetTimer() {
        lastShownTime = System.currentTimeMillis();
    }
}
