package app.device;

import android.content.Context;

import app.utils.Logger;
import app.utils.MChatPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Holds the application context for the bug-report and survey code, which has none of its own,
 * and keeps the files and locale that go with a bug report.
 */
public abstract class AppContextProvider {
    private static final String TAG = "AppContextProvider";
    private static final String REPORT_DIR = "bug_report";

    private static volatile Context context;
    private static volatile Locale localeOverride;

    /**
     * Called by the application as soon as its base context is attached.
     */
    public static void install(Context applicationContext) {
        context = applicationContext;
    }

    public static boolean isAvailable() {
        return context != null;
    }

    public static Context getContext() {
        return context;
    }

    public static Context getAppContext() {
        return context;
    }

    public static boolean isLocaleOverrideSupported() {
        return isAvailable();
    }

    /**
     * The locale a bug report names.
     */
    public static void applyLocaleOverride(Locale locale) {
        localeOverride = locale;
    }

    private static File reportDir() {
        File dir = new File(context.getFilesDir(), REPORT_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Adds a file to the next bug report.
     */
    public static void writeBytesToFile(byte[] bytes, String name) {
        if (!isAvailable()) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(new File(reportDir(), name))) {
            out.write(bytes);
        } catch (IOException e) {
            Logger.logThrowableError(TAG, "Could not write " + name, e);
        }
    }

    /**
     * Adds the app's recent error log to the next bug report.
     */
    public static void collectLogs() {
        if (!isAvailable()) {
            return;
        }
        String errors = MChatPreferences.getInstance(context).readRecentErrors();
        Locale locale = localeOverride != null ? localeOverride : Locale.getDefault();
        String report = "Locale: " + locale + "\n" + (errors != null ? errors : "");
        writeBytesToFile(report.getBytes(StandardCharsets.UTF_8), "app_logs.txt");
    }

    /**
     * Deletes the files gathered for a bug report.
     */
    public static void resetProvider() {
        if (!isAvailable()) {
            return;
        }
        File[] files = reportDir().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * Forgets the report locale.
     */
    public static void clearProvider() {
        localeOverride = null;
    }
}
