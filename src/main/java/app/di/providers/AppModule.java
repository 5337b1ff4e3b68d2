/*
 * Creates application-level objects from the Context given at construction: two databases and the
 * DAOs read from them, a billing object, a location model, a messages data source, a scheduler and
 * a messaging helper. The factory classes in this package call these package-private methods from
 * their get() methods. Each DAO method takes an already built database, so a database is resolved
 * before any DAO is read from it. The class is abstract but declares no abstract method, so it is
 * used through a subclass such as DatabaseModule.
 */
package app.di.providers;

import android.content.Context;

import com.prirara.chat.sms.data.persistance.eventdb.BDEventDatabase;
import com.prirara.chat.sms.data.persistance.mixeddb.MixedDatabase;
import com.prirara.chat.sms.domain.entities.MessagesDataSource;
import com.prirara.chat.sms.domain.entities.models.InAppSubModel;
import com.prirara.chat.sms.domain.entities.models.LocationModel;

import app.analytics.EventBus;
import app.billing.BillingLifecycle;
import app.core.MessagingHelper;
import db.EventDao;
import app.dao.mixeddb.PendingMessageDao;
import app.dao.mixeddb.PreviewEntryDao;
import app.dao.mixeddb.RcsGroupDao;
import app.dao.mixeddb.RetryEntryDao;
import app.dao.mixeddb.SpamEntryDao;
import app.dao.mixeddb.SpamFilterDao;
import app.messaging.SmsRetryManager;
import display.DisplayHelper;
import retrofit2.Retrofit;
import verification.UpdateManager;

import dagger.Lazy;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;

public abstract class AppModule {
    /**
     * Shared with subclasses; DatabaseModule reads it directly.
     */
    protected final Context appContext;

    public AppModule(Context context) {
        this.appContext = context;
    }

    DisplayHelper newEntity(Scheduler appPreferences, SmsRetryManager retryManager) {
        return new DisplayHelper(retryManager);
    }

    Context getContext() {
        return appContext;
    }

    /**
     * Takes the database as an argument instead of building it, so the returned DAO is backed by
     * whatever database EventDaoFactory passes in.
     */
    EventDao provideEventDao(BDEventDatabase bdEventDatabase) {
        return bdEventDatabase.eventDao();
    }

    /**
     * Passes the application context, not appContext itself, to getInstance.
     */
    BDEventDatabase provideEventDatabase() {
        return BDEventDatabase.getInstance(appContext.getApplicationContext());
    }

    /**
     * Hands over appContext as given rather than its application context, and builds a new
     * BillingLifecycle on each call.
     */
    BillingLifecycle provideApiService(Retrofit retrofit, MessagingHelper
            messagingHelper) {
        return new BillingLifecycle(appContext, messagingHelper, retrofit);
    }

    LocationModel provideLocationModel() {
        return new LocationModel(appContext.getApplicationContext());
    }

    /**
     * Only the UpdateManager and the four DAOs are injected; the Context comes from this module as
     * the application context.
     */
    MessagesDataSource provideMessagesDataSource(UpdateManager updateManager,
                                                 RcsGroupDao rcsGroupDao,
                                                 PreviewEntryDao previewEntryDao,
                                                 SpamEntryDao spamEntryDao,
                                                 SpamFilterDao spamFilterDao) {
        return new MessagesDataSource(appContext.getApplicationContext(),
                updateManager, rcsGroupDao, previewEntryDao, spamEntryDao, spamFilterDao);
    }

    MixedDatabase provideMixedDatabase() {
        return MixedDatabase.getInstance(appContext.getApplicationContext());
    }

    /**
     * This and the other mixed-database DAO methods only read a DAO off the database they are
     * given.
     */
    app.dao.mixeddb.PendingMessageDao providePendingMessageDao(MixedDatabase mixedDatabase) {
        return mixedDatabase.getPendingMessageDao();
    }

    app.dao.mixeddb.PreviewEntryDao providePreviewEntryDao(MixedDatabase mixedDatabase) {
        return mixedDatabase.getPreviewEntryDao();
    }

    app.dao.mixeddb.RcsGroupDao provideRcsGroupDao(MixedDatabase mixedDatabase) {
        return mixedDatabase.getRcsGroupDao();
    }

    app.dao.mixeddb.RetryEntryDao provideRetryEntryDao(MixedDatabase mixedDatabase) {
        return mixedDatabase.getRetryEntryDao();
    }

    /**
     * Returns a new EventBus on every call.
     */
    EventBus provideJsonParser() {
        return new EventBus();
    }

    /**
     * This Scheduler is the type every factory here passes as its preferences argument.
     */
    Scheduler provideScheduler() {
        return AndroidSchedulers.mainThread();
    }

    app.dao.mixeddb.SpamEntryDao provideSpamEntryDao(MixedDatabase mixedDatabase) {
        return mixedDatabase.getSpamEntryDao();
    }

    app.dao.mixeddb.SpamFilterDao provideSpamFilterDao(MixedDatabase mixedDatabase) {
        return mixedDatabase.getSpamFilterDao();
    }

    /**
     * serviceProvider is a Lazy handed straight to UpdateManager, so the value it wraps is not
     * resolved here.
     */
    UpdateManager provideUpdateManager(Scheduler appPreferences,
    Lazy serviceProvider) {
        return new UpdateManager(
                appPreferences, serviceProvider);
    }

    /**
     * Each call yields a fresh helper whose subscription starts as an InAppSubModel with
     * PurchaseStatus.UNKNOWN.
     */
    MessagingHelper provideInAppSubscription() {
        MessagingHelper messagingHelper = new MessagingHelper();
        messagingHelper.setSubscription
                (new InAppSubModel(InAppSubModel.PurchaseStatus.UNKNOWN));
        return messagingHelper;
    }
}
