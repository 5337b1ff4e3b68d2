package app.di.providers;

import com.google.gson.Gson;

import retrofit2.Retrofit;

/**
 * Combines Gson with an HTTP client provider into one Retrofit instance.
 */
public final class RetrofitFactory implements Si.a_2 {
    private final NetworkModule module;

    private final Si.a_2 gsonProvider;

    private final Si.a_2 serviceProviderProvider;

    public RetrofitFactory(NetworkModule module, Si.a_2 gsonProvider, Si.a_2 serviceProviderProvider) {
        this.module = module;
        this.gsonProvider = gsonProvider;
        this.serviceProviderProvider = serviceProviderProvider;
    }

    public static RetrofitFactory create(NetworkModule module, Si.a_2 gsonProvider, Si.a_2 serviceProviderProvider) {
        return new RetrofitFactory(module, gsonProvider, serviceProviderProvider);
    }

    public static Retrofit provideRetrofit(NetworkModule module, Gson gson, ah.a_2 clientProvider) {
        return bh.b_2.d(module.provideRetrofit(gson, clientProvider));
    }

    /**
     * Only Gson is resolved here; serviceProviderProvider is handed over wrapped by bh.a_2.a, and
     * NetworkModule's call factory calls get() on the result per request.
     */
    @Override
    public Retrofit get() {
        return provideRetrofit(module, (Gson) gsonProvider.get(), bh.a_2.a(serviceProviderProvider));
    }
}
