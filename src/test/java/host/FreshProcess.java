package host;

import android.app.role.RoleManager;
import android.os.Process;

import androidx.appcompat.app.AppCompatDelegate;

import app.messaging.SharedPreferenceManagerBase;

import java.util.Collection;
import java.util.Map;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowRoleManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Each test runs as a new process of the app would, but Robolectric keeps the app's classes, and
 * so their static state, from one test to the next. Before each test this forgets the preference
 * store the previous test's application opened, so the app reads the new one's, and the roles
 * that the previous test gave the app (Robolectric keeps them too), leaving the SMS role that a
 * phone offers and no app holds, and AppCompat's list of open screens and its night mode.
 * Registered in META-INF/services.
 */
public class FreshProcess implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        for (String field : new String[] {"instance", "appContext", "prefs", "editor"}) {
            ReflectionHelpers.setStaticField(SharedPreferenceManagerBase.class, field, null);
        }
        ((Map<?, ?>) ReflectionHelpers.getStaticField(ShadowRoleManager.class, "userStates")).clear();
        // nor AppCompat's screens of the last test, which a night mode change would recreate
        ((Collection<?>) ReflectionHelpers.getStaticField(AppCompatDelegate.class, "sActivityDelegates")).clear();
        ReflectionHelpers.setStaticField(AppCompatDelegate.class, "sDefaultNightMode", AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
        ShadowRoleManager.addRoleHolder(RoleManager.ROLE_SMS, "", Process.myUserHandle()); // a phone offers it
    }
}
