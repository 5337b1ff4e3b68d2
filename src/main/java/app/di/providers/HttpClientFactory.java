package app.di.providers;

/**
 * Each get() resolves the cache provider first, then builds a new client with it.
 */
public final class HttpClientFactory implements Si.a_2 {
    private final NetworkModule module;

    private final Si.a_2 cacheProvider;

    public HttpClientFactory(NetworkModule module, Si.a_2 cacheProvider) {
        this.module = module;
        this.cacheProvider = cacheProvider;
    }

    public static HttpClientFactory create(NetworkModule module, Si.a_2 cacheProvider) {
        return new HttpClientFactory(module, cacheProvider);
    }

    public static dk.z_2 provideHttpClient(NetworkModule module, dk.c_2 cache) {
        return bh.b_2.d(module.provideHttpClient(cache));
    }

    @Override
    public dk.z_2 get() {
        return provideHttpClient(module, (dk.c_2) cacheProvider.get());
    }
}
