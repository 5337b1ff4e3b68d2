/*
 * Builds the HTTP stack: a default Gson, a disk cache, an OkHttpClient that uses that cache, and a
 * Retrofit instance. The Retrofit instance converts bodies with Gson, adapts calls to RxJava 2
 * types and sends them through a client obtained lazily.
 */
package app.di.providers;

import android.content.Context;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import dagger.Lazy;
import okhttp3.Cache;
import okhttp3.OkHttpClient;

public class NetworkModule {

    Gson provideGson() {
        return new GsonBuilder().create();
    }

    Cache provideCache(Context context) {
        // The size limit is 10 * 1024 * 1024 = 10,485,760 bytes, or 10 MiB, in the app cache
        // directory.
        return new Cache(context.getCacheDir(), 10 * 1024 * 1024);
    }

    OkHttpClient provideHttpClient(Cache cache) {

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                .readTimeout(10L, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .connectTimeout(10L, TimeUnit.SECONDS);
        httpClient.cache(cache);
        // As a network interceptor, Stetho sees only requests that reach the network, not
        // responses served from the cache.
        httpClient.addNetworkInterceptor(new StethoInterceptor());
        return httpClient.build();
    }

    Retrofit provideRetrofit(Gson gson, final Lazy clientProvider) {
        // The base URL comes from the api.service.url system property, with a built-in default;
        // Retrofit rejects a base URL that does not end in a slash.
        return new Retrofit.Builder().addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(System.getProperty("api.service.url", "https://api.vendor.example/"))
                // The HTTP client is taken from the provider only when a request is made.
                .callFactory(request -> ((OkHttpClient) clientProvider.get()).newCall(request))
                .build();
    }
}
