package app.ratelimit;

/**
 * The rate limit a captor is held to.
 */
public interface Throttle {
}
