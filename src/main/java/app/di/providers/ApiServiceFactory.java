package app.di.providers;

import app.billing.BillingLifecycle;
import app.core.MessagingHelper;
import retrofit2.Retrofit;

/**
 * Builds a BillingLifecycle from a Retrofit provider and a MessagingHelper provider, using the
 * module's context.
 */
public final class ApiServiceFactory implements Si.a_2 {
    private final AppModule module;

    private final Si.a_2 retrofitProvider;

    private final Si.a_2 messagingHelperProvider;

    public ApiServiceFactory(AppModule module, Si.a_2 retrofitProvider, Si.a_2 messagingHelperProvider) {
        this.module = module;
        this.retrofitProvider = retrofitProvider;
        this.messagingHelperProvider = messagingHelperProvider;
    }

    public static ApiServiceFactory create(AppModule module, Si.a_2 retrofitProvider, Si.a_2 messagingHelperProvider) {
        return new ApiServiceFactory(module, retrofitProvider, messagingHelperProvider);
    }

    public static BillingLifecycle provideApiService(AppModule module, Retrofit retrofit, MessagingHelper messagingHelper) {
        return bh.b_2.d(module.provideApiService(retrofit, messagingHelper));
    }

    /**
     * Resolves Retrofit, then the MessagingHelper, on every call; a provider of the wrong type
     * throws ClassCastException.
     */
    @Override
    public BillingLifecycle get() {
        return provideApiService(module, (Retrofit) retrofitProvider.get(), (MessagingHelper) messagingHelperProvider.get());
    }
}
