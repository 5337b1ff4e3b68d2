package helpers;

/**
 * Whether an announcement screen is up: clear() when one goes away, restore() when it shows
 * again.
 */
public final class AnnouncementUtils {
    private static volatile boolean showing;

    private AnnouncementUtils() {
    }

    public static boolean isShowing() {
        return showing;
    }

    public static void clear() {
        showing = false;
    }

    public static void restore() {
        showing = true;
    }
}
