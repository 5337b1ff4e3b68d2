/*
 * Static registry that builds and hands out the SDK's collaborators: networking, storage, event
 * bus, session tracking, trace and crash sources, executors and UI helpers. Accessors come in four
 * kinds: plain factories that return a new object per call, lazy singletons in static fields,
 * double-checked singletons in volatile fields, and instances held through WeakReference that are
 * rebuilt once reclaimed. Every lock here is the ServiceLocator class monitor, shared by the
 * synchronized methods and the synchronized blocks, so accessors calling each other simply
 * re-enter it. Many accessors return null while a prerequisite such as the Context,
 * SharedPreferences or the database manager is missing, and leave their field unset so a later
 * call tries again.
 */
package app.di2;

import datasources.SpamEntryDaoImpl;

import uploads.TaskQueue;

import appcontext.AppState;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.DisplayMetrics;

import device.ConfigProvider;

import com.instabug.library.networkv2.NetworkManager;

import j$.util.concurrent.ConcurrentHashMap;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import batching.RequestBatcher;

import requests.SpamFilterDao;
import requests.ElasticDismisser;
import requests.PendingMessageDao;

public abstract class ServiceLocator {
    /**
     * Volatile fields back the double-checked accessors, which read them before taking the class
     * lock and read them again inside it before creating anything.
     */
    private static volatile sessions.SessionStore sessionStore = null;
    private static volatile config.ConfigCache analyticsCache = null;
    private static volatile events.TraceStore traceStore = null;
    private static volatile events.CrashStore crashStore = null;
    private static volatile sinkfactory.SinkFactory sessionSink = null;
    private static reportcontext.ContextCache uploadQueue = null;
    private static reportcontext.ReportCollector reportSink = null;
    private static volatile eventbus.EventBus eventBus = null;
    /**
     * A WeakReference keeps its instance only while some caller still references it; once it is
     * reclaimed, the next accessor call builds a new one, so callers can receive different
     * instances over time.
     */
    private static volatile WeakReference sessionRef = null;
    private static volatile WeakReference dataRef = null;
    private static volatile tracking.TrackerSource cacheRef = null;
    private static volatile WeakReference lifecycleRef = null;
    private static volatile lifecycle.LifecycleBus lifecycleBus = null;
    private static volatile holders.SettingsHolder settingsHolder = null;
    private static volatile WeakReference holderRef = null;

    /**
     * Set through setContext; getContext prefers it over the app context provider.
     */
    private static Context appContext = null;
    private static requests.RequestFactory networkHandler = null;
    private static requestcache.RequestCache requestCache = null;
    private static requests.RequestQueue requestQueue = null;
    private static tasks.TaskRunner taskRunner = null;
    /**
     * Thread pools keyed by name, filled by getPoolExecutor; null until the first pool is
     * requested.
     */
    private static Map executorMap = null;
    private static logging.LoggerStore clockSource = null;
    private static network.NetworkCache threadFactory = null;
    private static network.SyncHandler metricsHandler = null;
    private static cache.CacheStore logCollector = null;
    private static executors.ExecutorStore featureFlags = null;
    private static uploads.UploaderStore uploadRef = null;
    private static WeakReference connRef = null;
    private static WeakReference responseStoreRef = null;
    private static WeakReference reportRef = null;
    private static WeakReference memoryRef = null;
    private static queues.QueueStore dbSink = null;
    private static queues.SettingsStore ioSink = null;
    private static WeakReference dbRef = null;
    private static TaskQueue pendingTasks = null;
    private static apmtracking.ApmTracker fileCache = null;
    private static ui.LifecycleFactory sessionCollector = null;
    private static ui.TraceCollector traceCollector = null;
    private static crashes.CrashHandler crashHandler = null;
    private static ui.StateHandler pollingSink = null;
    private static volatile sessions.BootstrapStore cacheSink = null;

    /**
     * Returns null when the network factory or the preferences handler is missing, which happens
     * when no SharedPreferences exist; the config provider is passed on without a check.
     */
    private static eventbus.EventBus createDatabaseSource() {
        requests.NetworkFactory requestFactory = getNetworkFactory();
        requests.PreferencesHandler preferencesHandler = createPreferencesHandler();
        ConfigProvider crashExecutor = getCrashExecutor();
        if (requestFactory == null || preferencesHandler == null) {
            return null;
        }
        return new eventbus.DatabaseSource(requestFactory, crashExecutor, preferencesHandler);
    }

    /**
     * Returns the single RequestFactory seen through its NetworkFactory type; getTraceSink hands
     * out the same object as an ElasticDismisser.
     */
    public static requests.NetworkFactory getNetworkFactory() {
        return getRequestFactory();
    }

    /**
     * Created on first call from the config defaults and the policy holder instance, then kept,
     * since nothing here clears the field.
     */
    private static synchronized requests.RequestFactory getRequestFactory() {
        if (networkHandler == null) {
            networkHandler = new requests.RequestFactory(getCrashExecutor(), getPolicyStore());
        }
        return networkHandler;
    }

    /**
     * Stays null, and is tried again on each call, until SharedPreferences are available to build
     * the preferences handler.
     */
    public static synchronized requestcache.RequestCache getCacheHandler() {
        if (requestCache == null) {
            requests.NetworkFactory requestFactory = getNetworkFactory();
            requests.PreferencesHandler preferencesHandler = createPreferencesHandler();
            if (preferencesHandler != null && requestFactory != null) {
                requestCache = new requestcache.RequestCacheImpl(requestFactory, preferencesHandler);
            }
        }
        return requestCache;
    }

    public static synchronized tasks.TaskRunner createCrashCollector() {
        if (taskRunner == null) {
            taskRunner = new tasks.TaskRunnerImpl();
        }
        return taskRunner;
    }

    public static synchronized Executor getNamedExecutor(String str) {
        return threads.ThreadUtils.namedExecutor(str);
    }

    public static synchronized Executor getMainExecutor() {
        return threads.ThreadUtils.mainExecutor();
    }

    // One single-threaded pool per name, created on first use.
    public static synchronized Executor getPoolExecutor(String str) {
        // The map is created lazily and published to the field only after the first put, at the
        // end of the method.
        Map map = executorMap;
        if (map == null) {
            map = new ConcurrentHashMap();
        }
        // A cached pool is reused, so two calls with "db" return the same executor, and tasks for
        // one name run one at a time in submission order.
        ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) map.get(str);
        if (threadPoolExecutor != null) {
            return threadPoolExecutor;
        }
        // Core and maximum size are both 1 and the LinkedBlockingQueue is unbounded, so
        // submissions queue instead of being rejected; the 30-minute keep-alive only affects
        // threads beyond the core size, and there are none.
        ThreadPoolExecutor newExecutor = new ThreadPoolExecutor(1, 1, 30L, TimeUnit.MINUTES, new LinkedBlockingQueue(), new threads.NamedThreadFactory(str, 10));
        map.put(str, newExecutor);
        executorMap = map;
        return newExecutor;
    }

    /**
     * Unlike getPoolExecutor, each call returns a new NamedExecutor, sharing only the executor
     * manager's thread factory.
     */
    public static Executor createNamedExecutor(String str) {
        return new threading.NamedExecutor(str, threads.ThreadUtils.executorManager().threadFactory());
    }

    public static synchronized logging.LoggerStore getLoggerStore() {
        if (clockSource == null) {
            clockSource = new logging.LoggerStoreImpl();
        }
        return clockSource;
    }

    /**
     * Returns the same object as getFeatureStore: the ApmTracker from createApmTracker, or null
     * while no Context is known.
     */
    public static synchronized instances.InstanceStore getInstanceStore() {
        return createApmTracker();
    }

    public static synchronized network.NetworkCache getNetworkCache() {
        if (threadFactory == null) {
            threadFactory = new network.NetworkCacheImpl();
        }
        return threadFactory;
    }

    public static synchronized network.SyncHandler getSyncHandler() {
        if (metricsHandler == null) {
            // Built on first call and then kept; the database manager handed in is whatever
            // getDatabaseManager returns at that moment.
            metricsHandler = new network.SyncHandlerImpl(getDatabaseManager(), createPreferenceStore());
        }
        return metricsHandler;
    }

    public static reports.ReportStore createReportStore() {
        return new reports.ReportStoreImpl();
    }

    public static synchronized cache.CacheStore getCacheStore() {
        if (logCollector == null) {
            logCollector = new cache.CacheStoreImpl();
        }
        return logCollector;
    }

    public static synchronized executors.ExecutorStore getExecutorStore() {
        if (featureFlags == null) {
            featureFlags = new executors.ExecutorStoreImpl();
        }
        return featureFlags;
    }

    /**
     * Kept weakly: if the last StateCacheImpl was reclaimed, a fresh one is created and returned
     * directly.
     */
    public static synchronized batching.StateCache getStateCache() {
        Reference reference = connRef;
        if (reference == null || reference.get() == null) {
            batching.StateCacheImpl stateCacheImpl = new batching.StateCacheImpl();
            connRef = new WeakReference(stateCacheImpl);
            return stateCacheImpl;
        }
        return (batching.StateCache) connRef.get();
    }

    // Falls back to the context known to the app context provider.
    public static Context getContext() {
        Context context;
        // The provider's context is returned but not stored, so it is looked up again on every
        // call while appContext is unset.
        synchronized (ServiceLocator.class) {
            context = appContext;
            if (context == null) {
                if (!app.device.AppContextProvider.isAvailable()) {
                    return null;
                }
                context = app.device.AppContextProvider.getContext();
            }
        }
        return context;
    }

    /**
     * Caches the upload handler only once all four collaborators exist; otherwise crashHandler is
     * reassigned null and the next call tries again.
     */
    public static synchronized crashes.CrashHandler getUploadCache() {
        crashes.CrashHandler handler = crashHandler;
        if (handler == null) {
            sessionhandling.SessionHandler sessionHandler = createSessionHandler();
            batching.StateCache stateCache = getStateCache();
            requests.NetworkFactory requestFactory = getNetworkFactory();
            prefs.PreferenceStore preferencesHandler = createPreferenceStore();
            if (sessionHandler != null && stateCache != null && requestFactory != null && preferencesHandler != null) {
                handler = new crashes.UploadCacheImpl(sessionHandler, stateCache, requestFactory, preferencesHandler);
            }
        }
        crashHandler = handler;
        return handler;
    }

    /**
     * Weakly held; each new FileStoreImpl gets its fillers from a fresh UiTraceFillerProvider.
     */
    public static synchronized featurefillers.FileStore getFileStore() {
        Reference reference = reportRef;
        if (reference == null || reference.get() == null) {
            featurefillers.FileStoreImpl fileStoreImpl = new featurefillers.FileStoreImpl(createMemoryCollector());
            reportRef = new WeakReference(fileStoreImpl);
            return fileStoreImpl;
        }
        return (featurefillers.FileStore) reportRef.get();
    }

    public static synchronized SharedPreferences getSharedPreferences() {
        return preferences.PrefsProvider.getPreferences();
    }

    public static collectors.Collector createDefaultCollector() {
        return new collectors.DefaultCollector();
    }

    /**
     * Requires the event bus; without it there is no database collector, and callers such as
     * createCompositeHandler get null.
     */
    public static collectors.Collector createCollector() {
        eventbus.EventBus bus = getEventBus();
        if (bus != null) {
            return new collectors.DbCollector(bus);
        }
        return null;
    }

    public static collectors.Collector createPollingStore() {
        return new collectors.PollingCollector();
    }

    /**
     * Double-checked with a local copy, so the volatile field is read once on the fast path.
     */
    public static holders.SettingsHolder getSessionHolder() {
        holders.SettingsHolder holder = settingsHolder;
        if (holder == null) {
            synchronized (ServiceLocator.class) {
                holder = settingsHolder;
                if (holder == null) {
                    holder = new holders.SettingsHolder();
                    settingsHolder = holder;
                }
            }
        }
        return holder;
    }

    public static Provider createBasicProvider() {
        return new BasicProvider();
    }

    /**
     * Returns a new UiTraceFillerProvider, whose filler array is only built when first requested.
     */
    public static Provider createMemoryCollector() {
        return new UiTraceFillerProvider();
    }

    private static DisplayMetrics getDisplayMetrics(Context context) {
        return device.ResourceNames.getDisplayMetrics(context);
    }

    public static Provider createFallbackProvider() {
        return new DefaultProvider();
    }

    public static Provider createNetworkRequestFactory() {
        return new NetworkRequestFactory();
    }

    /**
     * Supplies an ExtraFeatureProvider; getSinkFactory builds on the same factory.
     */
    public static Provider createSessionFactory() {
        return new ExtraFeatureProvider();
    }

    /**
     * Each filler wraps the traces store, which is shared for as long as it stays referenced.
     */
    public static featurefillers.FeatureFiller createFeatureFiller() {
        return new features.FeatureFillerImpl(getTracesStore());
    }

    /**
     * Built once, with the cache handler current at that moment and fresh providers for network
     * requests and basic fillers.
     */
    public static synchronized requests.RequestQueue getCollectorHandler() {
        if (requestQueue == null) {
            requestQueue = new requests.RequestQueueImpl(getNetworkFactory(), getCacheHandler(), createNetworkRequestFactory(), createBasicProvider());
        }
        return requestQueue;
    }

    /**
     * Double-checked locking on the volatile field: the second check inside the lock stops two
     * threads from both creating an instance. getConfigCache, getEventStore, getTraceStore,
     * getBootstrapStore and getSinkFactory use the same pattern.
     */
    public static sessions.SessionStore getSessionCache() {
        if (sessionStore == null) {
            synchronized (ServiceLocator.class) {
                if (sessionStore == null) {
                    sessionStore = new sessions.SessionCacheImpl();
                }
            }
        }
        return sessionStore;
    }

    public static config.ConfigCache getConfigCache() {
        if (analyticsCache == null) {
            synchronized (ServiceLocator.class) {
                if (analyticsCache == null) {
                    analyticsCache = new config.ConfigCacheImpl();
                }
            }
        }
        return analyticsCache;
    }

    public static events.CrashStore getEventStore() {
        if (crashStore == null) {
            synchronized (ServiceLocator.class) {
                if (crashStore == null) {
                    crashStore = new events.CrashStoreImpl();
                }
            }
        }
        return crashStore;
    }

    public static events.TraceStore getTraceStore() {
        if (traceStore == null) {
            synchronized (ServiceLocator.class) {
                if (traceStore == null) {
                    traceStore = new events.TraceStoreImpl();
                }
            }
        }
        return traceStore;
    }

    /**
     * Each invocation of the returned provider builds a new composite handler, and yields null
     * while the event bus is unavailable.
     */
    public static Provider createDefaultTaskFactory() {
        return () -> createCompositeHandler();
    }

    /**
     * Weakly held; a new store gets a fresh Metrics and FrameTimer, so frame timing state is not
     * carried over after the previous store was reclaimed.
     */
    public static synchronized traces.TracesStore getTracesStore() {
        traces.TracesStore tracesStore;
        Reference reference = memoryRef;
        if (reference == null || reference.get() == null) {
            tracesStore = new traces.TracesStoreImpl(createMetrics(), new timing.FrameTimer());
            memoryRef = new WeakReference(tracesStore);
        } else {
            tracesStore = (traces.TracesStore) memoryRef.get();
        }
        return tracesStore;
    }

    /**
     * Combines the database-backed, default and polling collectors in that order, and also passes
     * the polling collector on its own. Returns null when the event bus is missing.
     */
    private static SpamEntryDaoImpl createCompositeHandler() {
        SpamEntryDaoImpl spamEntryDaoImpl = null;
        collectors.Collector collector = createCollector();
        if (collector != null) {
            collectors.Collector pollingCollector = createPollingStore();
            ArrayList arrayList = new ArrayList();
            arrayList.add(collector);
            arrayList.add(createDefaultCollector());
            arrayList.add(pollingCollector);
            spamEntryDaoImpl = new SpamEntryDaoImpl(new collectors.CompositeCollector(arrayList), pollingCollector);
        }
        return spamEntryDaoImpl;
    }

    /**
     * The network tracker and preference store are shared between the request batcher and the
     * uploader store, so both work on the same tracker instance.
     */
    public static synchronized uploads.UploaderStore getUploaderStore() {
        uploads.UploaderStore uploaderStore = uploadRef;
        if (uploaderStore == null) {
            nettracking.NetworkTracker networkTracker = createNetworkTracker();
            prefs.PreferenceStore preferenceStore = createPreferenceStore();
            RequestBatcher requestBatcher = new RequestBatcher(networkTracker, preferenceStore);
            uploaderStore = new uploads.UploaderStoreImpl(getNetworkFactory(), getTraceSink(), requestBatcher, networkTracker, preferenceStore);
            uploadRef = uploaderStore;
        }
        return uploaderStore;
    }

    public static ElasticDismisser getTraceSink() {
        return getRequestFactory();
    }

    public static synchronized handlers.Handler getTimeSource() {
        return timesource.HandlerFactory.create();
    }

    /**
     * The field is written back on every call; the net effect is lazy creation of one
     * TaskQueueImpl.
     */
    public static synchronized TaskQueue getRequestStore() {
        TaskQueue taskQueue = pendingTasks;
        if (taskQueue == null) {
            taskQueue = new uploads.TaskQueueImpl();
        }
        pendingTasks = taskQueue;
        return taskQueue;
    }

    /**
     * Double-checked over a weak reference: resolveReference turns an unset or cleared reference
     * into null, which triggers creation. No manager is made, and null is returned, while
     * getDatabaseManager yields null.
     */
    public static datasources.SessionManager getSessionManager() {
        datasources.SessionManager sessionManager = (datasources.SessionManager) resolveReference(sessionRef);
        if (sessionManager == null) {
            synchronized (ServiceLocator.class) {
                sessionManager = (datasources.SessionManager) resolveReference(sessionRef);
                if (sessionManager == null) {
                    database.DatabaseManager databaseManager = getDatabaseManager();
                    if (databaseManager != null) {
                        sessionManager = new datasources.SessionManagerImpl(databaseManager, createPreferenceStore());
                        sessionRef = new WeakReference(sessionManager);
                    }
                }
            }
        }
        return sessionManager;
    }

    public static holders.DataHolder getDataHolder() {
        holders.DataHolder dataHolder = (holders.DataHolder) resolveReference(holderRef);
        if (dataHolder == null) {
            synchronized (ServiceLocator.class) {
                dataHolder = (holders.DataHolder) resolveReference(holderRef);
                if (dataHolder == null) {
                    dataHolder = new holders.DataHolderImpl();
                    holderRef = new WeakReference(dataHolder);
                }
            }
        }
        return dataHolder;
    }

    /**
     * Null-safe get: an unset field and a reclaimed referent both read as null.
     */
    private static Object resolveReference(WeakReference weakReference) {
        if (weakReference != null) {
            return weakReference.get();
        }
        return null;
    }

    /**
     * Stores a reference only once a tracker was built, so a failed build is tried again on the
     * next call.
     */
    public static datasources.SessionTracker getSessionTracker() {
        datasources.SessionTracker sessionTracker = (datasources.SessionTracker) resolveReference(dataRef);
        if (sessionTracker == null) {
            synchronized (ServiceLocator.class) {
                sessionTracker = (datasources.SessionTracker) resolveReference(dataRef);
                if (sessionTracker == null) {
                    sessionTracker = createSessionTracker();
                    if (sessionTracker != null) {
                        dataRef = new WeakReference(sessionTracker);
                    }
                }
            }
        }
        return sessionTracker;
    }

    /**
     * Needs the session manager, state cache and event bus; the session manager depends on the
     * database manager, so without a Context this returns null.
     */
    private static datasources.SessionTracker createSessionTracker() {
        datasources.SessionManager sessionManager = getSessionManager();
        batching.StateCache stateCache = getStateCache();
        eventbus.EventBus bus = getEventBus();
        if (sessionManager != null && stateCache != null && bus != null) {
            return new datasources.SessionTrackerImpl(sessionManager, stateCache, bus, createPreferenceStore());
        }
        return null;
    }

    public static handlers.SinkHandler getNetworkSink() {
        return networksink.NetworkSinkFactory.create();
    }

    public static corestate.StateManager getStateManager() {
        return corestate.StateManager.getInstance();
    }

    /**
     * Returns the weakly held manager while it is alive; otherwise creates one with
     * DatabaseManager.create, but only when a Context is known. A failure is logged through a new
     * PreferenceStore and yields null, leaving dbRef unchanged so the next call retries.
     */
    public static synchronized database.DatabaseManager getDatabaseManager() {
        Reference reference = dbRef;
        if (reference != null && reference.get() != null) {
            return (database.DatabaseManager) dbRef.get();
        }
        if (getContext() != null) {
            try {
                database.DatabaseManager databaseManager = database.DatabaseManager.create();
                dbRef = new WeakReference(databaseManager);
                return databaseManager;
            } catch (Exception e) {
                createPreferenceStore().log("Error while getting database manager: " + e.getMessage());
                return null;
            }
        }
        return null;
    }

    public static eventsinks.EventSink createEventSink() {
        return new eventsinks.EventSinkImpl();
    }

    public static eventsinks.UploadHandler createUploadHandler() {
        return new eventsinks.UploadHandlerImpl(createEventSink(), createQueueHandler(), getNetworkFactory(), getStateCache());
    }

    /**
     * Returns null unless the database manager, preference store and network sink are all present;
     * the preference store is always freshly created, so the database manager and the sink decide
     * the outcome.
     */
    public static sessionhandling.SessionHandler createSessionHandler() {
        database.DatabaseManager databaseManager = getDatabaseManager();
        prefs.PreferenceStore preferenceStore = createPreferenceStore();
        handlers.SinkHandler networkSink = getNetworkSink();
        if (databaseManager == null || preferenceStore == null || networkSink == null) {
            return null;
        }
        return new sessionhandling.SessionHandlerImpl(databaseManager, preferenceStore, networkSink);
    }

    /**
     * Each call makes a new manager, but it shares the cached network cache, sync handler and
     * request factory.
     */
    public static network.UploadManager createUploadManager() {
        return new network.UploadManagerImpl(getNetworkCache(), getSyncHandler(), getNetworkFactory(), threads.ThreadUtils.mainExecutor(), getStateCache());
    }

    public static eventsinks.QueueHandler createQueueHandler() {
        return new eventsinks.QueueHandlerImpl(getDatabaseManager());
    }

    /**
     * createApmTracker takes no lock of its own; this method and getInstanceStore both hold the
     * class lock while it checks and sets fileCache.
     */
    public static synchronized apmtracking.FeatureStore getFeatureStore() {
        return createApmTracker();
    }

    public static tokens.TokenStore createTokenStore() {
        return new tokens.TokenStoreImpl();
    }

    public static requests.RequestPool createRequestPool() {
        return new requests.RequestPoolImpl();
    }

    public static pending.PendingStore createPendingStore() {
        return new pending.PendingStoreImpl();
    }

    public static probes.Probe createProbe() {
        return new probes.ProbeImpl();
    }

    public static trimming.Trimmer createTrimmer() {
        return new trimming.TrimmerImpl();
    }

    /**
     * Double-checked, but a null result from createTrackerSource leaves cacheRef null, so creation
     * is tried again on later calls.
     */
    public static tracking.TrackerSource getCrashSink() {
        if (cacheRef == null) {
            synchronized (ServiceLocator.class) {
                if (cacheRef == null) {
                    cacheRef = createTrackerSource();
                }
            }
        }
        return cacheRef;
    }

    private static tracking.TrackerSource createTrackerSource() {
        eventbus.EventBus bus = getEventBus();
        requests.NetworkFactory networkFactory = getNetworkFactory();
        if (bus == null || networkFactory == null) {
            return null;
        }
        // Method references defer the session tracker and preference store lookups until the
        // tracker source invokes them, instead of resolving them now.
        Provider provider = ServiceLocator::getSessionTracker;
        Provider preferenceStoreProvider = ServiceLocator::createPreferenceStore;
        return new tracking.TrackerSourceImpl(bus, networkFactory, provider, preferenceStoreProvider, createWebViewExecutor());
    }

    public static sessions.BootstrapStore getBootstrapStore() {
        if (cacheSink == null) {
            synchronized (ServiceLocator.class) {
                if (cacheSink == null) {
                    cacheSink = new sessions.BootstrapStoreImpl();
                }
            }
        }
        return cacheSink;
    }

    /**
     * Built once, around a new ExtraFeatureProvider.
     */
    public static sinkfactory.SinkFactory getSinkFactory() {
        if (sessionSink == null) {
            synchronized (ServiceLocator.class) {
                if (sessionSink == null) {
                    sessionSink = new com.instabug.apm.i_2(createSessionFactory());
                }
            }
        }
        return sessionSink;
    }

    /**
     * Needs a Context: stays null, and is tried again, until one is known. createReportCollector
     * follows the same rule.
     */
    public static synchronized reportcontext.ContextCache getContextCache() {
        if (uploadQueue == null) {
            Context context = getContext();
            if (context != null) {
                uploadQueue = new reportcontext.ContextCache(context);
            }
        }
        return uploadQueue;
    }

    public static synchronized reportcontext.ReportCollector createReportCollector() {
        if (reportSink == null) {
            Context context = getContext();
            if (context != null) {
                reportSink = new reportcontext.ReportCollector(context);
            }
        }
        return reportSink;
    }

    public static collection.DataCollector createDataCollector() {
        return new collection.DataCollectorImpl();
    }

    /**
     * The fast path returns the volatile field without locking. Inside the lock the field is
     * checked again, and a null from createDatabaseSource is stored as is, so the next call tries
     * to build it again.
     */
    public static eventbus.EventBus getEventBus() {
        if (eventBus != null) {
            return eventBus;
        }
        eventbus.EventBus bus;
        synchronized (ServiceLocator.class) {
            if (eventBus == null) {
                eventBus = createDatabaseSource();
                return eventBus;
            }
            bus = eventBus;
        }
        return bus;
    }

    /**
     * Null when there is no event bus.
     */
    public static PendingMessageDao createTraceManager() {
        eventbus.EventBus bus = getEventBus();
        if (bus != null) {
            return new eventbus.TraceManager(bus);
        }
        return null;
    }

    /**
     * Builds a crash source for the given id only on SDK 26 and above; on SDK 25, for example, it
     * returns null straight away. It also needs the data source and the lifecycle handler. The
     * source gets a new web view executor, the shared scheduler, and fresh lifecycle features and
     * stats handler.
     */
    public static datasources.CrashSource createCrashHandler(Long id) {
        if (device.ResourceNames.getSdkVersion() >= 26) {
            datasources.DataSource dataSource = createDataSource();
            lifecyclehandling.LifecycleHandler sessionLifecycleHandler = getLifecycleHandler();
            if (dataSource != null && sessionLifecycleHandler != null) {
                return new datasources.CrashSourceImpl(id, dataSource, sessionLifecycleHandler, createLifecycleFeatures(), createTaskFactory(dataSource), createWebViewExecutor(), threads.ThreadUtils.executorManager().scheduler(), createStatsHandler());
            }
        }
        return null;
    }

    /**
     * Each data source gets its own empty HashMap and a new composite handler provider; returns
     * null without the event bus or the session tracker.
     */
    public static datasources.DataSource createDataSource() {
        eventbus.EventBus bus = getEventBus();
        datasources.SessionTracker sessionTracker = getSessionTracker();
        if (bus == null || sessionTracker == null) {
            return null;
        }
        return new datasources.DataSourceImpl(bus, sessionTracker, createDefaultTaskFactory(), createReportHandler(), new HashMap());
    }

    private static lifecyclehandling.StatsHandler createStatsHandler() {
        return new lifecyclehandling.StatsHandlerImpl();
    }

    public static handlers.Handler getCacheFactory() {
        return reporthandling.HandlerFactory.create();
    }

    public static policy.PolicyStore getPolicyStore() {
        return policies.PolicyHolder.getInstance();
    }

    public static tracefactory.TraceFactory createTraceFactory() {
        return new tracefactory.TraceFactoryImpl();
    }

    public static com.instabug.apm.h_2 createApmHandler() {
        return new com.instabug.apm.h_2(createPreferenceStore());
    }

    public static metrics.Metrics createMetrics() {
        return new metrics.MetricsImpl();
    }

    public static ConfigProvider getCrashExecutor() {
        return prefsutils.PrefsUtils.getDefaults();
    }

    /**
     * Wraps SharedPreferences in SpamFilterDao; returns null when getSharedPreferences gives null.
     * createSettingsHandler does the same with SharedPrefsHandler.
     */
    public static requests.PreferencesHandler createPreferencesHandler() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        if (sharedPreferences != null) {
            return new SpamFilterDao(sharedPreferences);
        }
        return null;
    }

    public static requests.PreferencesHandler createSettingsHandler() {
        SharedPreferences sharedPreferences = getSharedPreferences();
        if (sharedPreferences != null) {
            return new requests.SharedPrefsHandler(sharedPreferences);
        }
        return null;
    }

    /**
     * The returned provider captures the Context now but reads the display metrics only when
     * invoked; returns null when no Context is known.
     */
    public static Provider createContextProvider() {
        final Context context = getContext();
        if (context != null) {
            return () -> getDisplayMetrics(context);
        }
        return null;
    }

    private static factories.TaskFactory createTaskFactory(datasources.DataSource dataSource) {
        return new datasources.DataSourceBridge(dataSource, createWebViewExecutor());
    }

    public static handlers.Handler createReportHandler() {
        return new reporthandling.ReportHandlerImpl(getCacheFactory());
    }

    /**
     * Each call creates a new executor named "WebViewExecutor" on the shared thread factory.
     */
    public static Executor createWebViewExecutor() {
        return new threading.NamedExecutor("WebViewExecutor", threads.ThreadUtils.executorManager().threadFactory());
    }

    public static nettracking.NetworkTracker createNetworkTracker() {
        return new nettracking.NetworkTracker().withCallback(new callbacks.TrackerCallback(createPreferenceStore()));
    }

    /**
     * The returned factory casts its argument to Long, so any other type fails with
     * ClassCastException; each call builds a new crash source.
     */
    public static factories.TaskFactory createTaskScheduler() {
        return value -> createCrashHandler((Long) value);
    }

    public static lifecyclefeatures.SessionFeatures createLifecycleFeatures() {
        return new lifecyclefeatures.SessionFeatures();
    }

    /**
     * Returns a new store on every call, each wrapping the shared request factory;
     * getUploaderStore keeps one instance and passes it to both of its users.
     */
    public static prefs.PreferenceStore createPreferenceStore() {
        return new prefs.PreferenceStore(getNetworkFactory());
    }

    public static NetworkManager createNetworkManager() {
        return new NetworkManager();
    }

    /**
     * Double-checked over the weak reference; createWeakStateHandler can return null, which leaves
     * the field null and makes the final resolve return null.
     */
    public static lifecyclehandling.LifecycleHandler getLifecycleHandler() {
        if (resolveReference(lifecycleRef) == null) {
            synchronized (ServiceLocator.class) {
                if (resolveReference(lifecycleRef) == null) {
                    lifecycleRef = createWeakStateHandler();
                }
            }
        }
        return (lifecyclehandling.LifecycleHandler) resolveReference(lifecycleRef);
    }

    /**
     * Needs both a display metrics provider, which depends on a Context, and the event bus.
     */
    private static WeakReference createWeakStateHandler() {
        Provider contextProvider = createContextProvider();
        eventbus.EventBus bus = getEventBus();
        if (contextProvider == null || bus == null) {
            return null;
        }
        return new WeakReference(new lifecyclehandling.LifecycleHandler(contextProvider, bus));
    }

    public static monitors.Monitor createMonitor() {
        return new monitors.MonitorImpl(createLegacyTracker(), createPreferenceStore());
    }

    /**
     * Chooses by platform level: SDK_INT 29 or higher gives ModernTracker, so API 28 gets
     * LegacyTrackerImpl.
     */
    public static monitors.LegacyTracker createLegacyTracker() {
        if (Build.VERSION.SDK_INT >= 29) {
            return new monitors.ModernTracker();
        }
        return new monitors.LegacyTrackerImpl();
    }

    public static AppState getDefaultAppState() {
        return appcontext.AppStates.DEFAULT;
    }

    public static String getAppVersion() {
        return settings.SettingsManager.getInstance().getVersion();
    }

    public static void setContext(Context context) {
        appContext = context;
    }

    /**
     * Double-checked with a local copy; the bus dispatches on a named executor that is created
     * only together with the bus itself.
     */
    public static lifecycle.LifecycleBus getDispatcher() {
        lifecycle.LifecycleBus bus = lifecycleBus;
        if (bus == null) {
            synchronized (ServiceLocator.class) {
                bus = lifecycleBus;
                if (bus == null) {
                    lifecycleBus = new lifecycle.LifecycleBus(createNamedExecutor("app_state_dispatcher_executor"));
                    return lifecycleBus;
                }
            }
        }
        return bus;
    }

    /**
     * Weakly held, like getStateCache.
     */
    public static synchronized responses.ResponseStore getResponseStore() {
        Reference reference = responseStoreRef;
        if (reference == null || reference.get() == null) {
            responses.ResponseStoreImpl responseStoreImpl = new responses.ResponseStoreImpl();
            responseStoreRef = new WeakReference(responseStoreImpl);
            return responseStoreImpl;
        }
        return (responses.ResponseStore) responseStoreRef.get();
    }

    /**
     * Uses the same write-back pattern as getRequestStore.
     */
    public static synchronized queues.SettingsStore getSettingsStore() {
        queues.SettingsStore settingsStore = ioSink;
        if (settingsStore == null) {
            settingsStore = new queues.SettingsStoreImpl();
        }
        ioSink = settingsStore;
        return settingsStore;
    }

    public static synchronized queues.QueueStore getQueueStore() {
        if (dbSink == null) {
            dbSink = new queues.QueueStoreImpl();
        }
        return dbSink;
    }

    /**
     * Built only when both the context cache and the report collector exist, which requires a
     * Context; until then fileCache stays null and each caller tries again.
     */
    private static apmtracking.ApmTracker createApmTracker() {
        if (fileCache == null) {
            reportcontext.ContextCache contextCache = getContextCache();
            reportcontext.ReportCollector reportCollector = createReportCollector();
            if (contextCache != null && reportCollector != null) {
                fileCache = new apmtracking.ApmTracker(contextCache, reportCollector, createReportStore(), getNetworkFactory(), createPreferenceStore(), new normalization.Normalizer());
            }
        }
        return fileCache;
    }

    public static synchronized ui.TraceCollector getReportCollector() {
        if (traceCollector == null) {
            traceCollector = new ui.TraceCollector();
        }
        return traceCollector;
    }

    /**
     * Created once: the Context and flag from the first call are kept, and arguments to later
     * calls are ignored. The readiness check is evaluated lazily against that first Context.
     */
    public static synchronized ui.StateHandler getStateHandler(final Context context, boolean enabled) {
        if (pollingSink == null) {
            pollingSink = new ui.StateHandlerImpl(() -> isContextReady(context), enabled, createUiFactory());
        }
        return pollingSink;
    }

    /**
     * Same first-call-wins rule as getStateHandler.
     */
    public static synchronized ui.LifecycleFactory getLifecycleFactory(Context context, boolean enabled) {
        if (sessionCollector == null) {
            sessionCollector = new ui.LifecycleFactory(context, enabled);
        }
        return sessionCollector;
    }

    public static Class getServiceClass() {
        return ServiceLocator.class;
    }

    /**
     * Synchronized but not cached: each call returns a new UiFactoryImpl.
     */
    public static synchronized ui.UiFactory createUiFactory() {
        return new ui.UiFactoryImpl();
    }

    private static Boolean isContextReady(Context context) {
        return readiness.ContextReadiness.isReady(context);
    }
}
