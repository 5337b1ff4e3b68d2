package sections;

import kotlin.Pair;

import org.json.JSONException;

/**
 * Gives a report section: the payload entry, and whether it is empty.
 */
public interface SectionProvider {
    Pair buildCustomTraces() throws JSONException;
}
