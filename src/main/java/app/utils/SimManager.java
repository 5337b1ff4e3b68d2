package app.utils;

/**
 * The SIMs in use, as RetryLogManager holds them; read from the system the first time they are
 * asked for.
 */
public class SimManager {
    private static final SimManager INSTANCE = new SimManager();

    public static SimManager getInstance() {
        return INSTANCE;
    }

    public SimInfo[] getSimInfos() {
        return RetryLogManager.getInstance().getSimInfos();
    }

    public SimInfo[] getActiveSims() {
        return getSimInfos();
    }

    public SimInfo[] getSimCards() {
        return getSimInfos();
    }
}
