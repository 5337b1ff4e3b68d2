/*
 * Supplies SmsRetryManager objects for dependency injection. The constructor, or the static create
 * method, stores providers for the Context, the RetryEntryDao and the MessagingHelper. Each get()
 * call reads one value from each provider and passes them in that order to newInstance, which
 * calls the manager constructor. This class keeps no instance, so any sharing depends on the
 * providers.
 */
package app.messaging;

import javax.inject.Provider;


import android.content.Context;

import app.core.MessagingHelper;
import app.dao.mixeddb.RetryEntryDao;

public final class SmsRetryManagerFactory implements Provider<SmsRetryManager> {
    private final Provider<Context> contextProvider;
    private final Provider<RetryEntryDao> repositoryProvider;
    /**
     * Supplies the MessagingHelper passed to the constructor as liveSubscription.
     */
    private final Provider<MessagingHelper> scheduleProvider;

    public SmsRetryManagerFactory(Provider<Context> contextProvider, Provider<RetryEntryDao> repositoryProvider, Provider<MessagingHelper> scheduleProvider) {
        this.contextProvider = contextProvider;
        this.repositoryProvider = repositoryProvider;
        this.scheduleProvider = scheduleProvider;
    }

    public static SmsRetryManagerFactory create(Provider<Context> contextProvider, Provider<RetryEntryDao> repositoryProvider, Provider<MessagingHelper> scheduleProvider) {
        return new SmsRetryManagerFactory(contextProvider, repositoryProvider, scheduleProvider);
    }

    public static SmsRetryManager newInstance(Context context, RetryEntryDao repository, MessagingHelper liveSubscription) {
        return new SmsRetryManager(context, repository, liveSubscription);
    }

    @Override
    public SmsRetryManager get() {
        // The third argument becomes the manager's liveSubscription field, which
        // markSubscriptionPurchased reads.
        return newInstance(contextProvider.get(), repositoryProvider.get(), scheduleProvider.get());
    }
}
