package app.di.providers;

import android.content.Context;

/**
 * Builds the HTTP cache from the Context provider; every get() creates another instance over the
 * directory getCacheDir() returns.
 */
public final class HttpCacheFactory implements Si.a_2 {
    private final NetworkModule module;

    private final Si.a_2 contextProvider;

    public HttpCacheFactory(NetworkModule module, Si.a_2 contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    public static HttpCacheFactory create(NetworkModule module, Si.a_2 contextProvider) {
        return new HttpCacheFactory(module, contextProvider);
    }

    public static dk.c_2 provideHttpCache(NetworkModule module, Context context) {
        return bh.b_2.d(module.provideCache(context));
    }

    @Override
    public dk.c_2 get() {
        return provideHttpCache(module, (Context) contextProvider.get());
    }
}
