/*
 * Builds MessageStatusRepository objects for dependency injection. The constructor, or the static
 * create method, stores four providers. Each get() call reads a Gson, Context, Retrofit and
 * OkHttpClient from those providers and passes them to newInstance, which calls the repository
 * constructor. Whether those objects are shared or new depends on the providers themselves.
 */
package app.messaging;

import javax.inject.Provider;

import okhttp3.OkHttpClient;


import android.content.Context;

import com.google.gson.Gson;


import retrofit2.Retrofit;

public final class DataSourceFactory implements Provider<MessageStatusRepository> {
    private final Provider<Gson> gsonProvider;
    private final Provider<Context> contextProvider;
    private final Provider<Retrofit> retrofitProvider;
    private final Provider<OkHttpClient> clientProvider;


    public DataSourceFactory(Provider<Gson> gsonProvider, Provider<Context> contextProvider, Provider<Retrofit> retrofitProvider, Provider<OkHttpClient> clientProvider) {
        this.gsonProvider = gsonProvider;
        this.contextProvider = contextProvider;
        this.retrofitProvider = retrofitProvider;
        this.clientProvider = clientProvider;
    }

    public static DataSourceFactory create(Provider<Gson> gsonProvider, Provider<Context> contextProvider, Provider<Retrofit> retrofitProvider, Provider<OkHttpClient> clientProvider) {
        return new DataSourceFactory(gsonProvider, contextProvider, retrofitProvider, clientProvider);
    }

    public static MessageStatusRepository newInstance(Gson gson, Context context, Retrofit retrofit, OkHttpClient client) {
        return new MessageStatusRepository(gson, context, retrofit, client);
    }

    @Override
    public MessageStatusRepository get() {
        // No instance is cached here, so each call builds a new repository. The arguments follow
        // the constructor's order: gson, context, retrofit, client.
        return newInstance(gsonProvider.get(), contextProvider.get(), retrofitProvider.get(), clientProvider.get());
    }
}
