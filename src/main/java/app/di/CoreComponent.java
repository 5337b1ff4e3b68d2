/*
 * Declares what the app's dependency graph hands out: networking, JSON, context, DAO, scheduler
 * and repository objects, plus inject methods that fill fields of the application, a settings
 * activity and BgrAnalytics. ComponentFactory is the entry point that builds the concrete graph.
 * It wraps the given context in a DatabaseModule, adds a fresh NetworkModule, and passes both to
 * the builder, which returns an AppComponent.
 */
package app.di;

import app.ads.BaseSettingsActivity;
import app.analytics.EventBus;
import app.analytics.Navigator;
import app.billing.BillingLifecycle;
import app.core.MessagingHelper;
import app.dao.mixeddb.RetryEntryDao;
import app.di.providers.DatabaseModule;
import app.di.providers.NetworkModule;
import app.messaging.IntentMessageProcessor;
import app.messaging.MessageStatusRepository;
import io.reactivex.Scheduler;

import android.content.Context;

import com.google.gson.Gson;
import com.prirara.chat.sms.AndroidApplication;
import com.prirara.chat.sms.data.ChatRepository;
import com.prirara.chat.sms.domain.entities.MessagesDataSource;
import com.prirara.chat.sms.domain.entities.models.LocationModel;

import analytics.BgrAnalytics;

import retrofit2.Retrofit;

import verification.UpdateManager;

public interface CoreComponent {
    Retrofit retrofit();

    Context context();

    Gson gson();

    MessagingHelper database();

    LocationModel locationModel();

    MessageStatusRepository createApiService();

    IntentMessageProcessor createLocationService();

    BillingLifecycle contactsSource();

    EventBus messageSender();

    UpdateManager mediaManager();

    ChatRepository chatRepository();

    Navigator syncService();

    MessagesDataSource messagesDataSource();

    /**
     * Returns nothing; the implementation writes six provider values into fields of the given
     * application through accessor classes.
     */
    void injectApplication(AndroidApplication app);

    void inject(BaseSettingsActivity adsSettingsActivity);

    void inject(BgrAnalytics v);

    RetryEntryDao configStore();

    Scheduler chatService();

    abstract class ComponentFactory {
        /**
         * Each call runs a new initialize, so the returned component gets its own provider objects
         * and shares none with components built earlier.
         */
        public static AppComponent createComponent(Context context) {
            return DaggerAppComponent.builder()
                    .setAppModule(new DatabaseModule(context))
                    .setNetworkModule(new NetworkModule())
                    .build();
        }
    }
}
