/*
 * Converts epoch milliseconds to the calendar date in the JVM's default time zone.
 */
package app.util;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;

import java.util.TimeZone;

public abstract class DateUtils2 {



    /**
     * An input of 0 gives 1970-01-01 in UTC but 1969-12-31 in any zone west of UTC.
     */
    public static LocalDate toLocalDate(long millis) {
        return (LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.of(TimeZone.getDefault().getID()))).toLocalDate();
    }

}
