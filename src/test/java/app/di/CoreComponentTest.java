package app.di;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import app.analytics.Navigator;

import com.prirara.chat.sms.AndroidApplication;
import com.prirara.chat.sms.data.persistance.mixeddb.MixedDatabase;
import com.prirara.chat.sms.domain.services.PullStatusService;
import com.prirara.chat.sms.presentation.ringtone.RingtoneActivity;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CoreComponentTest {

    @Test
    public void theStartsGraphInjectsTheAppAScreenAndAServiceWithItsOneSetOfObjects() throws Exception {
        AndroidApplication app = (AndroidApplication) AppHost.app();
        AppComponent graph = app.getAppComponent();
        MixedDatabase database = MixedDatabase.getInstance(app);

        // the app holds the DAOs of the one database the graph opened, and the graph's AdManager
        assertSame(database.getPendingMessageDao(), app.getPendingMessageDao());
        assertSame(database.getRcsGroupDao(), ReflectionHelpers.getField(app, "rcsGroupRepository"));
        assertSame(graph.dataStore(), ReflectionHelpers.getField(app, "dataRepository"));
        assertSame(graph.messagesDataSource(), ReflectionHelpers.getField(app, "messagesDataSource"));
        assertSame(graph.adManager(), ReflectionHelpers.getField(app, "adManager"));
        assertNotNull(ReflectionHelpers.getField(app, "messageNotifier"));
        // scoped bindings are built once, the repository once per call
        assertSame(graph.mediaManager(), graph.mediaManager());
        assertNotSame(graph.chatRepository(), graph.chatRepository());

        // a screen, opened as the app opens it, gets the graph's navigator, location and ads
        AppHost.startProviders();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        new Navigator().openRingtone(from, 7, false);
        RingtoneActivity screen = (RingtoneActivity) AppHost.follow(from);
        assertSame(graph.syncService(), ReflectionHelpers.getField(screen, "navigator"));
        assertSame(graph.locationModel(), ReflectionHelpers.getField(screen, "location"));
        assertSame(graph.adManager(), screen.adManager);
        assertNotNull(ReflectionHelpers.getField(screen, "presenter"));

        // and a service, created as Android creates it, gets the graph's status sender
        PullStatusService service = Robolectric.buildService(PullStatusService.class).create().get();
        assertSame(graph.mediaManager(), ReflectionHelpers.getField(service, "statusRepository"));
    }
}
