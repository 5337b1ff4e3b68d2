package locator;

import app.session.Session;
import app.session.SessionEvents;
import app.traces.DefaultTracePayloadBuilder;
import app.traces.TracePayloadBuilder;

/**
 * Gives the traces code its payload builder and the session the app runs in.
 */
public final class ServiceLocator {
    public static final ServiceLocator instance = new ServiceLocator();

    private static Session currentSession;

    private final TracePayloadBuilder tracePayloadBuilder = new DefaultTracePayloadBuilder();

    private ServiceLocator() {
    }

    public TracePayloadBuilder getTracePayloadBuilder() {
        return tracePayloadBuilder;
    }

    /**
     * The session of this run of the app, started on the first call.
     */
    public static synchronized Session getCurrentSession() {
        if (currentSession == null) {
            currentSession = Session.EMPTY_FACTORY.create(new SessionEvents.SessionEvent(System.currentTimeMillis()), DefaultDataProvider.getInstance());
        }
        return currentSession;
    }
}
