package reporting;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.instabug.library.core.plugin.Plugin;
import com.prirara.chat.sms.AndroidApplicationBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.utils.Logger;
import settings.InstabugSettings;

/**
 * The crash and feedback facade of the app: non-fatal errors reported here go to the app's log and
 * to crash reporting, and are kept until clearCrashes(); the theme, locale, feature flags and plugins of the feedback
 * screens come from here too.
 */
public final class CrashReporter {
    private static final String TAG = "CrashReporter";
    private static final int MAX_KEPT = 100;

    private static final List<Throwable> reported = new ArrayList<>();
    private static final Map<Class, Plugin> plugins = new HashMap<>();

    private CrashReporter() {
    }

    public static void report(Throwable error) {
        report(error, error != null ? error.getMessage() : null);
    }

    /**
     * Keeps the error (at most the newest 100), writes it with its message to the app's log and
     * hands it to crash reporting as a non-fatal.
     */
    public static void report(Throwable error, String message) {
        if (error == null) {
            return;
        }
        synchronized (reported) {
            if (reported.size() == MAX_KEPT) {
                reported.remove(0);
            }
            reported.add(error);
        }
        Logger.logThrowableError(TAG, message != null ? message : String.valueOf(error), error);
        k9.f_2.m(new p9.b_2.a_2(error).a());
    }

    public static void clearCrashes() {
        synchronized (reported) {
            reported.clear();
        }
    }

    public static int getPrimaryColor() {
        return InstabugSettings.getInstance().getPrimaryColor();
    }

    /**
     * The locale set for the feedback screens, else the one of the context's configuration.
     */
    public static Locale getLocale(Context context) {
        Locale locale = InstabugSettings.getInstance().getLocale();
        if (locale != null) {
            return locale;
        }
        if (context != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return context.getResources().getConfiguration().getLocales().get(0);
            }
            return context.getResources().getConfiguration().locale;
        }
        return Locale.getDefault();
    }

    public static boolean isFeatureEnabled(String feature) {
        return InstabugSettings.getInstance().isFeatureEnabled(feature);
    }

    /**
     * The plugin of the given class, made on the first request and shared after it; null when the
     * class cannot be made.
     */
    public static Plugin getPlugin(Class pluginClass) {
        synchronized (plugins) {
            Plugin plugin = plugins.get(pluginClass);
            if (plugin == null && pluginClass != null && Plugin.class.isAssignableFrom(pluginClass)) {
                try {
                    plugin = (Plugin) pluginClass.getDeclaredConstructor().newInstance();
                    plugins.put(pluginClass, plugin);
                } catch (ReflectiveOperationException e) {
                    report(e, "Couldn't create plugin " + pluginClass.getName());
                }
            }
            return plugin;
        }
    }

    /**
     * When the app was first installed (ms), or -1 when that cannot be read.
     */
    public static long getInstallTime() {
        Context context = AndroidApplicationBase.getAppContext();
        if (context == null) {
            return -1;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }
}
