/*
 * Formats dates and times for display, choosing patterns by locale, by whether the date is in the
 * current year and by whether it is the first of the month. formatRelativeDay and
 * getDatePatternFor compute those flags with Calendar and ask getLocalizedDatePattern for a
 * pattern, which formatDate then applies. formatTime starts from the device's time format and may
 * switch it between 12- and 24-hour form depending on RetryLogManager's retry count.
 * replaceTimeInText rewrites the clock time inside the framework's relative-date strings.
 */
package app.time;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import mg.R;

import app.utils.Logger;
import app.utils.RetryLogManager;

public abstract class DateFormatter {

    /**
     * TIME is only the starting pattern in formatTime and is replaced whenever the device time
     * format is a SimpleDateFormat.
     */
    public enum DatePattern {
            STRING_DAY_MONTH_YEAR("d MMMM yyyy"),  // ex: "1 octobre 2000"
            STRING_DAY_MONTH("d MMMM"), // ex: "1 octobre"
            TIME("HH:mm"); // use static methods in DateFormatter to get formatted time
            private String pattern;
            DatePattern(String pattern) {
                this.pattern = pattern;
            }

            public String getPattern() {
                return pattern;
            }
        }
public interface FormatMarker {}
    /**
     * A null date gives an empty string. A new formatter is built on each call in the default
     * locale, so no formatter state is shared between calls.
     */
    public static String formatDate(Date date, String pattern) {
        if(null == date) return "";

        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.getDefault());

        return formatter.format(date);
    }

    /**
     * ERA is compared as well as YEAR, because 1 BC and AD 1 both report YEAR 1.
     */
    public static boolean isSameYear(Calendar cal1, Calendar cal2) {
        if (cal1 == null || cal2 == null) {
            throw new IllegalArgumentException("Dates must not be null");
        }
        return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) &&
                cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR));
    }

    /**
     * Both dates are read through Calendars in the default time zone, so the result depends on
     * that zone near midnight on New Year's Eve.
     */
    public static boolean isSameYearOf(Date date1, Date date2) {
        if (date1 == null || date2 == null) {
            throw new IllegalArgumentException("Dates must not be null");
        }
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        return isSameYear(cal1, cal2);
    }

    /**
     * Day-of-year only means the same date once year and era also match. For example, day 60 is 1
     * March in 2023 but 29 February in 2024.
     */
    public static boolean isSameDay(Calendar cal1, Calendar cal2) {
        if (cal1 == null || cal2 == null) {
            throw new IllegalArgumentException("Dates must not be null");
        }
        return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) &&
                cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
    }

    public static boolean isSameDayOf(final Date date1, final Date date2) {
        if (date1 == null || date2 == null) {
            throw new IllegalArgumentException("Dates must not be null");
        }
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        return isSameDay(cal1, cal2);
    }

    /**
     * diffDays uses day-of-year alone, so it is only trusted when the year matches. With today at
     * day 100 and the date at day 99, the difference is 1 and the "yesterday" string is returned.
     * Future dates give a negative difference and fall through to a formatted pattern.
     */
    public static String formatRelativeDay(Context mContext, Date date) {

        // Holds the current moment; only its day-of-year is read.
        Calendar calTomorrow = Calendar.getInstance();
        int todayYearDay = calTomorrow.get(Calendar.DAY_OF_YEAR);

        Calendar calDateToCompare = Calendar.getInstance();
        calDateToCompare.setTime(date);
        int dateToCompareYearDay = calDateToCompare.get(Calendar.DAY_OF_YEAR);

        int diffDays = todayYearDay - dateToCompareYearDay;

        boolean isSameYear = isSameYearOf(date, new Date());

        boolean isFirstDayOfMonth = calDateToCompare.get(Calendar.DAY_OF_MONTH) == 1;

        if(isSameYear) {
            if(diffDays == 0) return  mContext.getString(R.string.conv_list_date_today);

            if(diffDays == 1) return  mContext.getString(R.string.conv_list_date_yesterday);
        }
        return formatDate(date, getDatePattern(isSameYear, isFirstDayOfMonth));
    }

    public static String getDatePattern(boolean isSameYear, boolean isFirstDayOfMonth) {
        return getLocalizedDatePattern(isSameYear, isFirstDayOfMonth, Locale.getDefault());
    }

    /**
     * Matching is by language only, so any French-language locale gets the French patterns
     * whatever its country. Any exception is logged and the English-style fallback below is used.
     */
    public static String getLocalizedDatePattern(boolean isSameYear, boolean isFirstDayOfMonth, Locale userLocale){
        try {
            String userLanguage = userLocale.getLanguage();
            if (Locale.KOREA.getLanguage().equals(userLanguage)){
                if (isSameYear) {
                    // Quoted literal characters sit between the numeric month and day fields.
                    return "M'\uc6d4' d'\uc77c'";
                }else {
                    return "y'\ub144' M'\uc6d4' d'\uc77c'";
                }
            } else if (Locale.FRANCE.getLanguage().equals(userLanguage)) {
                if (isSameYear) {
                    // The literal '1er' replaces the day number. For example, 1 March this year
                    // gives "EEEE '1er' MMMM".
                    if (isFirstDayOfMonth)
                        return "EEEE '1er' MMMM";
                    return "EEEE d MMMM";
                } else {
                    if (isFirstDayOfMonth)
                        return "'1er' MMMM yyyy";
                    return "d MMMM yyyy";
                }
            }
        }catch(Exception e){
            Logger.logInfo("DateFormatter",e.getLocalizedMessage());
        }

        // Fallback for other languages: the year is shown only when the date falls outside the
        // current year.
        if(isSameYear)
            return "EEE, MMM d";

        return "EEE, MMM d, yyyy";
    }

    /**
     * Uses the same year and first-of-month checks as formatRelativeDay but returns only the
     * pattern, never the today or yesterday strings.
     */
    public static String getDatePatternFor(Date date) {
        Calendar cal = Calendar.getInstance();
        int todayYearDay = cal.get(Calendar.DAY_OF_YEAR);

        Calendar calDateToCompare = Calendar.getInstance();
        calDateToCompare.setTime(date);
        int dateToCompareYearDay = calDateToCompare.get(Calendar.DAY_OF_YEAR);

        boolean isSameYear = isSameYearOf(date, new Date());

        boolean isFirstDayOfMonth = calDateToCompare.get(Calendar.DAY_OF_MONTH) == 1;

        return getDatePattern(isSameYear, isFirstDayOfMonth);
    }

    /**
     * If the device pattern contains the am/pm field 'a' and the retry count is 0, 'a' is removed
     * and 'h' becomes 'H'. For example, "h:mm a" becomes "H:mm " with a trailing space. If there
     * is no 'a' and the count is 1, 'H' becomes 'h' and "aa" is appended. Any other count keeps
     * the device pattern as it is.
     */
    public static CharSequence formatTime(Context context, long timeToFormat, boolean isIncomingTime){
        Date d = new Date();
        d.setTime(timeToFormat);
        String dateFormat = DatePattern.TIME.getPattern();
        DateFormat androidDateFormat = android.text.format.DateFormat.getTimeFormat(context);
        if(androidDateFormat instanceof SimpleDateFormat) {
                RetryLogManager retryLogManager = RetryLogManager.getInstance();
                String pattern = ((SimpleDateFormat) androidDateFormat).toPattern();
            if (pattern.contains("a") && retryLogManager.getRetryCount() == 0){
                pattern = pattern.replaceAll("a", "").replace("h","H");
            }else if(!pattern.contains("a") && retryLogManager.getRetryCount() == 1){
                pattern = pattern.replace("H","h") + "aa";
            }
                dateFormat = pattern;
        }
        // Incoming times get a day/month/year line above the time, separated by a newline.
        if(isIncomingTime){
            dateFormat = "dd/MM/yy\n" + dateFormat;
        }
        return formatDate(d, dateFormat);
    }

    /**
     * The framework builds the relative date-and-time text, and its embedded clock time is then
     * swapped by replaceTimeInText.
     */
    public static String formatRelativeDateTime(Context context, Date dateTotransform, boolean is24HourFormat) {
        CharSequence charSequence = DateUtils.getRelativeDateTimeString(
                context,
                dateTotransform.getTime(),
                DateUtils.DAY_IN_MILLIS,
                DateUtils.DAY_IN_MILLIS,
                0);
        return replaceTimeInText((String) charSequence, dateTotransform, is24HourFormat);
    }

    public static String formatRelativeTimeSpan(Context context, Date dateTotransform, boolean is24HourFormat) {
        CharSequence charSequence = DateUtils.getRelativeTimeSpanString(context, dateTotransform.getTime(), false);
        return replaceTimeInText((String) charSequence, dateTotransform, is24HourFormat);
    }

    /**
     * The leading zero is made optional in both regex chunks, and the 24-hour chunk must end the
     * text. For 09:05 the chunks are "(0)?9:05$" and "(0)?9:05 AM". When is24HourFormat is true, a
     * trailing 24-hour time is replaced with the 12-hour form, and otherwise the other way round.
     * Text with no match is returned unchanged.
     */
    public static String replaceTimeInText(String text, Date dateTotransform, boolean is24HourFormat) {
        SimpleDateFormat onlyTimeFormat24h = new SimpleDateFormat("HH:mm");
        SimpleDateFormat onlyTimeFormat12h = new SimpleDateFormat("hh:mm a");
        String time24h = onlyTimeFormat24h.format(dateTotransform);
        String time24RegexChunk = time24h.replaceFirst("^0", "(0)?") + "$";
        String time12h = onlyTimeFormat12h.format(dateTotransform);
        String time12RegexChunk = time12h.replaceFirst("^0", "(0)?");
        if(is24HourFormat){
            return text.replaceFirst(time24RegexChunk, time12h);
        }
        return text.replaceFirst(time12RegexChunk, time24h);
    }
}
