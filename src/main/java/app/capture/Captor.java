package app.capture;

/**
 * Something that captures data for a report; ThrottledCaptor wraps one with its throttle.
 */
public interface Captor {
}
