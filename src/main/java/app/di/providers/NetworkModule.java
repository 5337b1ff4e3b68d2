package app.di.providers;

import android.content.Context;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetworkModule {

    Gson provideGson() {
        return new GsonBuilder().create();
    }

    dk.c_2 provideCache(Context context) {
        // 10 * 1024 * 1024 = 10,485,760 bytes (10 MiB), placed under the directory getCacheDir()
        // returns.
        return new dk.c_2(context.getCacheDir(), 10 * 1024 * 1024);
    }

    dk.z_2 provideHttpClient(dk.c_2 cache) {

        dk.z_2.a_2 httpClient = new dk.z_2.a_2()
                .K(10L, TimeUnit.SECONDS)
                .L(true)
                .d(10L, TimeUnit.SECONDS);
        httpClient.c(cache);
        // The Stetho interceptor is added to every client built by this method, with no condition.
        httpClient.a(new StethoInterceptor());
        return httpClient.b();
    }

    Retrofit provideRetrofit(Gson gson, final ah.a_2 clientProvider) {
        // Retrofit rejects a base URL without a trailing slash; service methods may return RxJava
        // 2 types through the added adapter.
        return new Retrofit.Builder().addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl("https://api.vendor.example/")
                // The HTTP client is taken from the provider only when a request is made.
                .callFactory(request -> ((dk.z_2) clientProvider.get()).a(request))
                .build();
    }
}
