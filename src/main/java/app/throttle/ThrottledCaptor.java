package app.throttle;

import app.capture.Captor;
import app.cybetix.CybeTixToggle;
import app.ratelimit.Throttle;

/**
 * Captor that wraps another captor together with its configuration and a throttle.
 */
public final class ThrottledCaptor implements Captor {
    private final Captor captor;
    private final CybeTixToggle configuration;
    private final Throttle throttle;

    public ThrottledCaptor(Captor originalCaptor, CybeTixToggle configuration, Throttle throttle) {
        this.captor = originalCaptor;
        this.configuration = configuration;
        this.throttle = throttle;
    }

}
