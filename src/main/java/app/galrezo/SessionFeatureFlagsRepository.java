package app.galrezo;

import java.util.List;
import java.util.Map;

/**
 * The feature flags each session ran with.
 */
public interface SessionFeatureFlagsRepository {

    void saveGalreZo(long sessionSerial);

    Map getFlagsForSessions(List sessionsSerials);
}
