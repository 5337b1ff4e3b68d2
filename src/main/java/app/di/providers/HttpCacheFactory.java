/*
 * Supplies the OkHttp Cache that NetworkModule creates in a Context's cache directory, taking that
 * Context from a provider.
 */
package app.di.providers;

import android.content.Context;

import javax.inject.Provider;
import dagger.internal.Preconditions;
import okhttp3.Cache;

public final class HttpCacheFactory implements Provider {
    private final NetworkModule module;

    private final Provider contextProvider;

    public HttpCacheFactory(NetworkModule module, Provider contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    public static HttpCacheFactory create(NetworkModule module, Provider contextProvider) {
        return new HttpCacheFactory(module, contextProvider);
    }

    public static Cache provideHttpCache(NetworkModule module, Context context) {
        // Throws a NullPointerException if the module returns null.
        return Preconditions.checkNotNullFromProvides(module.provideCache(context));
    }

    @Override
    public Cache get() {
        // Each call resolves the Context and creates a new Cache object over that Context's cache
        // directory.
        return provideHttpCache(module, (Context) contextProvider.get());
    }
}
