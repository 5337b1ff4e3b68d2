/*
 * Implements the app's dependency graph by wiring factory providers. The private constructor runs
 * initialize, which builds every provider once, in dependency order, from the two modules, and
 * wraps most of them in ScopedProvider. The accessor and inject methods then only read those
 * provider fields. Three accessors (chatRepository, createApiService, createLocationService)
 * construct a new object on every call from provider values rather than returning a stored one.
 * The nested Builder is the only way to reach the constructor; it requires a DatabaseModule and
 * defaults the NetworkModule.
 */
package app.di;

import app.ads.AdManagerBinder;
import app.ads.BaseSettingsActivity;
import app.ads.dao.AdCategoryDao;
import app.ads.dao.AdEntryDao;
import app.analytics.EventBus;
import app.analytics.Navigator;
import app.analytics.NavigatorProvider;
import app.billing.BillingLifecycle;
import app.core.MessagingHelper;
import db.EventDao;
import app.dao.mixeddb.PendingMessageDao;
import app.dao.mixeddb.PreviewEntryDao;
import app.dao.mixeddb.RcsGroupDao;
import app.dao.mixeddb.RetryEntryDao;
import app.dao.mixeddb.SpamEntryDao;
import app.dao.mixeddb.SpamFilterDao;
import app.di.providers.AdManagerProvider;
import app.di.providers.AdsDatabaseProvider;
import app.di.providers.AdsDbDaoProviderA;
import app.di.providers.AdsDbDaoProviderB;
import app.di.providers.ApiServiceFactory;
import app.di.providers.AppContextFactory;
import app.di.providers.ComponentValueProviderM;
import app.di.providers.ComponentValueProviderN;
import app.di.providers.DatabaseModule;
import app.di.providers.EventDaoFactory;
import app.di.providers.EventDatabaseFactory;
import app.di.providers.GsonFactory;
import app.di.providers.HttpCacheFactory;
import app.di.providers.HttpClientFactory;
import app.di.providers.LocationModelFactory;
import app.di.providers.MessagesDataSourceFactory;
import app.di.providers.MixedDatabaseFactory;
import app.di.providers.MixedDbDaoProviderI;
import app.di.providers.MixedDbDaoProviderJ;
import app.di.providers.MixedDbDaoProviderK;
import app.di.providers.MixedDbDaoProviderL;
import app.di.providers.MixedDbDaoProviderO;
import app.di.providers.MixedDbDaoProviderP;
import app.di.providers.NetworkModule;
import app.di.providers.ProvideLocalEntityFactory;
import app.di.providers.RetrofitFactory;
import app.di.providers.ServiceWithHandlerProvider;
import app.di.providers.ValueProviderV;
import app.messaging.DataSourceFactory;
import app.messaging.IntentMessageProcessor;
import app.messaging.MessageStatusRepository;
import app.messaging.SmsRetryManagerFactory;
import io.reactivex.Scheduler;

import analytics.BgrAnalytics;
import analytics.BgrAnalyticsAccessor;

import android.content.Context;

import com.google.gson.Gson;
import com.prirara.chat.sms.AndroidApplication;
import com.prirara.chat.sms.AppAdManagerAccessor;
import com.prirara.chat.sms.AppFieldAccessor;
import com.prirara.chat.sms.data.persistance.AdsDatabase;
import com.prirara.chat.sms.data.persistance.eventdb.BDEventDatabase;
import com.prirara.chat.sms.data.persistance.mixeddb.MixedDatabase;
import com.prirara.chat.sms.data.ChatRepository;
import com.prirara.chat.sms.domain.entities.MessagesDataSource;
import com.prirara.chat.sms.domain.entities.models.LocationModel;
import com.prirara.chat.sms.presentation.core.BaseActivityInjector;
import com.prirara.chat.sms.presentation.messenger.AdManager;

import display.DisplayHelper;

import javax.inject.Provider;
import inject.internal.ProviderChecks;
import inject.internal.ScopedProvider;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

import verification.UpdateManager;

public final class DaggerAppComponent implements AppComponent {
  private Provider<Context> context;

  private Provider<BillingLifecycle> contacts;

  /**
   * Shared input of all six MixedDatabase DAO providers (K, O, I, L, J, P) built in initialize.
   */
  private Provider<MixedDatabase> database;

  private Provider<MessagingHelper> messagingHelper;

  /**
   * Wildcard-typed even though initialize stores an SmsRetryManagerFactory here; the DisplayHelper
   * provider gets it back through a cast.
   */
  private Provider<?> dataSourceFactory;

  private Provider<DisplayHelper> analytics;

  /**
   * Not wrapped in ScopedProvider; its only reader is the UpdateManager provider held in sender.
   */
  private Provider<MessageStatusRepository> repository;

  private Provider<UpdateManager> sender;

  private Provider<RetryEntryDao> configStore;

  private Provider<Scheduler> chatService;

  private Provider<RcsGroupDao> preferences;

  private Provider<SpamEntryDao> dataStore;

  private Provider<PendingMessageDao> cache;

  private Provider<PreviewEntryDao> settings;

  private Provider<SpamFilterDao> userSession;

  private Provider<MessagesDataSource> messagesDataSource;

  private Provider<AdManager> adManager;

  private Provider<LocationModel> locationModel;

  private Provider<Navigator> syncService;

  private Provider<AdsDatabase> adCache;

  private Provider<AdCategoryDao> adProvider;

  private Provider<AdEntryDao> adSettings;

  private Provider<EventBus> messageSender;

  private Provider<OkHttpClient> networkExecutor;

  private Provider<Retrofit> retrofit;

  private Provider<Gson> gson;

  private Provider<EventDao> inviteManager;

  /**
   * HTTP cache consumed by the OkHttpClient provider; unrelated to the PendingMessageDao provider
   * named cache.
   */
  private Provider<Cache> cache2;

  /**
   * Event database provider; only the EventDao provider in inviteManager reads it.
   */
  private Provider<BDEventDatabase> timeProvider;

  private final DaggerAppComponent self = this;

  /**
   * Private, so only Builder.build creates components; every provider field is assigned before the
   * constructor returns.
   */
  private DaggerAppComponent(DatabaseModule appModuleParam, NetworkModule networkModuleParam) {
    initialize(appModuleParam, networkModuleParam);
  }

  /**
   * Each factory receives the provider fields it depends on as arguments, so those fields must
   * already be assigned when its line runs. For example, retrofit needs gson and networkExecutor,
   * networkExecutor needs cache2, and cache2 needs context. Moving a line above one of its inputs
   * would pass a null field into the factory.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final DatabaseModule appModuleParam, final NetworkModule networkModuleParam) {
    // Assigned first because the RcsGroupDao and most DAO factories below take it.
    this.database = ScopedProvider.<MixedDatabase>asProvider(MixedDatabaseFactory.create(appModuleParam));
    this.preferences = ScopedProvider.<RcsGroupDao>asProvider(MixedDbDaoProviderK.create(appModuleParam, database));
    this.dataStore = ScopedProvider.<SpamEntryDao>asProvider(MixedDbDaoProviderO.create(appModuleParam, database));
    this.cache = ScopedProvider.<PendingMessageDao>asProvider(MixedDbDaoProviderI.create(appModuleParam, database));
    // Scheduler handed to both the DisplayHelper and the UpdateManager providers.
    this.chatService = ScopedProvider.<Scheduler>asProvider(ComponentValueProviderN.create(appModuleParam));
    this.context = ScopedProvider.<Context>asProvider(AppContextFactory.create(appModuleParam));
    this.configStore = ScopedProvider.<RetryEntryDao>asProvider(MixedDbDaoProviderL.create(appModuleParam, database));
    this.messagingHelper = ScopedProvider.<MessagingHelper>asProvider(ValueProviderV.create(appModuleParam));
    // Unscoped: a new instance on every request.
    this.dataSourceFactory = SmsRetryManagerFactory.create(context, configStore, messagingHelper);
    // The cast is valid only because the line above stores an SmsRetryManagerFactory in the
    // wildcard field.
    this.analytics = ScopedProvider.<DisplayHelper>asProvider(ProvideLocalEntityFactory.create(appModuleParam, chatService, (SmsRetryManagerFactory) dataSourceFactory));
    this.gson = ScopedProvider.<Gson>asProvider(GsonFactory.create(networkModuleParam));
    // Network chain: a Cache built from the context, an OkHttpClient over that cache, then
    // Retrofit over Gson and the client.
    this.cache2 = ScopedProvider.<Cache>asProvider(HttpCacheFactory.create(networkModuleParam, context));
    this.networkExecutor = ScopedProvider.<OkHttpClient>asProvider(HttpClientFactory.create(networkModuleParam, cache2));
    this.retrofit = ScopedProvider.<Retrofit>asProvider(RetrofitFactory.create(networkModuleParam, gson, networkExecutor));
    // Receives the same four inputs that createApiService later passes to the
    // MessageStatusRepository constructor.
    this.repository = DataSourceFactory.create(gson, context, retrofit, networkExecutor);
    this.sender = ScopedProvider.<UpdateManager>asProvider(ServiceWithHandlerProvider.create(appModuleParam, chatService, repository));
    this.settings = ScopedProvider.<PreviewEntryDao>asProvider(MixedDbDaoProviderJ.create(appModuleParam, database));
    this.userSession = ScopedProvider.<SpamFilterDao>asProvider(MixedDbDaoProviderP.create(appModuleParam, database));
    // Reads sender, preferences, settings, dataStore and userSession, so it must stay below all
    // five assignments.
    this.messagesDataSource = ScopedProvider.<MessagesDataSource>asProvider(MessagesDataSourceFactory.create(appModuleParam, sender, preferences, settings, dataStore, userSession));
    this.adManager = ScopedProvider.<AdManager>asProvider(AdManagerProvider.create(appModuleParam, messagingHelper));
    this.syncService = ScopedProvider.<Navigator>asProvider(NavigatorProvider.getInstance());
    this.locationModel = ScopedProvider.<LocationModel>asProvider(LocationModelFactory.create(appModuleParam));
    // BDEventDatabase and AdsDatabase are separate from MixedDatabase. Their DAOs take only their
    // own database provider.
    this.timeProvider = ScopedProvider.<BDEventDatabase>asProvider(EventDatabaseFactory.create(appModuleParam));
    this.inviteManager = ScopedProvider.<EventDao>asProvider(EventDaoFactory.create(appModuleParam, timeProvider));
    this.messageSender = ScopedProvider.<EventBus>asProvider(ComponentValueProviderM.create(appModuleParam));
    // The BillingLifecycle provider, stored in the field named contacts, depends on retrofit and
    // messagingHelper, both assigned above.
    this.contacts = ScopedProvider.<BillingLifecycle>asProvider(ApiServiceFactory.create(appModuleParam, retrofit, messagingHelper));
    this.adCache = ScopedProvider.<AdsDatabase>asProvider(AdsDatabaseProvider.create(appModuleParam));
    this.adProvider = ScopedProvider.<AdCategoryDao>asProvider(AdsDbDaoProviderA.create(appModuleParam, adCache));
    this.adSettings = ScopedProvider.<AdEntryDao>asProvider(AdsDbDaoProviderB.create(appModuleParam, adCache));
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Returns a new ChatRepository on every call, assembled from nine provider values.
   */
  @Override
  public ChatRepository chatRepository() {
    return new ChatRepository(
        gson.get(),
        context.get(),
        locationModel.get(),
        messagesDataSource.get(),
        settings.get(),
        userSession.get(),
        dataStore.get(),
        configStore.get(),
        cache.get());
  }

  @Override
  public void injectApplication(AndroidApplication arg0) {
    // The instance returned by injectAppMembers is discarded; the caller already holds the
    // application.
    injectAppMembers(arg0);
  }

  @Override
  public void inject(BaseSettingsActivity arg0) {
    injectActivityMembers(arg0);
  }

  @Override
  public EventBus messageSender() {
    return messageSender.get();
  }

  @Override
  public AdEntryDao adSettings() {
    return adSettings.get();
  }

  @Override
  public UpdateManager mediaManager() {
    // Backed by the sender field, whose UpdateManager provider was built from chatService and
    // repository.
    return sender.get();
  }

  @Override
  public Context context() {
    return context.get();
  }

  @Override
  public Retrofit retrofit() {
    return retrofit.get();
  }

  @Override
  public void inject(BgrAnalytics arg0) {
    injectViewMembers(arg0);
  }

  @Override
  public MessageStatusRepository createApiService() {
    // Builds a MessageStatusRepository directly on each call instead of reading the repository
    // provider.
    return new MessageStatusRepository(gson.get(), context.get(), retrofit.get(), networkExecutor.get());
  }

  @Override
  public SpamFilterDao userSession() {
    return userSession.get();
  }

  @Override
  public PreviewEntryDao settings() {
    return settings.get();
  }

  @Override
  public SpamEntryDao dataStore() {
    return dataStore.get();
  }

  @Override
  public IntentMessageProcessor createLocationService() {
    // New IntentMessageProcessor on every call; no field holds this type.
    return new IntentMessageProcessor(retrofit.get(), gson.get(), context.get(), locationModel.get());
  }

  @Override
  public MessagesDataSource messagesDataSource() {
    return messagesDataSource.get();
  }

  @Override
  public Navigator syncService() {
    return syncService.get();
  }

  @Override
  public AdManager adManager() {
    return adManager.get();
  }

  @Override
  public Gson gson() {
    return gson.get();
  }

  @Override
  public AdCategoryDao adProvider() {
    return adProvider.get();
  }

  @Override
  public BillingLifecycle contactsSource() {
    // Returns the BillingLifecycle held in the contacts field.
    return contacts.get();
  }

  @Override
  public LocationModel locationModel() {
    return locationModel.get();
  }

  @Override
  public Scheduler chatService() {
    return chatService.get();
  }

  @Override
  public RetryEntryDao configStore() {
    return configStore.get();
  }

  @Override
  public MessagingHelper database() {
    // Returns the MessagingHelper from the messagingHelper field, not the MixedDatabase held in
    // the field named database.
    return messagingHelper.get();
  }

  /**
   * Values are read from the providers at the moment of injection, so calling this again writes
   * the fields again.
   */
  private AndroidApplication injectAppMembers(AndroidApplication instance) {
    AppFieldAccessor.setRouter(instance, preferences.get());
    AppFieldAccessor.setPresenter(instance, dataStore.get());
    AppFieldAccessor.setCallbacks(instance, cache.get());
    // analytics holds the DisplayHelper, the only consumer of the SmsRetryManagerFactory built in
    // initialize.
    AppFieldAccessor.setDisplayHelper(instance, analytics.get());
    AppFieldAccessor.setMessagesDataSource(instance, messagesDataSource.get());
    AppAdManagerAccessor.setAdManager(instance, adManager.get());
    return instance;
  }

  private BaseSettingsActivity injectActivityMembers(BaseSettingsActivity instance) {
    // Uses the same three providers that back the syncService, locationModel and adManager
    // accessors.
    BaseActivityInjector.setNavigator(instance, syncService.get());
    BaseActivityInjector.setLocationModel(instance, locationModel.get());
    AdManagerBinder.bindAdManager(instance, adManager.get());
    return instance;
  }

  private BgrAnalytics injectViewMembers(BgrAnalytics instance) {
    // The only reader of inviteManager, which gives BgrAnalytics an EventDao from the separate
    // event database.
    BgrAnalyticsAccessor.setRepository(instance, inviteManager.get());
    return instance;
  }

  /**
   * Both setters reject null, so a module can be left unset but never cleared once set.
   */
  public static final class Builder {
    private DatabaseModule appModule;

    private NetworkModule networkModule;

    private Builder() {
    }

    public AppComponent build() {
      // The DatabaseModule is checked here because it has no default; only the NetworkModule is
      // replaced when missing.
      ProviderChecks.checkBuilderSet(appModule, DatabaseModule.class);
      if (networkModule == null) {
        this.networkModule = new NetworkModule();
      }
      return new DaggerAppComponent(appModule, networkModule);
    }

    /**
     * Returns the builder for chaining; a second call replaces the module stored by the first.
     */
    public Builder setAppModule(DatabaseModule appModule) {
      this.appModule = ProviderChecks.checkNotNull(appModule);
      return this;
    }

    public Builder setNetworkModule(NetworkModule networkModule) {
      this.networkModule = ProviderChecks.checkNotNull(networkModule);
      return this;
    }
  }
}
