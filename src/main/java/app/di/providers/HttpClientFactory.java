/*
 * Supplies the OkHttpClient that NetworkModule configures around a Cache pulled from a provider.
 */
package app.di.providers;


import javax.inject.Provider;
import dagger.internal.Preconditions;
import okhttp3.Cache;
import okhttp3.OkHttpClient;

public final class HttpClientFactory implements Provider {
    private final NetworkModule module;

    private final Provider cacheProvider;

    public HttpClientFactory(NetworkModule module, Provider cacheProvider) {
        this.module = module;
        this.cacheProvider = cacheProvider;
    }

    public static HttpClientFactory create(NetworkModule module, Provider cacheProvider) {
        return new HttpClientFactory(module, cacheProvider);
    }

    public static OkHttpClient provideHttpClient(NetworkModule module, Cache cache) {
        // Throws a NullPointerException if the module returns null.
        return Preconditions.checkNotNullFromProvides(module.provideHttpClient(cache));
    }

    @Override
    public OkHttpClient get() {
        // The Cache provider is resolved before the client is built, and every call builds a new
        // OkHttpClient with that cache.
        return provideHttpClient(module, (Cache) cacheProvider.get());
    }
}
