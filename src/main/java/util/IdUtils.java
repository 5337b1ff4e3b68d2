package util;

/**
 * A session's random id is an unsigned 32-bit number held in an int.
 */
public final class IdUtils {

    private IdUtils() {
    }

    public static int hashRandomId(int randomId) {
        return Integer.hashCode(randomId);
    }

    /**
     * The id as an unsigned number, e.g. -1 gives "4294967295".
     */
    public static String formatRandomId(int randomId) {
        return Integer.toUnsignedString(randomId);
    }
}
