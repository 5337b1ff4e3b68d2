package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.role.RoleManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.JobIntentService;
import androidx.startup.AppInitializer;
import androidx.work.impl.WorkManagerImpl;

import app.analytics.NavigatorProvider;
import app.di.AppComponent;
import app.messaging.MessengerRepository;
import app.messaging.SharedPreferenceManager;

import com.android.internal.telephony.ISms;
import com.prirara.chat.sms.AndroidApplication;
import com.prirara.chat.sms.domain.entities.models.MessageModel;
import com.prirara.chat.sms.domain.entities.persistance.mixeddb.PendingMessage;
import com.prirara.chat.sms.presentation.chat.mainactivity.ChatActivity;
import com.prirara.chat.sms.presentation.messenger.MessengerActivity;

import host.contacts.ContactsStoreProvider;
import host.telephony.TelephonyStoreProvider;
import io.reactivex.schedulers.Schedulers;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import model.MediaItem;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.util.ReflectionHelpers;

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
        // A new process: the startup and WorkManager singletons an earlier test's app made are gone
        ReflectionHelpers.setStaticField(AppInitializer.class, "sInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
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

    /** Registers the contacts store stand-in with these contacts: name, number, name, number ... */
    public static void contacts(String... namesAndNumbers) {
        Robolectric.setupContentProvider(ContactsStoreProvider.class, ContactsContract.AUTHORITY);
        for (int i = 0; i + 1 < namesAndNumbers.length; i += 2) {
            ContentValues values = new ContentValues();
            values.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, namesAndNumbers[i]);
            values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, namesAndNumbers[i + 1]);
            app().getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, values);
        }
    }

    /** The intro has been gone through (the preference the intro writes). */
    public static void onboarded() {
        SharedPreferenceManager.getInstance(app()).setOnBoarded(true);
    }

    /** The user made this app the default SMS app (the platform's SMS role and default package). */
    public static void defaultSmsApp() {
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app().getPackageName());
        // The phone's SMS service (Robolectric registers none; SmsManager needs it to split a text)
        ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(
                ISms.class.getClassLoader(), new Class<?>[]{ISms.class}, (proxy, method, args) ->
                        method.getName().equals("asBinder") ? new Binder()
                                : ReflectionHelpers.defaultValueForType(method.getReturnType().getName())));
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

    /** Runs the main looper until the condition holds (the app's background work got there); false on timeout. */
    public static boolean await(BooleanSupplier condition, long maxMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + maxMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        return true;
    }

    /** Runs, as Android would, each service the app started (and those that they start), in order. */
    @SuppressWarnings("unchecked")
    public static List<Service> runStartedServices() throws Exception {
        List<Service> run = new ArrayList<>();
        while (run.size() < 20) {
            Intent next;
            long end = System.currentTimeMillis() + 3000; // background work may still start one
            while ((next = shadowOf(app()).getNextStartedService()) == null && System.currentTimeMillis() < end) {
                idle(100);
            }
            if (next == null) {
                break;
            } else if (next.getComponent() != null) {
                Class<? extends Service> type =
                        (Class<? extends Service>) Class.forName(next.getComponent().getClassName());
                run.add(Robolectric.buildService(type, next).create().startCommand(0, run.size() + 1).get());
                idle(300);
            }
        }
        return run;
    }

    /**
     * Runs, as JobScheduler would, the work enqueued for each JobIntentService (the app enqueues
     * empty intents). JobIntentService keeps its enqueuers, and with them the JobScheduler of the
     * first app that enqueued, for the life of the process: those are read, then forgotten.
     */
    @SuppressWarnings("unchecked")
    public static List<Service> runJobs() throws Exception {
        Set<JobScheduler> schedulers = new LinkedHashSet<>();
        schedulers.add(app().getSystemService(JobScheduler.class));
        Field enqueuersField = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuersField.setAccessible(true);
        Map<?, ?> enqueuers = (Map<?, ?>) enqueuersField.get(null);
        synchronized (enqueuers) {
            for (Object enqueuer : enqueuers.values()) {
                Field scheduler = enqueuer.getClass().getDeclaredField("mJobScheduler");
                scheduler.setAccessible(true);
                schedulers.add((JobScheduler) scheduler.get(enqueuer));
            }
            enqueuers.clear();
        }
        List<Service> run = new ArrayList<>();
        Method work = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        for (JobScheduler scheduler : schedulers) {
            for (JobInfo job : scheduler.getAllPendingJobs()) {
                Class<?> type = Class.forName(job.getService().getClassName());
                if (JobIntentService.class.isAssignableFrom(type)) {
                    scheduler.cancel(job.getId());
                    Service service = Robolectric.buildService((Class<? extends Service>) type).create().get();
                    work.invoke(service, new Intent());
                    run.add(service);
                }
            }
        }
        return run;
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

    /** The list of the seeded store, the app being the default SMS app. */
    public static MessengerActivity openList() throws Exception {
        smsStore(true);
        onboarded();
        defaultSmsApp();
        grantPermissions();
        MessengerActivity messenger = start(MessengerActivity.class, new Intent());
        idle(2000);
        return messenger;
    }

    /** Opens the conversation list, then one thread's chat as the list opens it. */
    public static ChatActivity openChatFromList(long threadId) throws Exception {
        Activity list = start(MessengerActivity.class, new Intent(Intent.ACTION_MAIN));
        idle(2000);
        NavigatorProvider.create().showConversation(list, threadId, false);
        ChatActivity chat = (ChatActivity) follow(list);
        idle(2000);
        return chat;
    }

    /** The view under the given one (itself included) whose content description is the given text. */
    public static View withDescription(View view, String description) {
        return find(view, v -> description.contentEquals(String.valueOf(v.getContentDescription())));
    }

    /** The first view under the given one (itself included, parents before children) that matches, or null. */
    public static View find(View view, Predicate<View> match) {
        if (match.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The view showing the text inside the given one, or null. */
    public static View label(View view, String text) {
        return find(view, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    /** Taps the text where it is shown: the nearest view around it that takes taps. */
    public static void tap(View root, String text) {
        View view = label(root, text);
        if (view == null) {
            throw new AssertionError(text);
        }
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** An SMS to the number, dated now, as the app keeps a message it sends. */
    public static MessageModel message(long threadId, int messageId, String number, String text) {
        MessageModel message = new MessageModel(threadId, messageId);
        message.setSenderNumber(number);
        message.setSmsBody(text);
        message.setDate(System.currentTimeMillis());
        return message;
    }

    /** Keeps the message as one still being sent, queued at the given time, as the chat does. */
    public static void pending(MessageModel message, long queuedAt) {
        ((AndroidApplication) app()).getPendingMessageDao().insert(new PendingMessage(message.getThreadId(),
                message.getJsonObject(false, null).toString(), queuedAt)).subscribeOn(Schedulers.io()).blockingGet();
    }

    /** Opens the chat's gallery from its Attach button and hands back the given pick, as the gallery does. */
    public static void attachFromGallery(ChatActivity chat, MediaItem picked) throws Exception {
        shadowOf(app()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        withDescription(chat.getWindow().getDecorView(), "Attach").performClick();
        idle(300);
        Intent gallery = shadowOf(chat).getNextStartedActivity();
        ArrayList<MediaItem> media = new ArrayList<>();
        media.add(picked);
        shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("MEDIA", media));
        idle(1000);
    }

    /** The conversation list's repository, as the graph builds it for a screen. */
    public static MessengerRepository messengerRepository() {
        AppComponent graph = ((AndroidApplication) app()).getAppComponent();
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        return new MessengerRepository(screen, graph.messagesDataSource(), graph.dataStore(), graph.userSession(),
                graph.configStore());
    }
}
