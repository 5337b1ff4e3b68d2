/*
 * Counts successful and failed network requests into a daily counter pair and writes it to a cache
 * through cachingManager. Every entry point posts its work to executor, where it runs under a lock
 * on this manager, so diagnostics, requestCount and timeoutFuture change one action at a time.
 * onStart loads the cached counters, subscribes to SDK events and moves a past day into the second
 * slot; until that load has set diagnostics, and whenever configurationProvider.a() is false,
 * request events are dropped. Each counted request either dumps at five pending requests or
 * restarts a ten-second timer, and a session-end SDK event flushes at once.
 */
package app.diagnostics;

import bd.w0_2;

import common.InstabugLogger;

import ea.d_2;

import fa.f_2;
import fa.i_2;

import kotlin.Function;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.FunctionAdapter;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import network.diagnostics.NetworkDiagnostics;
import network.diagnostics.NetworkDiagnosticsWrapper;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class NetworkDiagnosticsManager implements DiagnosticsListener {
    public static final Companion companion = new Companion(null);
    private NetworkDiagnosticsWrapper diagnostics;
    private final Executor mainThreadExecutor;
    private final hd.c_2 executor;
    private final dc.c_2 configurationProvider;
    private final cc.a_2 cachingManager;
    private final ScheduledExecutorService scheduledExecutor;
    /**
     * The single pending timed dump, or null; it is cancelled before a new one is scheduled.
     */
    private ScheduledFuture timeoutFuture;
    /**
     * Requests counted since the last dump, not since the day began; set back to 0 only after a
     * write to the cache.
     */
    private int requestCount;
    private f_2 sdkEventSubscription;

    public NetworkDiagnosticsManager(hd.c_2 executor, dc.c_2 configurationProvider2, cc.a_2 cachingManager2, ScheduledExecutorService scheduledExecutor2, Executor mainThreadExecutor2) {
        Intrinsics.checkNotNullParameter(executor, "executor");
        Intrinsics.checkNotNullParameter(configurationProvider2, "configurationProvider");
        Intrinsics.checkNotNullParameter(cachingManager2, "cachingManager");
        Intrinsics.checkNotNullParameter(scheduledExecutor2, "scheduledExecutor");
        Intrinsics.checkNotNullParameter(mainThreadExecutor2, "mainThreadExecutor");
        this.executor = executor;
        this.configurationProvider = configurationProvider2;
        this.cachingManager = cachingManager2;
        this.scheduledExecutor = scheduledExecutor2;
        this.mainThreadExecutor = mainThreadExecutor2;
    }

    /**
     * These static bridges let the nested listener and session-end action reach private members.
     */
    public static final void dispatchSdkEvent(NetworkDiagnosticsManager manager, d_2 event) {
        manager.handleSdkEvent(event);
    }

    public static final void stopScheduledDump(NetworkDiagnosticsManager manager) {
        manager.cancelScheduledDump();
    }

    public static final void flushDiagnostics(NetworkDiagnosticsManager manager) {
        manager.dumpToCache();
    }

    private static final void runAction(Function0 tmp0) {
        Intrinsics.checkNotNullParameter(tmp0, "$tmp0");
        tmp0.invoke();
    }

    private final void postToExecutor(Runnable action) {
        // Holding the lock serialises queued actions with each other and with a synchronous
        // dumpOnSessionEnd.
        executor.R0("NetworkDiagnostics", () -> {
            synchronized (this) {
                action.run();
            }
        });
    }

    private static final void loadCachedDiagnostics(final NetworkDiagnosticsManager this$0) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        if (this$0.configurationProvider.a()) {
            InstabugLogger.i("IBG-Core", "Loading cached network diagnostics");
            // Replaces any counters already held in memory with what the cache returns.
            this$0.diagnostics = this$0.cachingManager.a();
            this$0.subscribeToSdkEvents();
            this$0.clearStaleState();
        }
    }

    private static final void incrementFailedRequests(final NetworkDiagnosticsManager this$0) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        if (this$0.configurationProvider.a() && this$0.diagnostics != null) {
            // Counted before today's counters are updated, so the threshold check below already
            // sees this request.
            this$0.requestCount++;
            NetworkDiagnosticsWrapper networkDiagnosticsWrapper = this$0.diagnostics;
            if (networkDiagnosticsWrapper != null) {
                // Builds a copy of today's counters with only the failure count raised by one (for
                // example 2 becomes 3). The other fields keep their current values.
                NetworkDiagnostics today = networkDiagnosticsWrapper.getToday();
                this$0.diagnostics = networkDiagnosticsWrapper.copy(today.copy(today.getDate(), today.getSuccessCount(), today.getFailCount() + 1), networkDiagnosticsWrapper.getLastActiveDay());
                StringBuilder sb2 = new StringBuilder();
                sb2.append("ND: Number of failed requests increased: ");
                NetworkDiagnosticsWrapper networkDiagnosticsWrapper2 = this$0.diagnostics;
                sb2.append(networkDiagnosticsWrapper2 != null ? networkDiagnosticsWrapper2.getToday() : null);
                InstabugLogger.d("IBG-Core", sb2.toString());
                this$0.checkThresholdAndDump();
            }
        }
    }

    private final void cancelScheduledDump() {
        Future future = this.timeoutFuture;
        if (future != null) {
            // false lets a dump that is already running finish; only one not yet started is
            // stopped.
            future.cancel(false);
        }
        this.timeoutFuture = null;
    }

    private static final void incrementSucceededRequests(final NetworkDiagnosticsManager this$0) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        if (this$0.configurationProvider.a() && this$0.diagnostics != null) {
            this$0.requestCount++;
            NetworkDiagnosticsWrapper networkDiagnosticsWrapper = this$0.diagnostics;
            if (networkDiagnosticsWrapper != null) {
                // Same as the failed path, but only the success count is raised by one.
                NetworkDiagnostics today = networkDiagnosticsWrapper.getToday();
                this$0.diagnostics = networkDiagnosticsWrapper.copy(today.copy(today.getDate(), today.getSuccessCount() + 1, today.getFailCount()), networkDiagnosticsWrapper.getLastActiveDay());
                StringBuilder sb2 = new StringBuilder();
                sb2.append("ND: Number of succeeded requests increased: ");
                NetworkDiagnosticsWrapper networkDiagnosticsWrapper2 = this$0.diagnostics;
                sb2.append(networkDiagnosticsWrapper2 != null ? networkDiagnosticsWrapper2.getToday() : null);
                InstabugLogger.d("IBG-Core", sb2.toString());
                this$0.checkThresholdAndDump();
            }
        }
    }

    private final void handleSdkEvent(d_2 event) {
        if (Intrinsics.areEqual(event, d_2.o_2.a_2.b)) {
            // Only this one event is acted on; the boolean from Sc.a_2.F().u0() decides whether
            // the flush runs on this thread or is posted to the executor.
            dumpOnSessionEnd(Sc.a_2.F().u0());
        }
    }

    // Dumps once five requests have been counted, otherwise schedules a timed dump
    private final void checkThresholdAndDump() {
        // Cancelling first keeps at most one timer, and each request below the threshold restarts
        // the ten-second wait: with four requests a second apart, one dump runs ten seconds after
        // the fourth, while a fifth request dumps at once and sets the count back to 0.
        cancelScheduledDump();
        if (this.requestCount < 5) {
            scheduleTimedDump();
            return;
        }
        InstabugLogger.i("IBG-Core", "Request count threshold reached. Dumping network diagnostics to cache");
        StringBuilder sb2 = new StringBuilder();
        sb2.append("ND: ");
        sb2.append(this.diagnostics);
        InstabugLogger.d("IBG-Core", sb2.toString());
        dumpToCache();
    }

    private static final void postTimedDump(final NetworkDiagnosticsManager this$0) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // The timer fires on the scheduled executor's thread, so the dump is posted back to
        // executor to run under the same lock as the counter updates.
        this$0.postToExecutor(() -> timedDumpToCache(this$0));
    }

    private final void dumpToCache() {
        // Does nothing when no request has been counted since the last write, so repeated flushes
        // write at most once.
        if (this.requestCount > 0 && this.diagnostics != null) {
            cc.a_2 manager = this.cachingManager;
            NetworkDiagnosticsWrapper networkDiagnosticsWrapper = this.diagnostics;
            manager.c(networkDiagnosticsWrapper);
            // The count resets only after the cache call returns.
            resetRequestCount();
        }
    }

    private static final void timedDumpToCache(NetworkDiagnosticsManager this$0) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        InstabugLogger.i("IBG-Core", "Network diagnostics timed dumping to cache");
        StringBuilder sb2 = new StringBuilder();
        sb2.append("ND: ");
        sb2.append(this$0.diagnostics);
        InstabugLogger.d("IBG-Core", sb2.toString());
        this$0.dumpToCache();
    }

    private final void clearStaleState() {
        NetworkDiagnosticsWrapper networkDiagnosticsWrapper = this.diagnostics;
        // When today's date no longer equals w0_2.a.a(), the counters restart at zero.
        // The previous counters move into the wrapper's second slot.
        if (networkDiagnosticsWrapper != null && !Intrinsics.areEqual(networkDiagnosticsWrapper.getToday().getDate(), w0_2.a.a())) {
            this.diagnostics = new NetworkDiagnosticsWrapper(new NetworkDiagnostics(), networkDiagnosticsWrapper.getToday());
        }
    }

    private final void resetRequestCount() {
        this.requestCount = 0;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }

    public final void scheduleTimedDump() {
        // Overwrites timeoutFuture without cancelling the previous one, so callers cancel first,
        // as checkThresholdAndDump does.
        this.timeoutFuture = this.scheduledExecutor.schedule(() -> postTimedDump(this), 10000, TimeUnit.MILLISECONDS);
    }

    public final void subscribeToSdkEvents() {
        // Adapts the event bus callback g to handleSdkEvent; equals and hashCode come from a
        // function reference bound to this manager, so two listeners made for the same manager
        // compare equal.
        final class SdkEventListener implements i_2, FunctionAdapter {
            SdkEventListener() {
            }

            @Override
            public final boolean equals(Object obj) {
                return (obj instanceof i_2) && (obj instanceof FunctionAdapter) ? Intrinsics.areEqual(getFunctionDelegate(), ((FunctionAdapter) obj).getFunctionDelegate()) : false;
            }

            @Override
            public void g(Object obj) {
                onEvent((d_2) obj);
            }

            @Override
            public final int hashCode() {
                return getFunctionDelegate().hashCode();
            }

            public final void onEvent(d_2 p02) {
                Intrinsics.checkNotNullParameter(p02, "p0");
                NetworkDiagnosticsManager.dispatchSdkEvent(NetworkDiagnosticsManager.this, p02);
            }

            @Override
            public final Function getFunctionDelegate() {
                return new FunctionReferenceImpl(1, NetworkDiagnosticsManager.this, NetworkDiagnosticsManager.class, "handleSDKCoreEvents", "handleSDKCoreEvents(Lcom/instabug/library/core/eventbus/coreeventbus/IBGSdkCoreEvent;)V", 0);
            }
        }
        // The returned handle is kept in sdkEventSubscription and replaced on each call.
        this.sdkEventSubscription = ea.c_2.a(new SdkEventListener());
    }

    @Override
    public void onStart() {
        postToExecutor(() -> loadCachedDiagnostics(this));
    }

    @Override
    public void onStop() {
        // Runs directly on the caller's thread, outside the executor and the lock, and does not
        // flush pending counts first.
        this.cachingManager.b();
    }

    @Override
    public void onRequestFailed() {
        postToExecutor(() -> incrementFailedRequests(this));
    }

    @Override
    public void onRequestSucceeded() {
        postToExecutor(() -> incrementSucceededRequests(this));
    }

    public void dumpOnSessionEnd(boolean synchronous) {
        final class SessionEndAction extends Lambda implements Function0 {
            SessionEndAction() {
                super(0);
            }

            @Override
            public Object invoke() {
                runSessionEndActions();
                return Unit.INSTANCE;
            }

            /**
             * The timer is cancelled before flushing so no pending timed dump is left to fire
             * after this flush.
             */
            public final void runSessionEndActions() {
                NetworkDiagnosticsManager.stopScheduledDump(NetworkDiagnosticsManager.this);
                NetworkDiagnosticsManager.flushDiagnostics(NetworkDiagnosticsManager.this);
            }
        }
        InstabugLogger.i("IBG-Core", "Session ended. Dumping network diagnostics to cache");
        StringBuilder sb2 = new StringBuilder();
        sb2.append("ND: ");
        // This log reads diagnostics before the lock is taken.
        sb2.append(this.diagnostics);
        InstabugLogger.d("IBG-Core", sb2.toString());
        final Function0 action = new SessionEndAction();
        // The synchronous path takes the same lock as postToExecutor, so it cannot interleave with
        // a queued counter update.
        if (synchronous) {
            synchronized (this) {
                action.invoke();
            }
        } else {
            postToExecutor(() -> runAction(action));
        }
    }
}
