/*
 * Builds a BillingLifecycle through AppModule.provideApiService from a Retrofit instance and a
 * MessagingHelper, each pulled from its own provider when get() runs.
 */
package app.di.providers;

import app.billing.BillingLifecycle;
import app.core.MessagingHelper;
import retrofit2.Retrofit;

import javax.inject.Provider;
import dagger.internal.Preconditions;

public final class ApiServiceFactory implements Provider {
    private final AppModule module;

    private final Provider retrofitProvider;

    private final Provider messagingHelperProvider;

    public ApiServiceFactory(AppModule module, Provider retrofitProvider, Provider messagingHelperProvider) {
        this.module = module;
        this.retrofitProvider = retrofitProvider;
        this.messagingHelperProvider = messagingHelperProvider;
    }

    public static ApiServiceFactory create(AppModule module, Provider retrofitProvider, Provider messagingHelperProvider) {
        return new ApiServiceFactory(module, retrofitProvider, messagingHelperProvider);
    }

    /**
     * Throws a NullPointerException if the module returns null, so callers never receive a null
     * BillingLifecycle.
     */
    public static BillingLifecycle provideApiService(AppModule module, Retrofit retrofit, MessagingHelper messagingHelper) {
        return Preconditions.checkNotNullFromProvides(module.provideApiService(retrofit, messagingHelper));
    }

    @Override
    public BillingLifecycle get() {
        // Both providers are resolved on every call, and their results are cast from the raw
        // Provider type, so a provider wired to the wrong type fails here with a
        // ClassCastException; the module builds a new BillingLifecycle each time.
        return provideApiService(module, (Retrofit) retrofitProvider.get(), (MessagingHelper) messagingHelperProvider.get());
    }
}
