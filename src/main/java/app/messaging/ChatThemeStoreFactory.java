/*
 * Supplies ChatThemeStore instances for javax.inject: get takes a Context and a Gson from the two
 * providers and builds a new store on every call. The raw Provider values are cast on use, so a
 * provider returning another type fails with ClassCastException at get. create and createStore are
 * static shortcuts that build the factory or a store directly.
 */
package app.messaging;

import javax.inject.Provider;


import android.content.Context;

import com.google.gson.Gson;

public final class ChatThemeStoreFactory implements Provider {
            private final Provider contextProvider;

            private final Provider gsonProvider;

            public ChatThemeStoreFactory(Provider contextProvider, Provider gsonProvider) {
                this.contextProvider = contextProvider;
                this.gsonProvider = gsonProvider;
            }

            @Override public ChatThemeStore get() {
                return createStore((Context) contextProvider.get(), (Gson) gsonProvider.get());
            }

            public static ChatThemeStoreFactory create(Provider contextProvider,
                Provider gsonProvider) {
                return new ChatThemeStoreFactory(contextProvider, gsonProvider);
            }

            public static ChatThemeStore createStore(Context context, Gson gson) {
                return new ChatThemeStore(context, gson);
            }
        }
