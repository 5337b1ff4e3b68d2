/*
 * Builds the per-activity dependency graph on top of an AppComponent and uses it to fill the
 * fields of the app's activities and of AttachmentPreviewDialog. The Builder collects an
 * ActivityModule and an AppComponent, and supplies a default ChatModule. The constructor then runs
 * initialize, which wires the provider fields in order. Some providers adapt one AppComponent
 * accessor each, others come from module factories, and most of those are wrapped with
 * ScopedProvider. Each public inject method delegates to a private one, which assembles fresh
 * presenters from those shared provider fields and writes them into the instance through static
 * injector helpers.
 */
package app.di;

import app.ads.dao.AdCategoryDao;
import app.ads.dao.AdEntryDao;

import app.ads.AdManagerBinder;

import android.content.Context;

import attachments.AttachmentPresenter;

import app.billing.BillingLifecycle;

import app.block.BlockPresenter;

import app.chat.loader.ThreadPreferenceLoader;

import app.wallpaper.ChatAppearancePresenterImpl;

import com.google.gson.Gson;
import com.prirara.chat.sms.data.ChatRepository;
import com.prirara.chat.sms.domain.entities.MessagesDataSource;
import com.prirara.chat.sms.domain.entities.models.LocationModel;
import com.prirara.chat.sms.presentation.chat.composer.ComposerFieldInjector;
import com.prirara.chat.sms.presentation.chat.floatingactivity.ChatBubbleActivity;
import com.prirara.chat.sms.presentation.chat.floatingactivity.ChatFloatingActivity;
import com.prirara.chat.sms.presentation.chat.mainactivity.ChatActivity;
import com.prirara.chat.sms.presentation.chatpreference.ChatPreferencesActivity;
import com.prirara.chat.sms.presentation.chatpreference.ChatPreferencesInjector;
import com.prirara.chat.sms.presentation.contacts.ContactsActivity;
import com.prirara.chat.sms.presentation.contacts.ContactsActivityInjector;
import com.prirara.chat.sms.presentation.core.BaseActivityInjector;
import com.prirara.chat.sms.presentation.launch.PermissionActivity;
import com.prirara.chat.sms.presentation.launch.PermissionActivityHelper;
import com.prirara.chat.sms.presentation.messenger.AdManager;
import com.prirara.chat.sms.presentation.messenger.MessengerActivity;
import com.prirara.chat.sms.presentation.messenger.MessengerActivityInjector;
import com.prirara.chat.sms.presentation.messenger.MessengerBaseInjector;
import com.prirara.chat.sms.presentation.messenger.MessengerPresenter;
import com.prirara.chat.sms.presentation.messenger.PresenterBinder;
import com.prirara.chat.sms.presentation.ringtone.RingtoneActivity;
import com.prirara.chat.sms.presentation.ringtone.RingtonePresenter;
import com.prirara.chat.sms.presentation.ringtone.RingtonePresenterInjector;
import com.prirara.chat.sms.presentation.settings.SettingsActivity;
import com.prirara.chat.sms.presentation.settings.SettingsActivityFields;

import prefs.SettingsUseCase;

import app.contacts.ContactForwardPresenter;

import app.cache.ThreadsPresenter;

import app.dao.mixeddb.RetryEntryDao;
import app.dao.mixeddb.SpamEntryDao;
import app.dao.mixeddb.SpamFilterDao;

import inject.internal.ProviderChecks;
import inject.internal.ScopedProvider;

import ads.AdRequest;

import app.chat.helpers.DateLabelFormatter;

import location.LocationHelperFactory;

import app.location.MessagesPresenterFactory;

import app.di.providers.ActivityModule;
import app.di.providers.ActivityProvider;
import app.di.providers.ChatModule;
import app.di.providers.ChatModule2;
import app.di.providers.ChatUseCaseFactory;
import app.di.providers.ComposeModule;
import app.di.providers.ContactModule;
import app.di.providers.ContactPresenterModule;
import app.di.providers.FileModule;
import app.di.providers.MediaModule;
import app.di.providers.NotificationModule;
import app.di.providers.PermissionModule;
import app.di.providers.SettingsModule;
import app.di.providers.SmsModule;
import app.di.providers.VoiceModule;

import app.analytics.EventBus;
import app.analytics.Navigator;

import io.reactivex.Scheduler;

import app.attachments.AttachmentPreviewDialog;
import app.attachments.AttachmentPreviewInjector;
import app.attachments.AttachmentsPresenter;

import javax.inject.Provider;

import app.messaging.AdRepositoryFactory;
import app.messaging.ChatRepositoryFactory;
import app.messaging.ChatThemeStoreFactory;
import app.messaging.ContactBlockPresenterFactory;
import app.messaging.ContactRepositoryFactory;
import app.messaging.ConversationPresenterFactory;
import app.messaging.EmojiPredictorFactory;
import app.messaging.IntentMessageProcessor;
import app.messaging.RingtoneRepositoryFactory;

import threads.ThreadPresenter;

import app.ringtone.SettingsPresenter;

import app.core.MessagingHelper;

import app.chat.thread.ChatPresenterBinder;
import app.chat.thread.ChatPresenterFactory;
import app.chat.thread.MagicCardThreadPresenter;

import verification.UpdateManager;

import app.chat.tasks.ChatQueryTask;
import app.chat.tasks.EmojiSuggestUseCase;
import app.chat.tasks.EmojiTextQuery;
import app.chat.tasks.MediaMessagesUseCase;
import app.chat.tasks.SavedMessageQuery;
import app.chat.tasks.ThreadMessagesQuery;

/**
 * Each build() call constructs a separate ActivityComponent with its own set of provider fields.
 * Objects held by the scoped providers are therefore tied to one component, not to the app.
 */
public final class ActivityComponent implements ActivityInjector {
    /**
     * Source of every app-level object. The nested adapters call it on each get(), and the inject
     * methods also call its accessors directly, each result passing through
     * ProviderChecks.checkComponentReturn.
     */
    private final AppComponent appComponent;
    /**
     * The provider fields are raw Provider, so every consumer casts get(), and a wrong wiring
     * shows up only as a ClassCastException at that cast. Field names do not follow the types they
     * yield. chatDataProvider gives a SpamEntryDao, chatStoreProvider an AdRequest,
     * chatListProvider a ThreadPreferenceLoader, contactsSourceProvider an AttachmentPresenter,
     * settingsProvider a SpamFilterDao and smsProvider an EmojiSuggestUseCase.
     */
    private Provider chatDataProvider;
    private Provider chatListProvider;
    private Provider chatRepositoryProvider;
    private Provider chatStoreProvider;
    private Provider contactsSourceProvider;
    private Provider messagesSourceProvider;
    private Provider settingsProvider;
    private Provider smsProvider;
    private final ActivityComponent self = this;
    /**
     * Yields the AppComponent's Scheduler from chatService() and is the second argument of every
     * ChatModule-based factory in initialize.
     */
    private Provider configProvider;
    /**
     * The only provider built from the ActivityModule. It is separate from contextFactory, which
     * wraps the AppComponent's Context.
     */
    private Provider contextProvider;
    private Provider accountProvider;
    private Provider chatFactory;
    private Provider repositoryProvider;
    /**
     * analyticsProvider yields the BlockPresenter, and analyticsProvider2 yields the
     * ChatQueryTask. Both are used by several presenters below.
     */
    private Provider analyticsProvider;
    private Provider contextFactory;
    private Provider themeFactory;
    private Provider preferenceFactory;
    private Provider memoryFactory;
    private Provider gsonFactory;
    private Provider mediaProvider;
    private Provider mediaFactory;
    private Provider analyticsProvider2;
    private Provider pollFactory;
    private Provider messengerFactory;
    private Provider filesFactory;
    private Provider mmsFactory;
    private Provider voiceProvider;
    private Provider settingsPresenterProvider;
    private Provider ringtonePresenterProvider;
    private Provider conversationFactory;
    /**
     * locationPresenterProvider yields a ThreadPresenter for RingtonePresenter, and
     * locationFactory2 yields the DateLabelFormatter for AttachmentsPresenter.
     */
    private Provider locationPresenterProvider;
    private Provider threadMessagesProvider;
    private Provider mediaMessagesProvider;
    private Provider locationFactory2;

    /**
     * The only way to obtain a Builder, since its constructor is private.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Only activityModule and appComponent have setters. chatModule stays null until build() fills
     * it.
     */
    public static final class Builder {
        private ActivityModule activityModule;
        private ChatModule chatModule;
        private AppComponent appComponent;

        public Builder activityModule(ActivityModule activityModule) {
            // The checked value is stored and the builder returned, so calls can be chained in any
            // order before build().
            this.activityModule = (ActivityModule) ProviderChecks.checkNotNull(activityModule);
            return this;
        }

        public ActivityInjector build() {
            // Checks run in the order activityModule, then appComponent, with the ChatModule
            // default applied between them.
            ProviderChecks.checkBuilderSet(this.activityModule, ActivityModule.class);
            // No method in this Builder assigns chatModule, so this branch is taken on every
            // build() and a new ChatModule backs each component.
            if (this.chatModule == null) {
                this.chatModule = new ChatModule();
            }
            ProviderChecks.checkBuilderSet(this.appComponent, AppComponent.class);
            // The result is typed as ActivityInjector, so callers see only the public inject
            // methods.
            return new ActivityComponent(this.activityModule, this.chatModule, this.appComponent);
        }

        public Builder appComponent(AppComponent appComponent) {
            this.appComponent = (AppComponent) ProviderChecks.checkNotNull(appComponent);
            return this;
        }

        private Builder() {
        }
    }

    private ActivityComponent(ActivityModule activityModule, ChatModule chatModule, AppComponent appComponent) {
        // The field is set before initialize runs. initialize itself uses the parameter, while the
        // private inject methods read this field later.
        this.appComponent = appComponent;
        initialize(activityModule, chatModule, appComponent);
    }

    /**
     * Each adapter below holds the AppComponent and calls one accessor on every get(), with no
     * caching of its own. It returns the checked result with a narrowed return type, which the raw
     * Provider interface allows. ConfigProvider returns the Scheduler from chatService().
     */
    private static final class ConfigProvider implements Provider {
        private final AppComponent appComponent;

        @Override
        public Scheduler get() {
            return (Scheduler) ProviderChecks.checkComponentReturn(this.appComponent.chatService());
        }

        ConfigProvider(AppComponent appComponent) {
            this.appComponent = appComponent;
        }
    }

    /**
     * Wraps messagesDataSource(), the same accessor that several presenter builders below call
     * directly instead of going through this provider.
     */
    private static final class MessagesSourceProvider implements Provider {
        private final AppComponent appComponent;

        @Override
        public MessagesDataSource get() {
            return (MessagesDataSource) ProviderChecks.checkComponentReturn(this.appComponent.messagesDataSource());
        }

        MessagesSourceProvider(AppComponent appComponent) {
            this.appComponent = appComponent;
        }
    }

    /**
     * Returns the SpamEntryDao from dataStore() and is used only by ConversationPresenterFactory.
     */
    private static final class ChatDataProvider implements Provider {
        private final AppComponent appComponent;

        @Override
        public SpamEntryDao get() {
            return (SpamEntryDao) ProviderChecks.checkComponentReturn(this.appComponent.dataStore());
        }

        ChatDataProvider(AppComponent appComponent) {
            this.appComponent = appComponent;
        }
    }

    /**
     * Returns the SpamFilterDao from userSession(). injectMessengerPresenter and injectLoader call
     * that accessor directly as well.
     */
    private static final class SettingsProvider implements Provider {
        private final AppComponent appComponent;

        @Override
        public SpamFilterDao get() {
            return (SpamFilterDao) ProviderChecks.checkComponentReturn(this.appComponent.userSession());
        }

        SettingsProvider(AppComponent appComponent) {
            this.appComponent = appComponent;
        }
    }

    /**
     * Returns the RetryEntryDao from configStore(), the last input of
     * ConversationPresenterFactory.
     */
    private static final class AccountProvider implements Provider {
        private final AppComponent appComponent;

        @Override
        public RetryEntryDao get() {
            return (RetryEntryDao) ProviderChecks.checkComponentReturn(this.appComponent.configStore());
        }

        AccountProvider(AppComponent appComponent) {
            this.appComponent = appComponent;
        }
    }

    /**
     * Returns the ChatRepository, which five scoped providers depend on.
     */
    private static final class RepositoryProvider implements Provider {
        private final AppComponent appComponent;

        @Override
        public ChatRepository get() {
            return (ChatRepository) ProviderChecks.checkComponentReturn(this.appComponent.chatRepository());
        }

        RepositoryProvider(AppComponent appComponent) {
            this.appComponent = appComponent;
        }
    }

    /**
     * Returns the application-level Context used by the repository and store factories.
     */
    private static final class ContextProvider implements Provider {
        private final AppComponent appComponent;

        @Override
        public Context get() {
            return (Context) ProviderChecks.checkComponentReturn(this.appComponent.context());
        }

        ContextProvider(AppComponent appComponent) {
            this.appComponent = appComponent;
        }
    }

    /**
     * Returns the AdCategoryDao from adProvider(), one of the three inputs of AdRepositoryFactory.
     */
    private static final class ThemeProvider implements Provider {
        private final AppComponent appComponent;

        @Override
        public AdCategoryDao get() {
            return (AdCategoryDao) ProviderChecks.checkComponentReturn(this.appComponent.adProvider());
        }

        ThemeProvider(AppComponent appComponent) {
            this.appComponent = appComponent;
        }
    }

    /**
     * Returns the AdEntryDao from adSettings(), the third input of AdRepositoryFactory.
     */
    private static final class PreferenceProvider implements Provider {
        private final AppComponent appComponent;

        @Override
        public AdEntryDao get() {
            return (AdEntryDao) ProviderChecks.checkComponentReturn(this.appComponent.adSettings());
        }

        PreferenceProvider(AppComponent appComponent) {
            this.appComponent = appComponent;
        }
    }

    /**
     * Returns the IntentMessageProcessor from createLocationService(). It is stored in gsonFactory
     * and fed to MediaModule.
     */
    private static final class MemoryProvider implements Provider {
        private final AppComponent appComponent;

        @Override
        public IntentMessageProcessor get() {
            return (IntentMessageProcessor) ProviderChecks.checkComponentReturn(this.appComponent.createLocationService());
        }

        MemoryProvider(AppComponent appComponent) {
            this.appComponent = appComponent;
        }
    }

    /**
     * Returns the shared Gson from the AppComponent. It is stored in pollFactory for
     * ChatThemeStoreFactory.
     */
    private static final class GsonProvider implements Provider {
        private final AppComponent appComponent;

        @Override
        public Gson get() {
            return (Gson) ProviderChecks.checkComponentReturn(this.appComponent.gson());
        }

        GsonProvider(AppComponent appComponent) {
            this.appComponent = appComponent;
        }
    }

    // Wires the provider graph; scoped providers hand out a single instance per component.
    private void initialize(ActivityModule activityModule, ChatModule chatModule, AppComponent appComponent) {
        // Assigned first because every module factory below receives it. Each factory is handed
        // the field's current value, so any provider used before assignment would be passed as
        // null.
        this.configProvider = new ConfigProvider(appComponent);
        // The ActivityModule is used only here. This provider feeds ConversationPresenterFactory
        // and ContactBlockPresenterFactory.
        this.contextProvider = ScopedProvider.asProvider(ActivityProvider.create(activityModule));
        // These four adapters must exist before the next factory call, which takes all four of
        // them along with contextProvider.
        this.messagesSourceProvider = new MessagesSourceProvider(appComponent);
        this.chatDataProvider = new ChatDataProvider(appComponent);
        this.settingsProvider = new SettingsProvider(appComponent);
        this.accountProvider = new AccountProvider(appComponent);
        this.chatFactory = ConversationPresenterFactory.create(this.contextProvider, this.messagesSourceProvider, this.chatDataProvider, this.settingsProvider, this.accountProvider);
        // The ThreadsPresenter behind this scoped provider is created once per component. It
        // is shared by messengerPresenter() and composerPresenter(). chatFactory itself is
        // unscoped and is only used when this scoped provider creates its single instance.
        this.repositoryProvider = ScopedProvider.asProvider(ContactPresenterModule.create(chatModule, this.configProvider, this.chatFactory));
        // One adapter feeds the BlockPresenter, ChatQueryTask, SettingsUseCase,
        // ThreadMessagesQuery and MediaMessagesUseCase providers, so it is created before the
        // first of them.
        this.chatRepositoryProvider = new RepositoryProvider(appComponent);
        // The resulting BlockPresenter is used by messengerPresenter(), contactsPresenter() and
        // composerPresenter().
        this.analyticsProvider = ScopedProvider.asProvider(PermissionModule.create(chatModule, this.configProvider, this.chatRepositoryProvider));
        // The Context, AdCategoryDao and AdEntryDao adapters are the three inputs of the ad
        // repository factory on the next step.
        this.contextFactory = new ContextProvider(appComponent);
        this.themeFactory = new ThemeProvider(appComponent);
        this.preferenceFactory = new PreferenceProvider(appComponent);
        this.memoryFactory = AdRepositoryFactory.create(this.contextFactory, this.themeFactory, this.preferenceFactory);
        // memoryFactory here is the ad repository factory. The AdRequest this scoped provider
        // yields is the same object in messengerPresenter() and composerPresenter().
        this.chatStoreProvider = ScopedProvider.asProvider(app.di.providers.ChatRepositoryFactory.create(chatModule, this.configProvider, this.memoryFactory));
        // Despite the name, this holds the IntentMessageProcessor adapter, and MediaModule turns
        // it into a SavedMessageQuery.
        this.gsonFactory = new MemoryProvider(appComponent);
        // The SavedMessageQuery provider is read by messengerPresenter(),
        // chatPreferencePresenter() and composerPresenter().
        this.mediaProvider = ScopedProvider.asProvider(MediaModule.create(chatModule, this.configProvider, this.gsonFactory));
        // Unscoped, and feeds two scoped providers: the ChatQueryTask one next and the
        // AttachmentPresenter one below. Each of them asks this factory on its own.
        this.mediaFactory = ContactBlockPresenterFactory.create(this.contextProvider, this.messagesSourceProvider);
        this.analyticsProvider2 = ScopedProvider.asProvider(ContactModule.create(chatModule, this.configProvider, this.chatRepositoryProvider, this.mediaFactory));
        // An emoji predictor built on the app Context becomes the EmojiSuggestUseCase behind
        // smsProvider, which only composerPresenter() reads.
        this.filesFactory = EmojiPredictorFactory.create(this.contextFactory);
        this.smsProvider = ScopedProvider.asProvider(ChatUseCaseFactory.create(chatModule, this.configProvider, this.filesFactory));
        // This is app.messaging.ChatRepositoryFactory. The same simple name from app.di.providers
        // is spelled out in full above to avoid the clash.
        this.mmsFactory = ChatRepositoryFactory.create(this.contextFactory);
        // Yields the EmojiTextQuery that only composerPresenter() reads.
        this.voiceProvider = ScopedProvider.asProvider(VoiceModule.create(chatModule, this.configProvider, this.mmsFactory));
        // Gson plus the app Context go into ChatThemeStoreFactory, whose result NotificationModule
        // turns into the ThreadPreferenceLoader.
        this.pollFactory = new GsonProvider(appComponent);
        this.messengerFactory = ChatThemeStoreFactory.create(this.contextFactory, this.pollFactory);
        this.chatListProvider = ScopedProvider.asProvider(NotificationModule.create(chatModule, this.configProvider, this.messengerFactory));
        // Reuses the unscoped mediaFactory to yield the AttachmentPresenter for
        // contactsPresenter().
        this.contactsSourceProvider = ScopedProvider.asProvider(SmsModule.create(chatModule, this.configProvider, this.mediaFactory));
        // A contact repository on the app Context, combined with the ChatRepository, yields the
        // SettingsUseCase behind settingsPresenter().
        this.settingsPresenterProvider = ContactRepositoryFactory.create(this.contextFactory);
        this.ringtonePresenterProvider = ScopedProvider.asProvider(SettingsModule.create(chatModule, this.configProvider, this.settingsPresenterProvider, this.chatRepositoryProvider));
        // A ringtone repository on the app Context yields the ThreadPresenter behind
        // ringtonePresenter().
        this.conversationFactory = RingtoneRepositoryFactory.create(this.contextFactory);
        this.locationPresenterProvider = ScopedProvider.asProvider(FileModule.create(chatModule, this.configProvider, this.conversationFactory));
        // ThreadMessagesQuery and, on the next step, MediaMessagesUseCase, which also takes the
        // messages data source. Both are consumed only by contactsPresenterFactory().
        this.threadMessagesProvider = ScopedProvider.asProvider(ComposeModule.create(chatModule, this.configProvider, this.chatRepositoryProvider));
        this.mediaMessagesProvider = ScopedProvider.asProvider(ChatModule2.create(chatModule, this.configProvider, this.chatRepositoryProvider, this.messagesSourceProvider));
        // The date label formatter needs neither ChatModule nor the preferences provider. Being
        // scoped, one DateLabelFormatter backs every AttachmentsPresenter built by this component.
        this.locationFactory2 = ScopedProvider.asProvider(LocationHelperFactory.create());
    }

    private AttachmentsPresenter contactsPresenterFactory() {
        // Builds a new AttachmentsPresenter on each call from four scoped providers. Its only
        // caller is injectDetailView.
        return new AttachmentsPresenter((MediaMessagesUseCase) this.mediaMessagesProvider.get(), (ThreadMessagesQuery) this.threadMessagesProvider.get(), (ChatQueryTask) this.analyticsProvider2.get(), (DateLabelFormatter) this.locationFactory2.get());
    }

    private MessengerPresenter messengerPresenter() {
        // The factory takes the ThreadsPresenter, BlockPresenter, the UpdateManager from
        // mediaManager(), AdRequest, SavedMessageQuery and messages data source. Its result is
        // then member-injected before being returned.
        return injectMessengerPresenter(MessagesPresenterFactory.createMessagesPresenter((ThreadsPresenter) this.repositoryProvider.get(), (BlockPresenter) this.analyticsProvider.get(), (UpdateManager) ProviderChecks.checkComponentReturn(this.appComponent.mediaManager()), (AdRequest) this.chatStoreProvider.get(), (SavedMessageQuery) this.mediaProvider.get(), (MessagesDataSource) ProviderChecks.checkComponentReturn(this.appComponent.messagesDataSource())));
    }

    private AttachmentPreviewDialog injectDetailView(AttachmentPreviewDialog instance) {
        // The dialog gets no base-activity fields, only its presenter and then a Navigator router
        // from syncService().
        AttachmentPreviewInjector.setPresenter(instance, contactsPresenterFactory());
        AttachmentPreviewInjector.setRouter(instance, (Navigator) ProviderChecks.checkComponentReturn(this.appComponent.syncService()));
        return instance;
    }

    private ChatFloatingActivity injectChatFloatingActivity2(ChatFloatingActivity instance) {
        // Every activity injector starts with these three steps in the same order: Navigator from
        // syncService(), LocationModel, then AdManager. The floating activity then gets a composer
        // presenter.
        BaseActivityInjector.setNavigator(instance, (Navigator) ProviderChecks.checkComponentReturn(this.appComponent.syncService()));
        BaseActivityInjector.setLocationModel(instance, (LocationModel) ProviderChecks.checkComponentReturn(this.appComponent.locationModel()));
        AdManagerBinder.bindAdManager(instance, (AdManager) ProviderChecks.checkComponentReturn(this.appComponent.adManager()));
        ComposerFieldInjector.injectInput(instance, composerPresenter());
        return instance;
    }

    private ChatBubbleActivity injectChatBubbleActivity2(ChatBubbleActivity instance) {
        // The same three base steps, then a composer presenter, exactly as for ChatActivity and
        // the floating activity.
        BaseActivityInjector.setNavigator(instance, (Navigator) ProviderChecks.checkComponentReturn(this.appComponent.syncService()));
        BaseActivityInjector.setLocationModel(instance, (LocationModel) ProviderChecks.checkComponentReturn(this.appComponent.locationModel()));
        AdManagerBinder.bindAdManager(instance, (AdManager) ProviderChecks.checkComponentReturn(this.appComponent.adManager()));
        ComposerFieldInjector.injectInput(instance, composerPresenter());
        return instance;
    }

    private MessengerPresenter injectMessengerPresenter(MessengerPresenter instance) {
        // Sets the presenter's model to the SpamFilterDao from userSession(). Every
        // MessengerPresenter built here passes through this step.
        PresenterBinder.bindModel(instance, (SpamFilterDao) ProviderChecks.checkComponentReturn(this.appComponent.userSession()));
        return instance;
    }

    private MessengerActivity injectMessengerActivity2(MessengerActivity instance) {
        BaseActivityInjector.setNavigator(instance, (Navigator) ProviderChecks.checkComponentReturn(this.appComponent.syncService()));
        BaseActivityInjector.setLocationModel(instance, (LocationModel) ProviderChecks.checkComponentReturn(this.appComponent.locationModel()));
        AdManagerBinder.bindAdManager(instance, (AdManager) ProviderChecks.checkComponentReturn(this.appComponent.adManager()));
        // messengerPresenter() is called separately for each handler, so each goes through its own
        // factory call and its own injectMessengerPresenter pass.
        MessengerBaseInjector.setSecondaryHandler(instance, messengerPresenter());
        MessengerBaseInjector.setPrimaryHandler(instance, messengerPresenter());
        // The state manager is the MessagingHelper that the AppComponent returns from database().
        MessengerBaseInjector.setStateManager(instance, (MessagingHelper) ProviderChecks.checkComponentReturn(this.appComponent.database()));
        // The activity handler is the BillingLifecycle returned by the AppComponent's
        // contactsSource().
        MessengerActivityInjector.setActivityHandler(instance, (BillingLifecycle) ProviderChecks.checkComponentReturn(this.appComponent.contactsSource()));
        return instance;
    }

    private ChatPreferencesActivity injectChatPreferencesActivity2(ChatPreferencesActivity instance) {
        BaseActivityInjector.setNavigator(instance, (Navigator) ProviderChecks.checkComponentReturn(this.appComponent.syncService()));
        BaseActivityInjector.setLocationModel(instance, (LocationModel) ProviderChecks.checkComponentReturn(this.appComponent.locationModel()));
        AdManagerBinder.bindAdManager(instance, (AdManager) ProviderChecks.checkComponentReturn(this.appComponent.adManager()));
        // After the three base steps the activity receives a freshly built
        // ChatAppearancePresenterImpl.
        ChatPreferencesInjector.injectPresenter(instance, chatPreferencePresenter());
        return instance;
    }

    private ContactForwardPresenter contactsPresenter() {
        // A new ContactForwardPresenter per call, built from the scoped AttachmentPresenter and
        // BlockPresenter and the AppComponent's messages data source.
        return new ContactForwardPresenter((AttachmentPresenter) this.contactsSourceProvider.get(), (BlockPresenter) this.analyticsProvider.get(), (MessagesDataSource) ProviderChecks.checkComponentReturn(this.appComponent.messagesDataSource()));
    }

    private RingtonePresenter ringtonePresenter() {
        // A new RingtonePresenter per call, wrapping the scoped ThreadPresenter from the
        // FileModule wiring.
        return new RingtonePresenter((ThreadPresenter) this.locationPresenterProvider.get());
    }

    private SettingsPresenter settingsPresenter() {
        // A new SettingsPresenter per call, wrapping the scoped SettingsUseCase from the
        // SettingsModule wiring.
        return new SettingsPresenter((SettingsUseCase) this.ringtonePresenterProvider.get());
    }

    /**
     * A new presenter is built on every call. Its ThreadPreferenceLoader, ChatQueryTask and
     * SavedMessageQuery are the scoped instances shared with composerPresenter().
     */
    private ChatAppearancePresenterImpl chatPreferencePresenter() {
        // The MessagesDataSource is fetched from the AppComponent on each call rather than through
        // messagesSourceProvider.
        return new ChatAppearancePresenterImpl((ThreadPreferenceLoader) this.chatListProvider.get(), (ChatQueryTask) this.analyticsProvider2.get(), (SavedMessageQuery) this.mediaProvider.get(), (MessagesDataSource) ProviderChecks.checkComponentReturn(this.appComponent.messagesDataSource()));
    }

    private ChatActivity injectChatActivity2(ChatActivity instance) {
        BaseActivityInjector.setNavigator(instance, (Navigator) ProviderChecks.checkComponentReturn(this.appComponent.syncService()));
        BaseActivityInjector.setLocationModel(instance, (LocationModel) ProviderChecks.checkComponentReturn(this.appComponent.locationModel()));
        AdManagerBinder.bindAdManager(instance, (AdManager) ProviderChecks.checkComponentReturn(this.appComponent.adManager()));
        // After the three base steps the activity gets a new composer presenter through
        // ComposerFieldInjector.
        ComposerFieldInjector.injectInput(instance, composerPresenter());
        return instance;
    }

    private MagicCardThreadPresenter injectLoader(MagicCardThreadPresenter instance) {
        // Sets the presenter's delegate to the SpamFilterDao from userSession(), the same accessor
        // used for MessengerPresenter.
        ChatPresenterBinder.setDelegate(instance, (SpamFilterDao) ProviderChecks.checkComponentReturn(this.appComponent.userSession()));
        return instance;
    }

    private RingtoneActivity injectRingtoneActivity2(RingtoneActivity instance) {
        BaseActivityInjector.setNavigator(instance, (Navigator) ProviderChecks.checkComponentReturn(this.appComponent.syncService()));
        BaseActivityInjector.setLocationModel(instance, (LocationModel) ProviderChecks.checkComponentReturn(this.appComponent.locationModel()));
        AdManagerBinder.bindAdManager(instance, (AdManager) ProviderChecks.checkComponentReturn(this.appComponent.adManager()));
        // After the three base steps the activity gets a new RingtonePresenter.
        RingtonePresenterInjector.injectPresenter(instance, ringtonePresenter());
        return instance;
    }

    private SettingsActivity injectSettingsActivity2(SettingsActivity instance) {
        BaseActivityInjector.setNavigator(instance, (Navigator) ProviderChecks.checkComponentReturn(this.appComponent.syncService()));
        BaseActivityInjector.setLocationModel(instance, (LocationModel) ProviderChecks.checkComponentReturn(this.appComponent.locationModel()));
        AdManagerBinder.bindAdManager(instance, (AdManager) ProviderChecks.checkComponentReturn(this.appComponent.adManager()));
        // After the three base steps the activity's settings field gets a new SettingsPresenter.
        SettingsActivityFields.assignSettingsField(instance, settingsPresenter());
        return instance;
    }

    /**
     * A new presenter is created on every call, so each activity injected with it gets its own
     * instance. Its AdRequest, ChatQueryTask, EmojiSuggestUseCase, BlockPresenter and other
     * scoped collaborators are the same objects for all of them within this component. The result
     * is member-injected through injectLoader before it is returned.
     */
    private MagicCardThreadPresenter composerPresenter() {
        // Java evaluates these arguments left to right, so each call queries the providers in the
        // listed order, from chatStoreProvider through repositoryProvider. The EventBus comes from
        // the AppComponent's messageSender().
        return injectLoader(ChatPresenterFactory.createPresenter((AdRequest) this.chatStoreProvider.get(), (ChatQueryTask) this.analyticsProvider2.get(), (EmojiSuggestUseCase) this.smsProvider.get(), (BlockPresenter) this.analyticsProvider.get(), (EmojiTextQuery) this.voiceProvider.get(), (SavedMessageQuery) this.mediaProvider.get(), (ThreadPreferenceLoader) this.chatListProvider.get(), (MessagesDataSource) ProviderChecks.checkComponentReturn(this.appComponent.messagesDataSource()), (EventBus) ProviderChecks.checkComponentReturn(this.appComponent.messageSender()), (ThreadsPresenter) this.repositoryProvider.get()));
    }

    private ContactsActivity injectContactsActivity2(ContactsActivity instance) {
        BaseActivityInjector.setNavigator(instance, (Navigator) ProviderChecks.checkComponentReturn(this.appComponent.syncService()));
        BaseActivityInjector.setLocationModel(instance, (LocationModel) ProviderChecks.checkComponentReturn(this.appComponent.locationModel()));
        AdManagerBinder.bindAdManager(instance, (AdManager) ProviderChecks.checkComponentReturn(this.appComponent.adManager()));
        // The only activity given two presenters. Each is built by its own call, contacts first
        // and composer second.
        ContactsActivityInjector.setContactsPresenter(instance, contactsPresenter());
        ContactsActivityInjector.setComposerPresenter(instance, composerPresenter());
        return instance;
    }

    private PermissionActivity injectPermissionActivity2(PermissionActivity instance) {
        BaseActivityInjector.setNavigator(instance, (Navigator) ProviderChecks.checkComponentReturn(this.appComponent.syncService()));
        BaseActivityInjector.setLocationModel(instance, (LocationModel) ProviderChecks.checkComponentReturn(this.appComponent.locationModel()));
        AdManagerBinder.bindAdManager(instance, (AdManager) ProviderChecks.checkComponentReturn(this.appComponent.adManager()));
        // The AppComponent's Scheduler is passed through setMainScheduler. This is the same
        // source that configProvider wraps.
        PermissionActivityHelper.setMainScheduler(instance, (Scheduler) ProviderChecks.checkComponentReturn(this.appComponent.chatService()));
        return instance;
    }

    /**
     * Each activity type has its own inject method, which fills that activity's own fields.
     */
    @Override
    public void injectContactsActivity(ContactsActivity activity) {
        injectContactsActivity2(activity);
    }

    /**
     * Fills the dialog's presenter and router. The returned instance is discarded because the
     * dialog is updated in place.
     */
    @Override
    public void injectOptionsView(AttachmentPreviewDialog instance) {
        injectDetailView(instance);
    }

    @Override
    public void injectChatActivity(ChatActivity activity) {
        // The private injector fills the fields in place, so its return value is not needed here.
        injectChatActivity2(activity);
    }

    @Override
    public void injectChatFloatingActivity(ChatFloatingActivity activity) {
        injectChatFloatingActivity2(activity);
    }

    @Override
    public void injectPermissionActivity(PermissionActivity activity) {
        // Performs the base steps and sets the main scheduler.
        injectPermissionActivity2(activity);
    }

    @Override
    public void injectRingtoneActivity(RingtoneActivity activity) {
        injectRingtoneActivity2(activity);
    }

    @Override
    public void injectSettingsActivity(SettingsActivity activity) {
        injectSettingsActivity2(activity);
    }

    @Override
    public void injectChatPreferencesActivity(ChatPreferencesActivity activity) {
        injectChatPreferencesActivity2(activity);
    }

    @Override
    public void injectMessengerActivity(MessengerActivity activity) {
        // Builds two MessengerPresenter results plus the state manager and activity handler for
        // this activity.
        injectMessengerActivity2(activity);
    }

    @Override
    public void injectChatBubbleActivity(ChatBubbleActivity activity) {
        // Gives the bubble activity the base fields and its own composer presenter, like
        // ChatActivity.
        injectChatBubbleActivity2(activity);
    }
}
