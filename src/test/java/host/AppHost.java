package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.role.RoleManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import app.messaging.SharedPreferenceManager;

import host.telephony.TelephonyStoreProvider;

import java.io.InputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephony;

/**
 * The host's side of a run under Robolectric: what a device gives the app and Robolectric does
 * not. Tests and the start runner use it before they start a component the way Android does.
 */
public final class AppHost {

    private AppHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A device creates the manifest's providers when the process starts; Robolectric only on first use. */
    public static void startProviders() {
        app().getContentResolver()
                .acquireContentProviderClient(app().getPackageName() + ".androidx-startup").close();
    }

    /** Registers the SMS/MMS store stand-in, seeded from host/seed.json when asked. */
    public static void smsStore(boolean seed) throws Exception {
        Robolectric.setupContentProvider(TelephonyStoreProvider.class, "sms;mms;mms-sms");
        if (seed) {
            try (InputStream in = AppHost.class.getResourceAsStream("/host/seed.json")) {
                TelephonyStoreProvider.seed(app(), in);
            }
        }
    }

    /** The intro has been gone through (the preference the intro writes). */
    public static void onboarded() {
        SharedPreferenceManager.getInstance(app()).setOnBoarded(true);
    }

    /** The user made this app the default SMS app (the platform's SMS role and default package). */
    public static void defaultSmsApp() {
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app().getPackageName());
        shadowOf(app().getSystemService(RoleManager.class)).addHeldRole(RoleManager.ROLE_SMS);
    }

    /** The user granted every permission the manifest asks for. */
    public static void grantPermissions() throws Exception {
        PackageInfo info = app().getPackageManager()
                .getPackageInfo(app().getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app()).grantPermissions(info.requestedPermissions);
    }

    /** Runs the main looper and waits for the app's background work until both are quiet. */
    public static void idle(long maxMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + maxMillis;
        do {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        } while (!shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end);
        Thread.sleep(Math.max(0, Math.min(300, end - System.currentTimeMillis())));
        ShadowLooper.idleMainLooper();
    }

    /** Starts, as Android would, the activity that the given one started last; null when none. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            return null;
        }
        Class<? extends Activity> type =
                (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return start(type, next);
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }
}
