/*
 * One process-wide instance is read and written from any thread. Single values are volatile. The
 * feature map is not thread-safe by itself, so it is touched only inside synchronized methods. No
 * value is saved here, so each starts at its default in a new process.
 */
package settings;

import android.graphics.Color;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The settings of the feedback features (bug reports, surveys, screenshots), held for the
 * running app.
 */
public final class InstabugSettings {
    private static final InstabugSettings instance = new InstabugSettings();

    /**
     * Static, unlike the other settings, so it is read and set without getInstance; volatile makes
     * a set visible to other threads at once.
     */
    private static volatile boolean proactiveReportingEnabled;

    private final Map<String, Boolean> features = new HashMap<>();
    /**
     * Parsed once when the instance is built; setPrimaryColor takes a packed ARGB int like the one
     * Color.parseColor returns.
     */
    private volatile int primaryColor = Color.parseColor("#1D82DC");
    private volatile Locale locale;
    private volatile boolean screenRestrictions;
    private volatile boolean screenshotCaptureEnabled = true;
    /**
     * -1 means no first-seen time has been set yet.
     */
    private volatile long firstSeen = -1;
    private volatile String firstSeenVersion;

    private InstabugSettings() {
    }

    public static InstabugSettings getInstance() {
        return instance;
    }

    public static boolean isProactiveReportingEnabled() {
        return proactiveReportingEnabled;
    }

    public static void setProactiveReportingEnabled(boolean enabled) {
        proactiveReportingEnabled = enabled;
    }

    public int getPrimaryColor() {
        return primaryColor;
    }

    public void setPrimaryColor(int primaryColor) {
        this.primaryColor = primaryColor;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public boolean hasScreenRestrictions() {
        return screenRestrictions;
    }

    public void setScreenRestrictions(boolean screenRestrictions) {
        this.screenRestrictions = screenRestrictions;
    }

    public boolean isScreenshotCaptureEnabled() {
        return screenshotCaptureEnabled;
    }

    public void setScreenshotCaptureEnabled(boolean enabled) {
        this.screenshotCaptureEnabled = enabled;
    }

    /**
     * A feature never set reads as false, as does one stored as false; the null check keeps
     * unboxing a missing entry from throwing.
     */
    public synchronized boolean isFeatureEnabled(String feature) {
        Boolean enabled = features.get(feature);
        return enabled != null && enabled;
    }

    public synchronized void setFeatureEnabled(String feature, boolean enabled) {
        features.put(feature, enabled);
    }

    public long getFirstSeen() {
        return firstSeen;
    }

    public void setFirstSeen(long firstSeen) {
        this.firstSeen = firstSeen;
    }

    public String getFirstSeenVersion() {
        return firstSeenVersion;
    }

    public void setFirstSeenVersion(String firstSeenVersion) {
        this.firstSeenVersion = firstSeenVersion;
    }
}
