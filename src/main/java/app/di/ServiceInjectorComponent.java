/*
 * Injects dependencies into services, broadcast receivers and a worker that already exist when
 * they are handed in. Builder collects a ViewModelModule and an AppComponent, and the constructor
 * runs initialize once to wire a graph of Provider objects. Small nested classes forward single
 * AppComponent accessors, intermediate factories combine them, and ViewModelModule factories
 * wrapped with ScopedProvider.asProvider produce most values the bind methods read. Each public
 * inject method hands its instance to a private bind method, which takes values from those
 * providers or straight from the AppComponent and passes them to per-type setter or injector
 * helpers.
 */
package app.di;

import app.messaging.AdRepositoryFactory;
import app.messaging.ChatRepositoryFactory;
import app.messaging.EmojiPredictorFactory;
import app.messaging.InsertMessageRepositoryFactory;
import app.messaging.IntentMessageProcessor;
import app.messaging.MessageStatusRepository;
import app.messaging.SendMessageRepositoryProvider;

import app.ads.dao.AdCategoryDao;
import app.ads.dao.AdEntryDao;

import app.chat.tasks.EmojiSuggestUseCase;
import app.chat.tasks.EmojiTextQuery;
import app.chat.tasks.SavedMessageQuery;

import app.messaging2.MessageQueryTask;
import app.messaging2.SendMessageTask;

import ads.AdRequest;

import app.di.providers.ViewModelModule;
import app.di.providers.ProvideAdEntityFactory;
import app.di.providers.ProvideSettingsEntityFactory;
import app.di.providers.ProvideMessageEntityFactory;
import app.di.providers.ProvideChatRepositoryImplFactory;
import app.di.providers.ProvideConversationEntityFactory;
import app.di.providers.ProvideUserEntityFactory;
import app.di.providers.ProvideContactEntityFactory;
import app.di.providers.ProvideGroupEntityFactory;
import app.di.providers.ProvideAdViewModelFactory;

import android.content.Context;

import io.reactivex.Scheduler;

import app.block.BlockPresenter;

import javax.inject.Provider;

import inject.internal.ScopedProvider;

import static inject.internal.ProviderChecks.checkBuilderSet;
import static inject.internal.ProviderChecks.checkComponentReturn;
import static inject.internal.ProviderChecks.checkNotNull;

import sms.receiver.ConnectionReceiver;
import sms.receiver.ConnectionReceiverInjector;
import sms.receiver.MessageReceiverInjector;

import verification.PhoneVerificationController;
import verification.VerifyCodeController;

import com.prirara.chat.sms.data.ChatRepository;
import com.prirara.chat.sms.domain.entities.MessagesDataSource;
import com.prirara.chat.sms.domain.receivers.MmsReceiver;
import com.prirara.chat.sms.domain.receivers.NotificationBroadcastReceiver;
import com.prirara.chat.sms.domain.receivers.NotificationBroadcastReceiverSetters;
import com.prirara.chat.sms.domain.receivers.SmsReceiver;
import com.prirara.chat.sms.domain.services.AiService;
import com.prirara.chat.sms.domain.services.AiServiceAccessor;
import com.prirara.chat.sms.domain.services.DeclineCallBySendingMessageService;
import com.prirara.chat.sms.domain.services.DeclineServiceAccessor;
import com.prirara.chat.sms.domain.services.FloatingChatService;
import com.prirara.chat.sms.domain.services.FloatingChatServiceSetters;
import com.prirara.chat.sms.domain.services.MessagePostProcessService;
import com.prirara.chat.sms.domain.services.MessagePostProcessServiceBaseSetters;
import com.prirara.chat.sms.domain.services.MessagePostProcessServiceSetters;
import com.prirara.chat.sms.domain.services.PullStatusService;
import com.prirara.chat.sms.domain.services.PullStatusServiceSetters;
import com.prirara.chat.sms.domain.services.PushStatusService;
import com.prirara.chat.sms.domain.services.PushStatusServiceSetters;
import com.prirara.chat.sms.domain.services.TimeChangeService;
import com.prirara.chat.sms.domain.services.TimeChangeServiceSetters;
import com.prirara.chat.sms.domain.services.TutorialService;
import com.prirara.chat.sms.domain.services.TutorialServiceSetters;
import com.prirara.chat.sms.domain.services.ValidateService;
import com.prirara.chat.sms.domain.services.ValidateServiceSetters;
import com.prirara.chat.sms.domain.services.VerifyService;
import com.prirara.chat.sms.domain.services.VerifyServiceSetters;
import com.prirara.chat.sms.domain.workers.LaunchActivityWorker;
import com.prirara.chat.sms.domain.workers.LaunchActivityWorkerInjector;

/**
 * <p>
 * Main injectors to do injections on services
 */
public final class ServiceInjectorComponent implements ServiceInjector {

    /**
     * factory provider method
     *
     * @return component builder object
     */
    public static Builder builder() {
        // The constructor is private, so this builder is the only way to obtain a component; build
        // checks that both inputs were supplied.
        return new Builder();
    }

    /**
     * Kept so bind methods can call accessors such as mediaManager, dataStore, userSession or
     * locationModel directly, without going through the provider graph.
     */
    private final AppComponent appComponent;
    /**
     * Passed as the second argument to all nine ViewModelModule factory calls in initialize, so
     * each wrapped provider is built with access to the chatService() Scheduler.
     */
    private Provider scopeProvider;
    /**
     * Read only as the third argument of the factory that builds chatRepository.
     */
    private Provider chatRepositoryProvider;
    /**
     * Its value is cast to BlockPresenter in bindDeclineCallService and bindNotificationReceiver;
     * if the factory yields another type, the cast throws ClassCastException at injection time.
     */
    private Provider chatRepository;
    /**
     * Forwards createLocationService() and is used only to build userPreferencesProvider.
     */
    private Provider workManagerProvider;
    /**
     * Cast to SavedMessageQuery and given to the floating chat, message post-process and tutorial
     * services.
     */
    private Provider userPreferencesProvider;
    /**
     * Shared input of five intermediate factories: connectivityProvider, notificationProvider,
     * smsProvider, appStateProvider and clockProvider.
     */
    private Provider contextProvider;
    /**
     * Feeds only mediaProvider.
     */
    private Provider connectivityProvider;
    /**
     * Read only by bindMessagePostProcessService, which casts it to MessageQueryTask.
     */
    private Provider mediaProvider;
    /**
     * This and preferenceProvider forward the two ad DAO accessors, and both go only into
     * notificationProvider.
     */
    private Provider accountProvider;
    private Provider preferenceProvider;
    /**
     * Combines context with both ad DAO providers and feeds only locationProvider.
     */
    private Provider notificationProvider;
    /**
     * Cast to AdRequest and set as the tracker in bindMessagePostProcessService, its only reader.
     */
    private Provider locationProvider;
    /**
     * Forwards createApiService() and feeds both dataSourceProvider and contactsProvider, through
     * two different factories.
     */
    private Provider dispatcherProvider;
    /**
     * Read only in bindValidateService, cast to VerifyCodeController.
     */
    private Provider dataSourceProvider;
    /**
     * Read only in bindVerifyService, cast to PhoneVerificationController.
     */
    private Provider contactsProvider;
    /**
     * Forwards messagesDataSource(), the accessor that several bind methods also call directly;
     * here it flows into smsProvider.
     */
    private Provider messagesProvider;
    /**
     * Combines context and messagesProvider and feeds only bubbleProvider.
     */
    private Provider smsProvider;
    /**
     * Cast to SendMessageTask and set as the callback of NotificationBroadcastReceiver.
     */
    private Provider bubbleProvider;
    /**
     * Built from context alone and feeds only repositoryProvider.
     */
    private Provider appStateProvider;
    /**
     * Cast to EmojiTextQuery for AiService's config and as the notifier of both the MMS and SMS
     * receivers.
     */
    private Provider repositoryProvider;
    /**
     * Built from context alone and feeds only aiProvider.
     */
    private Provider clockProvider;
    /**
     * Cast to EmojiSuggestUseCase and read only in bindAiService.
     */
    private Provider aiProvider;

    private final ServiceInjectorComponent self = this;

    /**
     * Called only from Builder.build, which passes the module first and the component second, in
     * this parameter order.
     */
    private ServiceInjectorComponent(
            ViewModelModule viewModelModuleParam,
            AppComponent appComponentParam) {

        this.appComponent = appComponentParam;

        initialize(viewModelModuleParam, appComponentParam);
    }

    /**
     * The warnings come from passing raw Provider fields into typed factory create methods.
     */
    @SuppressWarnings("unchecked")
    private void initialize(
            ViewModelModule viewModelModuleParam,
            AppComponent appComponentParam) {

        // Fields are assigned in dependency order: each factory call reads the current field
        // values, so moving a line above the assignment of one of its inputs would pass null
        // instead of a provider.
        this.scopeProvider = new ScopeProvider(appComponentParam);

        this.chatRepositoryProvider = new ChatRepositoryProvider(appComponentParam);

        // Each ViewModelModule factory result is wrapped with ScopedProvider.asProvider, while
        // intermediate factories such as InsertMessageRepositoryFactory are stored unwrapped and
        // reach the bind methods only through a wrapped provider.
        this.chatRepository = ScopedProvider.asProvider(
                ProvideChatRepositoryImplFactory.create(viewModelModuleParam, scopeProvider, chatRepositoryProvider));

        this.workManagerProvider = new WorkManagerProvider(appComponentParam);

        this.userPreferencesProvider = ScopedProvider.asProvider(
                ProvideSettingsEntityFactory.create(viewModelModuleParam, scopeProvider, workManagerProvider));

        this.contextProvider = new ContextProvider(appComponentParam);

        // The unwrapped intermediate result becomes the input of the next wrapped provider, a
        // pattern repeated for notification, sms, appState and clock.
        this.connectivityProvider = InsertMessageRepositoryFactory.of(contextProvider);

        this.mediaProvider = ScopedProvider.asProvider(
                ProvideMessageEntityFactory.create(viewModelModuleParam, scopeProvider, connectivityProvider));

        this.accountProvider = new AccountProvider(appComponentParam);

        this.preferenceProvider = new PreferenceProvider(appComponentParam);

        // The only factory here that takes three providers: context plus the two ad DAO
        // forwarders.
        this.notificationProvider = AdRepositoryFactory.create(contextProvider, accountProvider, preferenceProvider);

        this.locationProvider = ScopedProvider.asProvider(
                ProvideAdViewModelFactory.create(viewModelModuleParam, scopeProvider, notificationProvider));

        this.dispatcherProvider = new DispatcherProvider(appComponentParam);

        // dataSourceProvider and contactsProvider both take dispatcherProvider but come from
        // different ViewModelModule factories.
        this.dataSourceProvider = ScopedProvider.asProvider(
                ProvideContactEntityFactory.create(viewModelModuleParam, scopeProvider, dispatcherProvider));

        this.contactsProvider = ScopedProvider.asProvider(
                ProvideGroupEntityFactory.create(viewModelModuleParam, scopeProvider, dispatcherProvider));

        this.messagesProvider = new MessagesDataSourceProvider(appComponentParam);

        // The only intermediate factory that combines context with an AppComponent data source.
        this.smsProvider = SendMessageRepositoryProvider.create(contextProvider, messagesProvider);

        this.bubbleProvider = ScopedProvider.asProvider(
                ProvideConversationEntityFactory.create(viewModelModuleParam, scopeProvider, smsProvider));

        this.appStateProvider = ChatRepositoryFactory.create(contextProvider);

        this.repositoryProvider = ScopedProvider.asProvider(
                ProvideAdEntityFactory.create(viewModelModuleParam, scopeProvider, appStateProvider));

        this.clockProvider = EmojiPredictorFactory.create(contextProvider);

        // Last assignment; clockProvider must already be set above, as it is.
        this.aiProvider = ScopedProvider.asProvider(
                ProvideUserEntityFactory.create(viewModelModuleParam, scopeProvider, clockProvider));
    }

    /**
     * Every inject method ignores the instance its bind method returns, so injection works only
     * through the setters' effect on the object passed in.
     */
    @Override
    public void injectTimeChangeService(TimeChangeService instance) {
        bindTimeChangeService(instance);
    }

    @Override
    public void injectAiService(AiService instance) {
        bindAiService(instance);
    }

    @Override
    public void injectValidateService(ValidateService instance) {
        bindValidateService(instance);
    }

    @Override
    public void injectDeclineCallService(DeclineCallBySendingMessageService instance) {
        bindDeclineCallService(instance);
    }

    @Override
    public void injectMmsReceiver(MmsReceiver instance) {
        bindMmsReceiver(instance);
    }

    @Override
    public void injectSmsReceiver(SmsReceiver instance) {
        bindSmsReceiver(instance);
    }

    @Override
    public void injectTutorialService(TutorialService instance) {
        bindTutorialService(instance);
    }

    @Override
    public void injectFloatingChatService(FloatingChatService instance) {
        bindFloatingChatService(instance);
    }

    @Override
    public void injectLaunchActivityWorker(LaunchActivityWorker instance) {
        bindLaunchActivityWorker(instance);
    }

    @Override
    public void injectMessageHelper(ConnectionReceiver instance) {
        bindMessageHelper(instance);
    }

    @Override
    public void injectNotificationReceiver(NotificationBroadcastReceiver instance) {
        bindNotificationReceiver(instance);
    }

    @Override
    public void injectPushStatusService(PushStatusService instance) {
        bindPushStatusService(instance);
    }

    @Override
    public void injectVerifyService(VerifyService instance) {
        bindVerifyService(instance);
    }

    @Override
    public void injectPullStatusService(PullStatusService instance) {
        bindPullStatusService(instance);
    }

    @Override
    public void injectMessagePostProcessService(MessagePostProcessService instance) {
        bindMessagePostProcessService(instance);
    }

    @SuppressWarnings("unchecked")
    private AiService bindAiService(AiService instance) {
        // Both values come from wrapped providers; the config shares its provider with the MMS and
        // SMS receivers' notifier.
        AiServiceAccessor.setAiConfig(instance, (EmojiTextQuery) repositoryProvider.get());
        AiServiceAccessor.setAiModel(instance, (EmojiSuggestUseCase) aiProvider.get());

        return instance;
    }

    @SuppressWarnings("unchecked")
    private DeclineCallBySendingMessageService bindDeclineCallService(
            DeclineCallBySendingMessageService instance) {

        // Shares chatRepository with the notifier in bindNotificationReceiver.
        DeclineServiceAccessor.setDeclineSettings(instance, (BlockPresenter) chatRepository.get());

        return instance;
    }

    @SuppressWarnings("unchecked")
    private FloatingChatService bindFloatingChatService(FloatingChatService instance) {
        // The sender comes from the same provider that supplies the message repository for the
        // tutorial and post-process services.
        FloatingChatServiceSetters.setSender(instance, (SavedMessageQuery) userPreferencesProvider.get());
        // This reads chatService() from the AppComponent directly. ScopeProvider returns the same
        // call's result to the factories.
        FloatingChatServiceSetters.setController(instance, (Scheduler) checkComponentReturn(
                appComponent.chatService()));

        return instance;
    }

    private LaunchActivityWorker bindLaunchActivityWorker(LaunchActivityWorker instance) {
        // The only binding that uses retrofit(); no cast is needed because the accessor's own
        // return value is passed straight on.
        LaunchActivityWorkerInjector.injectRetrofit(instance, checkComponentReturn(
                appComponent.retrofit()));

        return instance;
    }

    @SuppressWarnings("unchecked")
    private MmsReceiver bindMmsReceiver(MmsReceiver instance) {
        // bindSmsReceiver makes the same four calls in the same order, so both receivers get their
        // notifier, thread store, spam filter source and data source from the same places.
        MessageReceiverInjector.injectNotifier(instance, (EmojiTextQuery) repositoryProvider.get());
        MessageReceiverInjector.injectThreadStore(instance, checkComponentReturn(
                appComponent.dataStore()));
        MessageReceiverInjector.injectSpamFilterSource(instance, checkComponentReturn(
                appComponent.userSession()));
        MessageReceiverInjector.injectDataSource(instance, checkComponentReturn(
                appComponent.messagesDataSource()));

        return instance;
    }

    private ConnectionReceiver bindMessageHelper(ConnectionReceiver instance) {
        // mediaManager() also supplies the status sender of the pull, push and time change
        // services.
        ConnectionReceiverInjector.injectService(instance,
                checkComponentReturn(appComponent.mediaManager()));

        return instance;
    }

    @SuppressWarnings("unchecked")
    private MessagePostProcessService bindMessagePostProcessService(
            MessagePostProcessService instance) {

        // Three values go through the base setter helper and the tracker through the subclass
        // helper, mixing wrapped providers with a direct locationModel() call.
        MessagePostProcessServiceBaseSetters.setMessageRepository(instance,
                (SavedMessageQuery) userPreferencesProvider.get());

        MessagePostProcessServiceBaseSetters.setMessageStore(instance,
                (MessageQueryTask) mediaProvider.get());

        MessagePostProcessServiceBaseSetters.setLocation(instance, checkComponentReturn(
                appComponent.locationModel()));

        MessagePostProcessServiceSetters.setTracker(instance, (AdRequest) locationProvider.get());

        return instance;
    }

    private NotificationBroadcastReceiver bindNotificationReceiver(
            NotificationBroadcastReceiver instance) {

        // Mixes two wrapped providers with one direct messagesDataSource() call, the same accessor
        // that feeds smsProvider and, through it, this callback's provider.
        NotificationBroadcastReceiverSetters.setCallback(instance,
                (SendMessageTask) bubbleProvider.get());

        NotificationBroadcastReceiverSetters.setDataSource(instance, checkComponentReturn(
                appComponent.messagesDataSource()));

        NotificationBroadcastReceiverSetters.setNotifier(instance,
                (BlockPresenter) chatRepository.get());

        return instance;
    }

    private PullStatusService bindPullStatusService(PullStatusService instance) {
        // Same single setter and source as bindPushStatusService and bindTimeChangeService.
        PullStatusServiceSetters.setStatusSender(instance,
                checkComponentReturn(appComponent.mediaManager()));

        return instance;
    }

    private PushStatusService bindPushStatusService(PushStatusService instance) {
        PushStatusServiceSetters.setStatusSender(instance,
                checkComponentReturn(appComponent.mediaManager()));

        return instance;
    }

    @SuppressWarnings("unchecked")
    private SmsReceiver bindSmsReceiver(SmsReceiver instance) {
        // Identical to bindMmsReceiver; the shared injector helper accepts both receiver types.
        MessageReceiverInjector.injectNotifier(instance, (EmojiTextQuery) repositoryProvider.get());
        MessageReceiverInjector.injectThreadStore(instance, checkComponentReturn(
                appComponent.dataStore()));
        MessageReceiverInjector.injectSpamFilterSource(instance, checkComponentReturn(
                appComponent.userSession()));
        MessageReceiverInjector.injectDataSource(instance, checkComponentReturn(
                appComponent.messagesDataSource()));

        return instance;
    }

    private TimeChangeService bindTimeChangeService(TimeChangeService instance) {
        TimeChangeServiceSetters.setStatusSender(instance,
                checkComponentReturn(appComponent.mediaManager()));

        return instance;
    }

    @SuppressWarnings("unchecked")
    private TutorialService bindTutorialService(TutorialService instance) {
        // Same repository provider and locationModel() accessor as bindMessagePostProcessService,
        // without the store or tracker.
        TutorialServiceSetters.setMessageRepository(instance,
                (SavedMessageQuery) userPreferencesProvider.get());

        TutorialServiceSetters.setLocation(instance, checkComponentReturn(
                appComponent.locationModel()));

        return instance;
    }

    @SuppressWarnings("unchecked")
    private ValidateService bindValidateService(ValidateService instance) {
        // The only reader of dataSourceProvider.
        ValidateServiceSetters.setValidator(instance, (VerifyCodeController) dataSourceProvider.get());

        return instance;
    }

    @SuppressWarnings("unchecked")
    private VerifyService bindVerifyService(VerifyService instance) {
        // The only reader of contactsProvider.
        VerifyServiceSetters.setVerifier(instance, (PhoneVerificationController) contactsProvider.get());

        return instance;
    }

    /**
     * <p>
     * builder object for component provider
     */
    public static final class Builder {
        /**
         * Both fields stay null until their setters run, and build checks both.
         */
        private ViewModelModule module;
        private AppComponent appComponent;

        private Builder() {
        }

        /**
         * The setters may be called in any order; each overwrites any earlier value.
         */
        public Builder appComponent(AppComponent appComponent) {
            this.appComponent = checkNotNull(appComponent);

            return this;
        }

        /**
         * Returns new instance object of the service component
         *
         * @return service injector component object
         */
        public ServiceInjector build() {
            // Each build call creates a separate component with its own freshly wired providers,
            // even when the same builder is reused.
            checkBuilderSet(module, ViewModelModule.class);
            checkBuilderSet(appComponent, AppComponent.class);

            return new ServiceInjectorComponent(module, appComponent);
        }

        /**
         * Named module rather than viewModelModule; ServiceInjector.Factory calls it after
         * appComponent.
         */
        public Builder module(ViewModelModule module) {
            this.module = checkNotNull(module);

            return this;
        }
    }

    /**
     * Holds only the component and calls chatService() on every get, so it keeps no value of its
     * own.
     */
    private static final class ScopeProvider implements Provider {
        private final AppComponent appComponent;

        ScopeProvider(AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        @Override
        public Scheduler get() {
            return checkComponentReturn(appComponent.chatService());
        }
    }

    /**
     * Forwards chatRepository() on each get; the covariant return type lets the raw Provider field
     * hold it.
     */
    private static final class ChatRepositoryProvider implements Provider {
        private final AppComponent appComponent;

        ChatRepositoryProvider(AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        @Override
        public ChatRepository get() {
            return checkComponentReturn(appComponent.chatRepository());
        }
    }

    /**
     * Forwards createLocationService(), the only input of userPreferencesProvider.
     */
    private static final class WorkManagerProvider implements Provider {
        private final AppComponent appComponent;

        WorkManagerProvider(AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        @Override
        public IntentMessageProcessor get() {
            return checkComponentReturn(appComponent.createLocationService());
        }
    }

    /**
     * Forwards context(), the most widely shared input in initialize.
     */
    private static final class ContextProvider implements Provider {
        private final AppComponent appComponent;

        ContextProvider(AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        @Override
        public Context get() {
            return checkComponentReturn(appComponent.context());
        }
    }

    /**
     * Forwards adProvider(), typed as AdCategoryDao.
     */
    private static final class AccountProvider implements Provider {
        private final AppComponent appComponent;

        AccountProvider(AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        @Override
        public AdCategoryDao get() {
            return checkComponentReturn(appComponent.adProvider());
        }
    }

    /**
     * Forwards adSettings(), typed as AdEntryDao.
     */
    private static final class PreferenceProvider implements Provider {
        private final AppComponent appComponent;

        PreferenceProvider(AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        @Override
        public AdEntryDao get() {
            return checkComponentReturn(appComponent.adSettings());
        }
    }

    /**
     * Forwards createApiService(), typed as MessageStatusRepository.
     */
    private static final class DispatcherProvider implements Provider {
        private final AppComponent appComponent;

        DispatcherProvider(AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        @Override
        public MessageStatusRepository get() {
            return checkComponentReturn(appComponent.createApiService());
        }
    }

    /**
     * Forwards messagesDataSource() for the provider graph, while three bind methods call the same
     * accessor directly.
     */
    private static final class MessagesDataSourceProvider implements Provider {
        private final AppComponent appComponent;

        MessagesDataSourceProvider(AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        @Override
        public MessagesDataSource get() {
            return checkComponentReturn(appComponent.messagesDataSource());
        }
    }
}
