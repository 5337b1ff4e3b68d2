package app.messaging;

import Si.Provider;

import android.content.Context;

import app.core.InAppSubLiveData;
import app.dao.mixeddb.RetryEntryDao;

/**
 * Each get() builds a new manager, so the retry count and timer state belong to that instance
 * alone.
 */
public final class SmsRetryManagerFactory implements Provider<SmsRetryManager> {
    private final Provider<Context> contextProvider;
    private final Provider<RetryEntryDao> repositoryProvider;
    /**
     * Supplies the InAppSubLiveData passed to the constructor as liveSubscription.
     */
    private final Provider<InAppSubLiveData> scheduleProvider;

    public SmsRetryManagerFactory(Provider<Context> contextProvider, Provider<RetryEntryDao> repositoryProvider, Provider<InAppSubLiveData> scheduleProvider) {
        this.contextProvider = contextProvider;
        this.repositoryProvider = repositoryProvider;
        this.scheduleProvider = scheduleProvider;
    }

    public static SmsRetryManagerFactory create(Provider<Context> contextProvider, Provider<RetryEntryDao> repositoryProvider, Provider<InAppSubLiveData> scheduleProvider) {
        return new SmsRetryManagerFactory(contextProvider, repositoryProvider, scheduleProvider);
    }

    public static SmsRetryManager newInstance(Context context, RetryEntryDao repository, InAppSubLiveData liveSubscription) {
        return new SmsRetryManager(context, repository, liveSubscription);
    }

    @Override
    public SmsRetryManager get() {
        // Providers are resolved on each call, in constructor order: context, DAO, live data.
        return newInstance(contextProvider.get(), repositoryProvider.get(), scheduleProvider.get());
    }
}
