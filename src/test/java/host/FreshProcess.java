package host;

import android.app.role.RoleManager;
import android.os.Process;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.FileProvider;
import androidx.startup.AppInitializer;
import androidx.work.impl.WorkManagerImpl;

import app.core.RcsDatabaseHelper;
import app.core.SmsNotificationManager;

import app.messaging.SharedPreferenceManagerBase;

import com.prirara.chat.sms.AndroidApplicationBase;
import com.prirara.chat.sms.data.persistance.AdsDatabase;
import com.prirara.chat.sms.data.persistance.eventdb.BDEventDatabase;
import com.prirara.chat.sms.data.persistance.mixeddb.MixedDatabase;
import com.prirara.chat.sms.data.persistance.savedthreadsdb.SavedThreadsDatabase;
import com.prirara.chat.sms.domain.entities.MessagesDataSource;
import com.prirara.chat.sms.domain.services.NotificationListenerService;
import com.prirara.chat.sms.presentation.messenger.MessengerActivityBase;

import io.reactivex.schedulers.Schedulers;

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
        // nor the app's own: the conversation list and the chat on screen, the warning service, the smart-reply receiver, the
        // notifications waiting for their replies, and what lies in the old data folder: the
        // databases opened there and FileProvider's roots
        for (Class<?> database : new Class<?>[] {MixedDatabase.class, SavedThreadsDatabase.class, AdsDatabase.class, BDEventDatabase.class, RcsDatabaseHelper.class}) {
            ReflectionHelpers.setStaticField(database, "instance", null);
        }
        MessengerActivityBase.setActive(false);
        MessagesDataSource.sCurrentThreadId = -1;
        MessagesDataSource.sIsChatActivityPaused = false;
        NotificationListenerService.listenerActive = false;
        ReflectionHelpers.setStaticField(AndroidApplicationBase.class, "ipcReceiverRegistered", false);
        ReflectionHelpers.setStaticField(AndroidApplicationBase.class, "inBackground", true); // no screen yet
        ((Collection<?>) ReflectionHelpers.getStaticField(SmsNotificationManager.class, "pendingIds")).clear();
        ((Map<?, ?>) ReflectionHelpers.getStaticField(SmsNotificationManager.class, "delayedNotifications")).clear();
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // and WorkManager, with the old test's work, for the startup provider to set it up again
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
        ReflectionHelpers.setStaticField(AppInitializer.class, "sInstance", null);
        // and the old process's RxJava threads, with the timers they run (the receipts' sync every minute)
        Schedulers.computation().shutdown();
        Schedulers.computation().start();
    }
}
