package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import screenshot.InitialScreenshotCapturer;
import screenshot.ScreenshotCaptor;

/**
 * Shared services of the reporting code: its named preference files, and the screenshot captor
 * used when no custom screenshot provider is set.
 */
public final class PrefsUtils {

    private PrefsUtils() {
    }

    public static SharedPreferences getPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Captures through the screenshot service; the outcome goes to the request's listener.
     */
    public static ScreenshotCaptor getCaptor() {
        return request -> InitialScreenshotCapturer.getInstance().startCapture(request.getListener());
    }
}
