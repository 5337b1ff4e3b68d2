/*
 * Supplies the Retrofit instance that NetworkModule builds from a Gson and a Lazy that wraps the
 * HTTP client provider.
 */
package app.di.providers;

import com.google.gson.Gson;

import retrofit2.Retrofit;

import javax.inject.Provider;
import dagger.internal.Preconditions;
import dagger.internal.DoubleCheck;
import dagger.Lazy;

public final class RetrofitFactory implements Provider {
    private final NetworkModule module;

    private final Provider gsonProvider;

    /**
     * Its get() result is used as the OkHttpClient by NetworkModule's call factory, so it must
     * yield that type.
     */
    private final Provider serviceProviderProvider;

    public RetrofitFactory(NetworkModule module, Provider gsonProvider, Provider serviceProviderProvider) {
        this.module = module;
        this.gsonProvider = gsonProvider;
        this.serviceProviderProvider = serviceProviderProvider;
    }

    public static RetrofitFactory create(NetworkModule module, Provider gsonProvider, Provider serviceProviderProvider) {
        return new RetrofitFactory(module, gsonProvider, serviceProviderProvider);
    }

    public static Retrofit provideRetrofit(NetworkModule module, Gson gson, Lazy clientProvider) {
        // Throws a NullPointerException if the module returns null; clientProvider is passed
        // through untouched.
        return Preconditions.checkNotNullFromProvides(module.provideRetrofit(gson, clientProvider));
    }

    /**
     * Only Gson is resolved here; serviceProviderProvider is handed over wrapped by
     * DoubleCheck.lazy, and NetworkModule's call factory calls get() on the result per request.
     */
    @Override
    public Retrofit get() {
        // DoubleCheck.lazy caches the first value it obtains, so all requests through one Retrofit
        // instance reuse a single client, but each get() here creates a new Lazy and a new
        // Retrofit.
        return provideRetrofit(module, (Gson) gsonProvider.get(), DoubleCheck.lazy(serviceProviderProvider));
    }
}
