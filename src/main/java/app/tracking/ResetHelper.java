package app.tracking;

import android.content.Context;

/**
 * Resets the usage-tracking identity kept on the device for one project token: the preferences
 * stored under that token are cleared.
 */
public class ResetHelper {

    private final Context context;
    private final String token;

    private ResetHelper(Context context, String token) {
        this.context = context;
        this.token = token;
    }

    public static ResetHelper create(Context context, String token) {
        return new ResetHelper(context, token);
    }

    public void run() {
        context.getSharedPreferences("tracking_" + token, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
