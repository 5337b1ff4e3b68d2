package app.logging.dispatch;

public abstract class ReceiverFactory {

    static {
        // Makes sure the dispatcher factory is initialized together with this class
        LogDispatcher.Factory factory = LogDispatcher.Factory;
    }

    /**
     * Goes through LogDispatcher.Factory, so the config receiver is always placed first.
     */
    public static FanOutReceiver create(LogReceiver... receivers) {
        return LogDispatcher.Factory.create(receivers);
    }
}
