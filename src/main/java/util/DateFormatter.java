package util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Labels for the media grids: the date a section of the grid belongs to, and a video's length.
 */
public class DateFormatter {

    /** The day of a time in milliseconds, for example "12 Mar 2024". */
    public String format(long timeMillis) {
        return new SimpleDateFormat("d MMM yyyy", Locale.getDefault()).format(new Date(timeMillis));
    }

    /** A length in milliseconds as m:ss, or h:mm:ss from one hour on. */
    public String formatDuration(long durationMillis) {
        long seconds = Math.max(0L, durationMillis) / 1000L;
        long hours = seconds / 3600L;
        long minutes = (seconds % 3600L) / 60L;
        long secs = seconds % 60L;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%d:%02d", minutes, secs);
    }
}
