package app.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.messaging.SharedPreferenceManagerBase;

import java.util.Calendar;

/**
 * Day and night for the scheduled dark theme. Sunrise and sunset are 07:00 and 19:00 unless the
 * user picked other times (the overrides, 0 when unset); a manual dark or light choice holds until
 * its end time.
 */
public class SunTimes {
    private static final int DEFAULT_SUNRISE_MINUTES = 7 * 60;
    private static final int DEFAULT_SUNSET_MINUTES = 19 * 60;

    /** The stored times, read from preferences by loadSunriseSunset (0 when automatic). */
    public static long sunrise;
    public static long sunset;
    /** The times picked in the schedule dialog (0 when automatic). */
    public static long sunriseOverride;
    public static long sunsetOverride;
    /** The stored manual choice and when it ends. */
    public static boolean darkMode;
    public static long darkModeUntil;
    /** The manual choice made on a screen and when it ends. */
    public static boolean darkModeSaved;
    public static long darkModeSavedTime;

    private static SunTimes instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable recalculation = this::recalculate;

    private SunTimes(Context context) {
        this.context = context;
    }

    public static synchronized SunTimes getInstance(Context context) {
        if (instance == null) {
            instance = new SunTimes(context.getApplicationContext());
            instance.recalculate();
        }
        return instance;
    }

    private static int minutesOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }

    private static long todayAt(int minutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, minutes / 60);
        calendar.set(Calendar.MINUTE, minutes % 60);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private static long chosen(long override, long stored) {
        return override != 0 ? override : stored;
    }

    /**
     * saved gives the time as picked (or today's default); otherwise its time of day today.
     */
    public long getSunrise(boolean saved) {
        long time = chosen(sunriseOverride, sunrise);
        if (saved && time != 0) {
            return time;
        }
        return todayAt(time != 0 ? minutesOfDay(time) : DEFAULT_SUNRISE_MINUTES);
    }

    public long getSunset(boolean saved) {
        long time = chosen(sunsetOverride, sunset);
        if (saved && time != 0) {
            return time;
        }
        return todayAt(time != 0 ? minutesOfDay(time) : DEFAULT_SUNSET_MINUTES);
    }

    /**
     * True while the current time of day lies after sunset and before sunrise.
     */
    public static boolean isNightBetween(long sunrise, long sunset) {
        int now = minutesOfDay(System.currentTimeMillis());
        int rise = minutesOfDay(sunrise);
        int set = minutesOfDay(sunset);
        if (rise < set) {
            return now < rise || now >= set;
        }
        return now >= set && now < rise;
    }

    public static boolean isNight(long sunrise, long sunset) {
        return isNightBetween(sunrise, sunset);
    }

    /**
     * Night by the schedule, unless a manual choice still holds.
     */
    public boolean isNight() {
        if (System.currentTimeMillis() < darkModeUntil) {
            return darkMode;
        }
        return isNightBetween(getSunrise(false), getSunset(false));
    }

    public boolean isDaytime() {
        return !isNight();
    }

    /**
     * When the schedule next switches between day and night.
     */
    public long getOffsetMillis() {
        long now = System.currentTimeMillis();
        long next = Long.MAX_VALUE;
        for (long time : new long[]{getSunrise(false), getSunset(false)}) {
            long at = time > now ? time : time + 24L * 60 * 60 * 1000;
            next = Math.min(next, at);
        }
        return next;
    }

    /**
     * Reads the stored times and manual choice again.
     */
    public void recalculate() {
        SharedPreferenceManagerBase.getInstance(context).loadSunriseSunset();
        sunriseOverride = sunrise;
        sunsetOverride = sunset;
    }

    /**
     * Reads the times again at the next switch.
     */
    public void scheduleNext() {
        handler.removeCallbacks(recalculation);
        handler.postDelayed(recalculation, Math.max(0L, getOffsetMillis() - System.currentTimeMillis()));
    }
}
