package app.logging.dispatch;

/**
 * Subscribe on log dispatcher
 *
 * @see LogDispatcher to mediate logs
 */
public interface LogReceiver {

    /**
     * Called once per dispatched entry; throwing here skips the later receivers in FanOutReceiver.
     */
    void invoke(Object logEntry);
}
